package callara.client.android.petstar.ui.event;

/** Asks the Show tab to RefreshChoiceShares: see ShowFragment's handler. */
public class RefreshChoiceSharesEvent {
}
