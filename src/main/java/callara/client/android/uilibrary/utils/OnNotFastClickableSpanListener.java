package callara.client.android.uilibrary.utils;

/** A clickable-span listener that drops quick repeated taps (see OnClickableSpanListener). */
public abstract class OnNotFastClickableSpanListener extends OnClickableSpanListener {
}
