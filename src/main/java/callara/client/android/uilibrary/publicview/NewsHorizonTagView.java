/*
 * Builds a horizontal bar from a tab strip that takes the spare width and a fixed "+" button, and
 * relays the strip's tab clicks, page scrolls and page selections to one OnTagViewChange listener.
 * Categories come from NewsController: loadTagData cancels any running request, and both the
 * cached result and the fresh one replace mCates through setCates. Only a fresh answer or an error
 * clears mController. mSelectedPosition follows the pager and is what getCurrSelColumnId,
 * resetData and the "+" click read.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.NewsCatesBean;
import callara.client.android.library.controller.NewsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.NewsCatesListBean;
import callara.client.android.uilibrary.tabstrip.PagerSlidingTabStrip;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The News tab's strip: one tab per news category (the server's default categories) over the
 * pager of category lists, and a "+" to edit the categories. It loads the categories itself and
 * tells its listener how the load went (cache, answer, failure) and of the tabs' and pages'
 * changes.
 */
public class NewsHorizonTagView extends LinearLayout {

    public interface OnTagViewChange {
        void onLoadTagError();

        void onCacheComplete(List<NewsCatesBean> cateList);

        void onNext(List<NewsCatesBean> cateList);

        void onLoadTagCacheFail();

        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onClickItem(int oldPosition, int newPosition);

        void onClickAddTag(int selectIndex, NewsCatesListBean catesBean);
    }

    private final PagerSlidingTabStrip mTabStrip;
    /**
     * Replaced whole by each loaded result, while resetData only rewrites its defaultList. It is
     * handed unchanged to onClickAddTag.
     */
    private NewsCatesListBean mCatesListBean = new NewsCatesListBean();
    /**
     * The same list object for the view's whole life. getNewsCatesBean and the listener callbacks
     * hand it out, so later loads and resetData change what those callers hold.
     */
    private final List<NewsCatesBean> mCates = new ArrayList<>();
    /**
     * Set by page selection, by pageTabStripSetViewPager and by resetData, but not by setCates. It
     * can therefore point past the end of a shorter new list, which is why reads go through
     * getItem.
     */
    private int mSelectedPosition;
    private OnTagViewChange mListener;
    /**
     * The request in flight, or null. While it is non-null, onCheckData starts no second load.
     * onCacheComplete leaves it set because the server's answer may still follow.
     */
    private Controller mController;

    public NewsHorizonTagView(Context context) {
        this(context, null);
    }

