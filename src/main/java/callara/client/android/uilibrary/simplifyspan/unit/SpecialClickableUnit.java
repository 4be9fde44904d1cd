package callara.client.android.uilibrary.simplifyspan.unit;

import callara.client.android.uilibrary.utils.OnClickableSpanListener;

/** Makes a SpecialTextUnit tappable: the listener to call and the colour behind it while pressed. */
public class SpecialClickableUnit {

    private final OnClickableSpanListener mListener;
    private int mPressBgColor;

    public SpecialClickableUnit(OnClickableSpanListener listener) {
        mListener = listener;
    }

    public SpecialClickableUnit setPressBgColor(int color) {
        mPressBgColor = color;
        return this;
    }

    public OnClickableSpanListener getListener() {
        return mListener;
    }

    public int getPressBgColor() {
        return mPressBgColor;
    }
}
