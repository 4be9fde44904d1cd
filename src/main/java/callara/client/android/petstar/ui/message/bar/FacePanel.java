/*
 * Builds one face item for each entry of FACES, in order, into a single IconFacePageView inside a
 * ScrollView that fills the panel. Face and backspace clicks are forwarded to whatever listener is
 * set when the click happens. The panel's own size comes only from mWidth and mHeight, which the
 * constructor and setSize set.
 */
package callara.client.android.petstar.ui.message.bar;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import callara.client.android.petstar.ui.face.pet.IconFaceItem;
import callara.client.android.petstar.ui.face.pet.IconFacePageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The face panel under an input bar, as tall as the soft keyboard: one scrolling page of faces.
 */
public class FacePanel extends FrameLayout {

    /**
     * The order here is the order of the items on the page.
     */
    private static final String[] FACES = {
            "\ud83d\ude00", "\ud83d\ude02", "\ud83d\ude0d", "\ud83d\ude0e", "\ud83d\ude22", "\ud83d\ude21", "\ud83d\ude31",
            "\ud83d\ude34", "\ud83d\udc4d", "\ud83d\udc4f", "\ud83d\ude4f", "\u2764", "\ud83d\udc36", "\ud83d\udc31",
            "\ud83d\udc3e", "\ud83c\udf56", "\ud83e\uddb4", "\ud83c\udf89", "\ud83c\udf39", "\u2600"};

    /**
     * May be null, or replaced at any time; the page's listener reads it on each click.
     */
    private IconFacePageView.OnIconFaceListener mListener;
    private int mWidth;
    private int mHeight;

    /** isShowBigFace: this plain panel has only the small faces. */
    public FacePanel(Context context, int width, int height, boolean isShowBigFace) {
        super(context);
        mWidth = width;
        mHeight = height;
        List<IconFaceItem> faces = new ArrayList<>();
        for (String face : FACES) {
            faces.add(new IconFaceItem(face));
        }
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(new IconFacePageView(context, faces, 7, new IconFacePageView.OnIconFaceListener() {
            @Override
            public void onIconFaceClicked(IconFaceItem iconFaceItem) {
                // Checked on each click, so a listener set after construction still gets the
                // clicks.
                if (mListener != null) {
                    mListener.onIconFaceClicked(iconFaceItem);
                }
            }

            @Override
            public void onIconFaceBackspaceClicked() {
                if (mListener != null) {
                    mListener.onIconFaceBackspaceClicked();
                }
            }
        }));
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnIconFaceItemClickedListener(IconFacePageView.OnIconFaceListener listener) {
        mListener = listener;
    }

    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
        // Asks for a new measure pass so the new size takes effect.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's specs: the panel is always measured at exactly mWidth by mHeight,
        // and the scroll view fills that box.
        super.onMeasure(MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY));
    }
}
