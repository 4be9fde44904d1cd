package callara.client.android.petstar.ui.event;

/** Asks the Show tab to JumpToChoiceShares: see ShowFragment's handler. */
public class JumpToChoiceSharesEvent {
}
