package callara.client.android.petstar.ui.event;

/** Asks the Show tab to JumpToMoments: see ShowFragment's handler. */
public class JumpToMomentsEvent {
}
