package callara.client.android.petstar.ui.event;

/** Posted on the common bus to have the main tab pages load their data again. */
public class CheckDataEvent {
}
