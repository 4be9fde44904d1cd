package callara.client.android.petstar.ui.event;

/** Asks the Show tab to JumpToAttentionShares: see ShowFragment's handler. */
public class JumpToAttentionSharesEvent {
}
