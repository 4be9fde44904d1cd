/*
 * Applies the same autoplay rules as the RcvAdapterItem-based calculator to lists built with
 * Epoxy. Each attached child's EpoxyViewHolder model is checked, and models that are ListItems are
 * started or stopped by their visible percentage. scrolling() posts a pass that only stops items
 * under 50% visible, idle() chooses the single item to play, and deactivateAll() stops every
 * active item.
 */
package callara.client.android.petstar.ui.main.share.autoplay;

import android.support.v7.widget.RecyclerView;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.utils.NetworkUtils;

/**
 * 视频自动播放计算器
 **/
public class EpoxyAutoPlayCalculator {

    /**
     * Only attached children are examined, because the loops use getChildCount/getChildAt and not
     * the adapter's item count.
     */
    private RecyclerView mRecyclerView;

    public EpoxyAutoPlayCalculator(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    /**
     * Same rule as the other calculator: with a network, setting 1 always autoplays, 0 never does,
     * and any other value autoplays only on Wi-Fi.
     */
    public static boolean canAutoPlay() {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.app)) {
            int videoSharePlaySetting = AccountManager.getInstance().getLoginAccount().getVideoSharePlaySetting();
            if (videoSharePlaySetting == 1
                    || (NetworkUtils.isWifiConnected(BaseApplication.app) && videoSharePlaySetting != 0)) {
                return true;
            }
        }
        return false;
    }

    public void scrolling() {
        // Posting moves the check to a later turn of the UI thread's queue, so visibility is read
        // after the current callback returns.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                //检查所有view，如果已播放且显示不足一半，则暂停或者销毁播放
                for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
                    RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i));
                    if (holder != null && holder instanceof EpoxyViewHolder) {
                        // The bound Epoxy model itself is the ListItem, so there is no wrapper
                        // item to unwrap.
                        EpoxyModel<?> model = ((EpoxyViewHolder) holder).getModel();
                        if (model != null && model instanceof ListItem) {
                            ListItem listItem = (ListItem) model;
                            if (listItem.isActive() && listItem.getVisibilityPercents() < 50) {
                                listItem.deactivate();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Under 50% visible stops an active item. From 95% up, the first such item in child order is
     * started if needed and becomes the current one, and any later active item at 95% or more is
     * stopped. Items between 50 and 94 keep their state. Example: 60%, 96%, 99% leaves the first
     * unchanged, plays the second and stops the third if it was active.
     */
    public void idle() {
        ListItem lastPlayListItem = null;
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i));
            if (holder != null && holder instanceof EpoxyViewHolder) {
                EpoxyModel<?> model = ((EpoxyViewHolder) holder).getModel();
                if (model != null && model instanceof ListItem) {
                    ListItem listItem = (ListItem) model;
                    int percents = listItem.getVisibilityPercents();
                    if (percents < 50) {//当前视图完全没有超过一半，暂停或销毁播放
                        if (listItem.isActive()) {
                            listItem.deactivate();
                        }
                    } else if (percents >= 95) {//将完全显示的那个设为当前播放
                        // The first fully visible item becomes the current one whether it was
                        // already playing or not, so any later fully visible item is stopped.
                        if (lastPlayListItem == null) {
                            if (!listItem.isActive()) {
                                listItem.setActive();
                            }
                            lastPlayListItem = listItem;
                        } else if (listItem.isActive()) {
                            listItem.deactivate();
                        }
                    }
                }
            }
        }
    }

    /**
     * Stops each active ListItem among the attached children whatever its visibility; inactive
     * items are left alone.
     */
    public void deactivateAll() {
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i));
            if (holder != null && holder instanceof EpoxyViewHolder) {
                EpoxyModel<?> model = ((EpoxyViewHolder) holder).getModel();
                if (model != null && model instanceof ListItem) {
                    ListItem listItem = (ListItem) model;
                    if (listItem.isActive()) {
                        listItem.deactivate();
                    }
                }
            }
        }
    }
}
