package callara.client.android.library.events;

/** Asks the share lists to redraw their rows (a row's video view changed state). */
public class InvalidateShareTileViewEvent {
}
