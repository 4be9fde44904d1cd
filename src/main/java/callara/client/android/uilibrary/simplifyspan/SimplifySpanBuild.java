/*
 * Appends text and picture pieces to one SpannableStringBuilder, putting colour, sp-size, tap and
 * image spans over only the characters each piece adds, so no span reaches earlier or later
 * pieces. All append calls belong before build(), which returns that same builder instance and, if
 * a tappable piece was added, installs a shared movement method on the TextView. That movement
 * method finds the tappable span under a touch and flags it pressed, so its draw state paints the
 * press background. It then hands the event to the platform link handling, which calls the span's
 * onClick.
 */
package callara.client.android.uilibrary.simplifyspan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import callara.client.android.uilibrary.simplifyspan.unit.SpecialClickableUnit;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialImageUnit;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;

/**
 * Builds a styled text for one TextView from plain pieces, coloured/sized/tappable text units and
 * small pictures, in the order they are appended. When a tappable unit is present, build() lets
 * the TextView take taps on it (other taps still reach the view's parent).
 */
public class SimplifySpanBuild {

    private final Context mContext;
    private final TextView mTextView;
    /**
     * Holds all appended text; build() returns this very instance, so appends made after build()
     * change text already handed out.
     */
    private final SpannableStringBuilder mBuilder = new SpannableStringBuilder();
    /**
     * Set by the first tappable unit with non-empty text and never cleared; build() reads it to
     * decide on the movement method.
     */
    private boolean mHasClickable;

    public SimplifySpanBuild(Context context, TextView textView) {
        mContext = context;
        mTextView = textView;
    }

    /**
     * Plain text gets no span, and since every span here is exclusive at both ends, later spans
     * never grow onto it.
     */
    public SimplifySpanBuild appendNormalText(String text) {
        if (text != null) {
            mBuilder.append(text);
        }
        return this;
    }

