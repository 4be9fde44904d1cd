/*
 * Base model that keeps a reference to its bound holder between bind and unbind and hands its
 * click and long-click listeners to that holder on every bind. It also collects image URLs during
 * its lifetime so that release can evict them from the login account's Fresco memory cache.
 */
package callara.client.android.uilibrary.epoxy;

import android.view.View;

import com.airbnb.epoxy.EpoxyModelWithHolder;

import callara.client.android.library.account.AccountManager;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public abstract class YCEpoxyModelWithHolder<T extends YCEpoxyHolder> extends EpoxyModelWithHolder<T> {

    /**
     * Non-null only while bound; unbind resets it to null.
     */
    private T mHolder;
    private OnClickListener mListener;
    private View.OnLongClickListener mLongClickListener;
    private TreeSet<String> mUrlSet;

    public T getHolder() {
        return mHolder;
    }

    @Override
    public void bind(T holder) {
        super.bind(holder);
        // Listeners are copied to the holder at bind time, so setting a listener later only
        // reaches the view on the next bind.
        mHolder = holder;
        mHolder.setItemOnClickListener(mListener);
        mHolder.setItemOnLongClickListener(mLongClickListener);
    }

    @Override
    public void bind(T holder, List<Object> payloads) {
        super.bind(holder, payloads);
        mHolder = holder;
        mHolder.setItemOnClickListener(mListener);
        mHolder.setItemOnLongClickListener(mLongClickListener);
    }

    @Override
    public void unbind(T holder) {
        super.unbind(holder);
        mHolder = null;
    }

    public void setOnLongClickListener(View.OnLongClickListener longClickListener) {
        mLongClickListener = longClickListener;
    }

    public void setOnItemClickListener(OnClickListener onClickListener) {
        mListener = onClickListener;
    }

    /**
     * The TreeSet drops duplicate URLs; a null URL makes TreeSet.add throw NullPointerException.
     */
    protected void addReleaseImageUrl(String url) {
        if (mUrlSet == null) {
            mUrlSet = new TreeSet<String>();
        }
        mUrlSet.add(url);
    }

    /**
     * Evicts each non-empty URL from memory, then clears and nulls the set, so a second call does
     * nothing until new URLs are added.
     */
    public void release() {
        if (mUrlSet != null && !mUrlSet.isEmpty()) {
            List<String> urls = new ArrayList<String>(mUrlSet);
            if (!urls.isEmpty()) {
                for (String url : urls) {
                    if (!StringUtils.isEmpty(url)) {
                        AccountManager.getInstance().getLoginAccount().getImageCacheManager().getFrescoCacheManager().evictFromMemoryCache(url);
                    }
                }
            }
            mUrlSet.clear();
            mUrlSet = null;
        }
    }
}
