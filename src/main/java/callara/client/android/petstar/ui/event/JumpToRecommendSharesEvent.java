package callara.client.android.petstar.ui.event;

/** Asks the Show tab to JumpToRecommendShares: see ShowFragment's handler. */
public class JumpToRecommendSharesEvent {
}