    public SimplifySpanBuild appendSpecialUnit(SpecialTextUnit unit) {
        // start and end bracket only this unit's characters, e.g. builder "ab" plus unit "cde"
        // gives 2..5.
        int start = mBuilder.length();
        mBuilder.append(unit.getText());
        int end = mBuilder.length();
        // Empty text adds no spans, because setSpan rejects a zero-length exclusive-exclusive
        // span; an empty tappable unit therefore also leaves mHasClickable unchanged.
        if (start == end) {
            return this;
        }
        if (unit.hasTextColor()) {
            mBuilder.setSpan(new ForegroundColorSpan(unit.getTextColor()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The size is in sp and is turned into pixels through the display metrics, e.g. 14 sp at a
        // scaled density of 2 becomes 28 px; 0 or less means no size span.
        if (unit.getTextSize() > 0) {
            mBuilder.setSpan(new AbsoluteSizeSpan(Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                    unit.getTextSize(), mContext.getResources().getDisplayMetrics()))), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        SpecialClickableUnit clickableUnit = unit.getSpecialClickableUnit();
        if (clickableUnit != null) {
            // The colour is null when the unit set none, so the click span then leaves the paint
            // colour as it is.
            mBuilder.setSpan(new PressableClickableSpan(clickableUnit, unit.getText(), unit.hasTextColor() ? unit.getTextColor() : null),
                    start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mHasClickable = true;
        }
        return this;
    }

    public SimplifySpanBuild appendSpecialUnit(SpecialImageUnit unit) {
        // A unit without a bitmap adds nothing, not even the placeholder character.
        if (unit.getBitmap() == null) {
            return this;
        }
        int start = mBuilder.length();
        // An object-replacement character stands in for the picture.
        mBuilder.append("\uFFFC");
        BitmapDrawable drawable = new BitmapDrawable(mContext.getResources(), unit.getBitmap());
        // ImageSpan takes its width and height from these bounds, so the unit's size, not the
        // bitmap's own, decides the space the picture fills.
        drawable.setBounds(0, 0, unit.getWidth(), unit.getHeight());
        ImageSpan span = unit.getGravity() == SpecialImageUnit.GRAVITY_CENTER
                ? new CenterImageSpan(drawable) : new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
        mBuilder.setSpan(span, start, mBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SpannableStringBuilder build() {
        // The instanceof test skips a second install on repeat builds; with a null TextView only
        // the text is built.
        if (mHasClickable && mTextView != null && !(mTextView.getMovementMethod() instanceof PressMovementMethod)) {
            // setMovementMethod makes the view clickable and focusable; that is undone so taps off
            // the tappable units keep going to the row around the text.
            boolean clickable = mTextView.isClickable();
            boolean longClickable = mTextView.isLongClickable();
            boolean focusable = mTextView.isFocusable();
            mTextView.setMovementMethod(PressMovementMethod.INSTANCE);
            mTextView.setClickable(clickable);
            mTextView.setLongClickable(longClickable);
            mTextView.setFocusable(focusable);
        }
        return mBuilder;
    }

    private static class PressableClickableSpan extends ClickableSpan {
        private final SpecialClickableUnit mUnit;
        private final String mText;
        private final Integer mTextColor;
        boolean mPressed;

        PressableClickableSpan(SpecialClickableUnit unit, String text, Integer textColor) {
            mUnit = unit;
            mText = text;
            mTextColor = textColor;
        }

        @Override
        public void onClick(View widget) {
            if (mUnit.getListener() != null) {
                mUnit.getListener().onClick((TextView) widget, mText);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            if (mTextColor != null) {
                ds.setColor(mTextColor);
            }
            ds.setUnderlineText(false);
            // A bgColor of 0 draws no background, so an unpressed span, or a press colour left
            // unset, shows none.
            ds.bgColor = mPressed ? mUnit.getPressBgColor() : 0;
        }
    }

    /** Link handling that also marks the touched span pressed, so it draws its press colour. */
    private static class PressMovementMethod extends LinkMovementMethod {
        /**
         * One instance serves every TextView built here, so the pressed-span field below is shared
         * by them all.
         */
        static final PressMovementMethod INSTANCE = new PressMovementMethod();

        /**
         * The span flagged by the latest ACTION_DOWN, cleared on up or cancel.
         */
        private PressableClickableSpan mPressedSpan;

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                // Flagging and redrawing on down makes the press background appear before the
                // finger lifts.
                mPressedSpan = findSpan(widget, buffer, event);
                if (mPressedSpan != null) {
                    mPressedSpan.mPressed = true;
                    widget.invalidate();
                }
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                if (mPressedSpan != null) {
                    mPressedSpan.mPressed = false;
                    mPressedSpan = null;
                    widget.invalidate();
                }
            }
            // The superclass does the link work, calling the span's onClick on up; removing the
            // selection afterwards stops the selected span range from staying highlighted.
            boolean handled = super.onTouchEvent(widget, buffer, event);
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                Selection.removeSelection(buffer);
            }
            return handled;
        }

        private static PressableClickableSpan findSpan(TextView widget, Spannable buffer, MotionEvent event) {
            Layout layout = widget.getLayout();
            if (layout == null) {
                return null;
            }
            // Moves the touch from view to layout coordinates: a touch at x 50 with 16 px total
            // left padding and no scroll becomes 34.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            int line = layout.getLineForVertical(y);
            int offset = layout.getOffsetForHorizontal(line, x);
            // Takes the first tappable span at the character offset under the touch, or null when
            // there is none.
            PressableClickableSpan[] spans = buffer.getSpans(offset, offset, PressableClickableSpan.class);
            return spans.length > 0 ? spans[0] : null;
        }
    }

    /** An image span centred on its text line. */
    private static class CenterImageSpan extends ImageSpan {
        CenterImageSpan(Drawable drawable) {
            super(drawable);
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            Drawable drawable = getDrawable();
            Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            // y is the baseline and ascent is negative, so (descent + ascent) / 2 is the text's
            // middle; e.g. ascent -30, descent 8 and a 20 px picture give y - 11 - 10 = y - 21.
            int transY = y + (fm.descent + fm.ascent) / 2 - drawable.getBounds().height() / 2;
            // save and restore keep the translation from shifting whatever is drawn after the
            // picture.
            canvas.save();
            canvas.translate(x, transY);
            drawable.draw(canvas);
            canvas.restore();
        }
    }
}
