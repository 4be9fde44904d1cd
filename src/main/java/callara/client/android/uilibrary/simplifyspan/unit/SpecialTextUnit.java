/*
 * Holds one text piece with an optional colour, a size in sp where 0 means unset, and an optional
 * click unit; each setter returns this so calls chain.
 */
package callara.client.android.uilibrary.simplifyspan.unit;

/** A piece of text for SimplifySpanBuild with its own colour, size (sp) and tap action. */
public class SpecialTextUnit {

    private final String mText;
    private int mTextColor;
    /**
     * Needed because every int is a valid colour, so mTextColor alone cannot tell set from unset.
     */
    private boolean mHasTextColor;
    private float mTextSize;
    private SpecialClickableUnit mClickableUnit;

    public SpecialTextUnit(String text) {
        // A null text is stored as empty, which SimplifySpanBuild appends without adding any span.
        mText = text != null ? text : "";
    }

    public SpecialTextUnit setSpecialTextColor(int color) {
        mTextColor = color;
        mHasTextColor = true;
        return this;
    }

    public SpecialTextUnit setTextSize(float sp) {
        mTextSize = sp;
        return this;
    }

    public SpecialTextUnit setSpecialClickableUnit(SpecialClickableUnit clickableUnit) {
        mClickableUnit = clickableUnit;
        return this;
    }

    public String getText() {
        return mText;
    }

    public boolean hasTextColor() {
        return mHasTextColor;
    }

    public int getTextColor() {
        return mTextColor;
    }

    /** 0 when the size was not set. */
    public float getTextSize() {
        return mTextSize;
    }

    public SpecialClickableUnit getSpecialClickableUnit() {
        return mClickableUnit;
    }
}