    public NewsHorizonTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mTabStrip = new PagerSlidingTabStrip(context);
        // 40 dp in pixels for the current screen, e.g. 120 px at density 3. The "+" button's side
        // padding is a third of this, 40 px in that example.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        // Width 0 with weight 1, so the strip fills whatever width the "+" button leaves.
        addView(mTabStrip, new LayoutParams(0, height, 1));
        TextView addView = new TextView(context);
        addView.setText("+");
        addView.setGravity(Gravity.CENTER);
        addView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        addView.setPadding(height / 3, 0, height / 3, 0);
        addView(addView, new LayoutParams(LayoutParams.WRAP_CONTENT, height));
        addView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mListener != null) {
                    // Passes the current selection and the whole last-loaded bean, so the category
                    // editor can start from them.
                    mListener.onClickAddTag(mSelectedPosition, mCatesListBean);
                }
            }
        });
        mTabStrip.setOnTabItemClickListener(new PagerSlidingTabStrip.OnTabItemClickListener() {
            @Override
            public void onTabItemClick(int oldPosition, int newPosition) {
                if (mListener != null) {
                    mListener.onClickItem(oldPosition, newPosition);
                }
            }
        });
        mTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mListener != null) {
                    mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Stored before the listener is told, so listener code that calls
                // getCurrSelColumnId already sees the new page.
                mSelectedPosition = position;
                if (mListener != null) {
                    mListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public void setOnClickItem(OnTagViewChange listener) {
        mListener = listener;
    }

    /** The categories of the strip (never null). */
    public List<NewsCatesBean> getNewsCatesBean() {
        return mCates;
    }

    public NewsCatesBean getItem(int position) {
        // Negative or out-of-range positions give null instead of throwing, e.g. position 3 with
        // three categories.
        return position >= 0 && position < mCates.size() ? mCates.get(position) : null;
    }

    /** The id of the selected category, 0 when there is none. */
    public long getCurrSelColumnId() {
        NewsCatesBean cate = getItem(mSelectedPosition);
        return cate != null ? cate.categoryId : 0;
    }

    /** Loads the categories when there are none yet. */
    public void onCheckData() {
        // Needs both conditions: no categories yet and no request running. Repeated calls during a
        // load therefore start nothing new.
        if (mCates.isEmpty() && mController == null) {
            loadTagData();
        }
    }

    /** Loads the categories, the kept ones first. */
    public void loadTagData() {
        // The older request is cancelled before its reference is overwritten; afterwards release
        // could no longer reach it.
        if (mController != null) {
            mController.cancelController();
        }
        // Results arrive through this listener: onCacheComplete or onCacheFail for the kept copy,
        // then onNext or onError for the request itself.
        mController = NewsController.getInstance().getNewsCates(AccountManager.getInstance().getLoginAccount(), true,
                new Listener<NewsCatesListBean>() {
                    @Override
                    public void onCacheComplete(Controller controller, NewsCatesListBean result) {
                        // setCates ignores a null result or a null list, so in that case the
                        // listener gets the previous categories.
                        setCates(result);
                        if (mListener != null) {
                            mListener.onCacheComplete(mCates);
                        }
                    }

                    @Override
                    public void onCacheFail(Controller controller) {
                        if (mListener != null) {
                            mListener.onLoadTagCacheFail();
                        }
                    }

                    @Override
                    public void onNext(Controller controller, NewsCatesListBean result) {
                        // Cleared on the final answer, so onCheckData may load again later and
                        // release has nothing left to cancel.
                        mController = null;
                        setCates(result);
                        if (mListener != null) {
                            mListener.onNext(mCates);
                        }
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        mController = null;
                        // An error is reported only when nothing is shown. If the cache or an
                        // earlier load filled mCates, the old tabs stay and the listener hears
                        // nothing.
                        if (mCates.isEmpty() && mListener != null) {
                            mListener.onLoadTagError();
                        }
                    }
                });
    }

    /**
     * Takes new categories (edited by the user) and returns the position the selected category has
     * among them, 0 when it is gone.
     */
    public int resetData(List<NewsCatesBean> cates) {
        // Read before the list is cleared, because getCurrSelColumnId looks the id up in mCates.
        long selectedId = getCurrSelColumnId();
        mCates.clear();
        if (cates != null) {
            // A null argument leaves the list empty and the returned position 0.
            mCates.addAll(cates);
        }
        // A copy, so later changes to mCates do not alter the bean handed to onClickAddTag.
        mCatesListBean.defaultList = new ArrayList<>(mCates);
        mSelectedPosition = 0;
        // Scans the whole list, so with duplicate ids the last match wins. E.g. if the selected id
        // 7 now sits at index 2, this returns 2; if 7 is gone, it returns 0.
        for (int i = 0; i < mCates.size(); i++) {
            if (mCates.get(i).categoryId == selectedId) {
                mSelectedPosition = i;
            }
        }
        return mSelectedPosition;
    }

    public void pageTabStripSetViewPager(ViewPager viewPager) {
        mTabStrip.setViewPager(viewPager);
        // Takes the pager's current page as the selection at once, instead of waiting for the next
        // page change.
        mSelectedPosition = viewPager.getCurrentItem();
    }

    /** Builds the tabs again from the pager's pages. */
    public void notifyDataSetChanged() {
        mTabStrip.notifyDataSetChanged();
    }

    /** Draws the tabs again (after a skin change). */
    public void resetView() {
        mTabStrip.notifyDataSetChanged();
    }

    /** The tab of a category position, or null. */
    public View getTabView(int position) {
        return mTabStrip.getTabView(position);
    }

    public void release() {
        // Clearing the reference makes a second call do nothing, and lets onCheckData load again.
        if (mController != null) {
            mController.cancelController();
            mController = null;
        }
    }

    private void setCates(NewsCatesListBean result) {
        // With no usable answer, the existing categories and bean are kept.
        if (result == null || result.defaultList == null) {
            return;
        }
        mCatesListBean = result;
        mCates.clear();
        mCates.addAll(result.defaultList);
    }
}
