/*
 * Loads tags through ShareController and draws each as a tappable TextView in one horizontal row
 * inside the scroll view. Cached and fresh results both go to setTags, which replaces the list,
 * keeps the selection on the same tagId when it is still present, redraws through resetView, and
 * then calls onUpdateDate. A tap moves mSelectedPosition, recolours the row and calls onClickItem,
 * while dispatchTouchEvent reports the start and end of every touch through onTouchView.
 * loadTagData cancels any request still held in mController, and release cancels it and drops it.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.TagBean;
import callara.client.android.library.controller.ShareController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The strip of tags over the choice share list, loaded from the server. The first tag starts
 * selected; a tap on another selects it and tells the listener, which loads that tag's shares.
 * The listener also hears when the strip is touched (so a pull-to-refresh can step aside) and
 * when new tags arrived.
 */
public class HorizonTagView extends HorizontalScrollView {

    public interface OnClickTagListener {
        void onUpdateDate();

        void onTouchView(boolean touch);

        void onClickItem(int position, TagBean tagBean);
    }

    /**
     * The scroll view's only child. It holds one TextView per tag in mTags order, so a child's
     * index is also its tag's position.
     */
    private final LinearLayout mTagsLayout;
    private final List<TagBean> mTags = new ArrayList<>();
    /**
     * Index into mTags. It is 0 until the first tags arrive and is recomputed by each setTags.
     */
    private int mSelectedPosition;
    private OnClickTagListener mListener;
    /**
     * The request in progress, kept so that a new load or release can cancel it.
     */
    private Controller mController;

    public HorizonTagView(Context context) {
        this(context, null);
    }

    public HorizonTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mTagsLayout = new LinearLayout(context);
        mTagsLayout.setOrientation(LinearLayout.HORIZONTAL);
        mTagsLayout.setGravity(Gravity.CENTER_VERTICAL);
        addView(mTagsLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnClickTagListener(OnClickTagListener listener) {
        mListener = listener;
    }

    /** Asks the server for the tags, from the cache first when needCache. */
    public void loadTagData(boolean needCache) {
        // Cancels the previous request before starting another, so mController only ever holds the
        // latest one.
        if (mController != null) {
            mController.cancelController();
        }
        mController = ShareController.getInstance().getChoiceTags(AccountManager.getInstance().getLoginAccount(), needCache,
                new Listener<List<TagBean>>() {
                    @Override
                    public void onCacheComplete(Controller controller, List<TagBean> result) {
                        // With the cache on, setTags can run twice for one load, first with cached
                        // tags and then with the server's.
                        setTags(result);
                    }

                    @Override
                    public void onNext(Controller controller, List<TagBean> result) {
                        setTags(result);
                    }

                    // Errors are ignored, so whatever tags are already shown stay as they are.
                    @Override
                    public void onError(Controller controller, ClientException error) {
                    }
                });
    }

    /** Loads the tags when there are none yet, or again when forced. */
    public void onCheckData(boolean force) {
        // With force, loadTagData(false) skips the cache; otherwise it loads with the cache, and
        // only when no tags are held. For example, onCheckData(false) with three tags does
        // nothing.
        if (force || mTags.isEmpty()) {
            loadTagData(!force);
        }
    }

    /** Draws the tags again (after a skin change). */
    public void resetView() {
        // Rebuilds every child from mTags, so children and tags always match one to one.
        mTagsLayout.removeAllViews();
        for (int i = 0; i < mTags.size(); i++) {
            // Copies the loop index into a final local, because the click listener captures it.
            final int position = i;
            TextView tagView = new TextView(getContext());
            tagView.setText(mTags.get(i).name);
            tagView.setGravity(Gravity.CENTER);
            tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            // Converts 12 dp to pixels; the vertical padding is half of that. At a density of 2
            // this gives 24 px at the sides and 12 px at the top and bottom.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
            tagView.setPadding(padding, padding / 2, padding, padding / 2);
            tagView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    // Tapping the tag that is already selected does nothing and does not call
                    // onClickItem again.
                    if (position != mSelectedPosition && position < mTags.size()) {
                        mSelectedPosition = position;
                        updateSelection();
                        if (mListener != null) {
                            mListener.onClickItem(position, mTags.get(position));
                        }
                    }
                }
            });
            mTagsLayout.addView(tagView);
        }
        // The new TextViews start unselected, so the selection colour has to be applied once they
        // are added.
        updateSelection();
    }

    /** The tag view at a position, or null. */
    public View getTagView(int position) {
        return mTagsLayout.getChildAt(position);
    }

    public void release() {
        if (mController != null) {
            mController.cancelController();
            mController = null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only DOWN reports true and only UP or CANCEL report false; MOVE events report nothing.
        if (mListener != null) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                mListener.onTouchView(true);
            } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                mListener.onTouchView(false);
            }
        }
        // The event still goes to the scroll view afterwards, so scrolling and tag taps keep
        // working.
        return super.dispatchTouchEvent(ev);
    }

    private void setTags(List<TagBean> tags) {
        // A null result keeps the old tags and the old selection.
        if (tags == null) {
            return;
        }
        // The selected tag stays selected when it is still there.
        int selectedTagId = mSelectedPosition < mTags.size() ? mTags.get(mSelectedPosition).tagId : -1;
        mTags.clear();
        mTags.addAll(tags);
        // Falls back to the first tag when the old tag is gone. Example: old ids [5,7,9] with
        // position 1 (id 7) selected, new ids [7,9] → position 0; if 7 is missing from the new
        // list, position 0 as well. The loop has no break, so with duplicate ids the last match
        // wins.
        mSelectedPosition = 0;
        for (int i = 0; i < mTags.size(); i++) {
            if (mTags.get(i).tagId == selectedTagId) {
                mSelectedPosition = i;
            }
        }
        resetView();
        // An empty list hides the whole strip.
        setVisibility(mTags.isEmpty() ? GONE : VISIBLE);
        if (mListener != null) {
            // Called after the redraw, so the listener sees the new tags already laid out.
            mListener.onUpdateDate();
        }
    }

    private void updateSelection() {
        for (int i = 0; i < mTagsLayout.getChildCount(); i++) {
            // The cast holds because resetView adds only TextViews to this layout.
            TextView tagView = (TextView) mTagsLayout.getChildAt(i);
            boolean selected = i == mSelectedPosition;
            tagView.setSelected(selected);
            // setSelected is for state-based backgrounds; the text colour is set directly from the
            // two literals.
            tagView.setTextColor(selected ? 0xffff8a3d : 0xff666666);
        }
    }
}
