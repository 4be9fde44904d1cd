/*
 * Decides whether list videos may autoplay and which attached RecyclerView child plays, using the
 * network state, the login account's video setting and each item's visible percentage. Only
 * children whose holder is a CommonRcvAdapter.RcvAdapterItem wrapping a ListItem are touched.
 * scrolling() posts a pass that only stops items under 50% visible. idle() also starts the first
 * item at 95% or more and stops the others. deactivateAll() stops every active item. The instance
 * keeps no state between calls apart from the RecyclerView it was given.
 */
package callara.client.android.petstar.ui.main.share.autoplay;

import android.support.v7.widget.RecyclerView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.utils.NetworkUtils;

/**
 * 视频自动播放计算器
 **/
public class AutoPlayCalculator {

    /**
     * Only the currently attached children are walked (getChildCount/getChildAt), so recycled or
     * off-screen items are never visited by any method here.
     */
    private RecyclerView mRecyclerView;

    public AutoPlayCalculator(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    /**
     * Needs a network first; then setting 1 allows autoplay on any network, 0 never allows it, and
     * any other value allows it only on Wi-Fi. Example: setting 2 on mobile data gives false, the
     * same setting on Wi-Fi gives true, and no network gives false for every setting.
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
        // The check is queued on the view's UI thread rather than run inline, so visibility is
        // measured on a later turn of the message queue, after the current callback returns.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                //检查所有view，如果已播放且显示不足一半，则暂停或者销毁播放
                for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
                    RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i));
                    if (holder != null && holder instanceof CommonRcvAdapter.RcvAdapterItem) {
                        AdapterItem<?> adapterItem = ((CommonRcvAdapter.RcvAdapterItem) holder).getItem();
                        if (adapterItem != null && adapterItem instanceof ListItem) {
                            // This is the same object as adapterItem, cast to ListItem after the
                            // instanceof check above.
                            ListItem listItem = (ListItem) ((CommonRcvAdapter.RcvAdapterItem) holder).getItem();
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
     * Walks the attached children in layout order. Below 50% visible stops an item. From 95% up,
     * the first such item becomes the current one and plays. Items between 50 and 94 keep
     * their state.
     */
    public void idle() {
        // Holds the first item found at 95% or more in this pass; null means no item has been
        // chosen yet. Example: children at 30%, 100% and 97% give: the first is stopped if active,
        // the second plays, and the third is stopped if active.
        ListItem lastPlayListItem = null;
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i));
            if (holder != null && holder instanceof CommonRcvAdapter.RcvAdapterItem) {
                AdapterItem<?> adapterItem = ((CommonRcvAdapter.RcvAdapterItem) holder).getItem();
                if (adapterItem != null && adapterItem instanceof ListItem) {
                    ListItem listItem = (ListItem) ((CommonRcvAdapter.RcvAdapterItem) holder).getItem();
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
                            // Set even when the item was already active, so a playing item keeps
                            // its place and blocks every later fully visible item.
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
     * Stops each active ListItem among the attached children regardless of its visibility;
     * inactive items are left alone.
     */
    public void deactivateAll() {
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i));
            if (holder != null && holder instanceof CommonRcvAdapter.RcvAdapterItem) {
                AdapterItem<?> adapterItem = ((CommonRcvAdapter.RcvAdapterItem) holder).getItem();
                if (adapterItem != null && adapterItem instanceof ListItem) {
                    ListItem listItem = (ListItem) ((CommonRcvAdapter.RcvAdapterItem) holder).getItem();
                    if (listItem.isActive()) {
                        listItem.deactivate();
                    }
                }
            }
        }
    }
}
