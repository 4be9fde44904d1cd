package callara.client.android.uilibrary.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list of beans: an optional head row, one row per bean (made by
 * onCreateItem for the bean's getItemType), and an optional foot row. hasHeadView/hasFootView are
 * asked on every count, so after the answer may have changed call updateHeaderAndFooter().
 */
public abstract class CommonRcvAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEAD = -10001;
    private static final int TYPE_FOOT = -10002;

    private final List<T> mData;
    private AdapterHeadItem mHeadItem;
    private AdapterFootItem mFootItem;

    protected CommonRcvAdapter(List<T> data) {
        mData = data != null ? data : new ArrayList<T>();
    }

    /** The holder of a data row; getItem() is the row's AdapterItem. */
    public static class RcvAdapterItem extends RecyclerView.ViewHolder {

        private final AdapterItem mItem;

        RcvAdapterItem(View itemView, AdapterItem item) {
            super(itemView);
            mItem = item;
        }

        public AdapterItem getItem() {
            return mItem;
        }
    }

    private static class SingleViewHolder extends RecyclerView.ViewHolder {
        SingleViewHolder(View itemView) {
            super(itemView);
        }
    }

    public abstract AdapterItem<T> onCreateItem(int itemViewType);

    public int getItemType(int position, T t) {
        return 0;
    }

    public boolean hasHeadView() {
        return false;
    }

    public AdapterHeadItem onCreateHeadItem() {
        return null;
    }

    public boolean hasFootView() {
        return false;
    }

    public AdapterFootItem onCreateFootItem() {
        return null;
    }

    private int getHeadCount() {
        return hasHeadView() ? 1 : 0;
    }

    /** True when the adapter position shows a bean (not the head or foot row). */
    public boolean isDataPosition(int position) {
        int dataPosition = position - getHeadCount();
        return dataPosition >= 0 && dataPosition < mData.size();
    }

    @Override
    public int getItemCount() {
        return getHeadCount() + mData.size() + (hasFootView() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        int headCount = getHeadCount();
        if (position < headCount) {
            return TYPE_HEAD;
        }
        int dataPosition = position - headCount;
        if (dataPosition >= mData.size()) {
            return TYPE_FOOT;
        }
        return getItemType(dataPosition, mData.get(dataPosition));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEAD) {
            if (mHeadItem == null) {
                mHeadItem = onCreateHeadItem();
            }
            return new SingleViewHolder(detach(mHeadItem.getView()));
        }
        if (viewType == TYPE_FOOT) {
            if (mFootItem == null) {
                mFootItem = onCreateFootItem();
            }
            return new SingleViewHolder(detach(mFootItem.getView()));
        }
        AdapterItem<T> item = onCreateItem(viewType);
        return new RcvAdapterItem(item.onCreateView(parent), item);
    }

    /** The head and foot views are kept, so a view still in an old parent is taken out first. */
    private static View detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = holder.getItemViewType();
        if (viewType == TYPE_HEAD) {
            if (mHeadItem != null) {
                mHeadItem.onUpdateViews();
            }
        } else if (viewType == TYPE_FOOT) {
            if (mFootItem != null) {
                mFootItem.onUpdateViews();
            }
        } else {
            int dataPosition = position - getHeadCount();
            ((RcvAdapterItem) holder).getItem().onUpdateViews(mData.get(dataPosition), dataPosition);
        }
    }

    /** The bean shown at an adapter position, or null for the head or foot row. */
    public T getItem(int position) {
        return isDataPosition(position) ? mData.get(position - getHeadCount()) : null;
    }

    public List<T> getData() {
        return mData;
    }

    public int getDataCount() {
        return mData.size();
    }

    public boolean isDataEmpty() {
        return mData.isEmpty();
    }

    public void setData(List<T> data) {
        // Copied first: data may be the adapter's own list.
        List<T> newData = data != null ? new ArrayList<T>(data) : new ArrayList<T>();
        mData.clear();
        mData.addAll(newData);
        notifyDataSetChanged();
    }

    public void replaceDatas(List<T> data) {
        setData(data);
    }

    public void addDatas(List<T> data) {
        if (data != null && !data.isEmpty()) {
            mData.addAll(new ArrayList<T>(data));
            notifyDataSetChanged();
        }
    }

    public void addData(T t) {
        mData.add(t);
        notifyDataSetChanged();
    }

    public void insertData(int dataPosition, T t) {
        mData.add(dataPosition, t);
        notifyDataSetChanged();
    }

    public void removeData(int dataPosition) {
        if (dataPosition >= 0 && dataPosition < mData.size()) {
            mData.remove(dataPosition);
            notifyDataSetChanged();
        }
    }

    public void clearDatas() {
        mData.clear();
        notifyDataSetChanged();
    }

    /** Rebinds the row of the bean at dataPosition. */
    public void updateItem(int dataPosition) {
        if (dataPosition >= 0 && dataPosition < mData.size()) {
            notifyItemChanged(dataPosition + getHeadCount());
        }
    }

    public void updateHeaderAndFooter() {
        notifyDataSetChanged();
    }

    public void updateFooter() {
        notifyDataSetChanged();
    }

    /** Drops the beans and the kept head and foot items. */
    public void release() {
        mData.clear();
        mHeadItem = null;
        mFootItem = null;
        notifyDataSetChanged();
    }
}
