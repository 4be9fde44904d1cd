/*
 * Feeds a ListView from a copied list, building each row through an AdapterItem that the subclass
 * makes per view type.
 */
package callara.client.android.uilibrary.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import callara.client.android.uilibrary.adapter.item.AdapterItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A BaseAdapter over a list whose rows are AdapterItems (the ListView twin of CommonRcvAdapter).
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    /**
     * Filled once from the constructor's list, so later changes to the caller's list are not seen;
     * a null list gives an empty adapter.
     */
    private final List<T> mData = new ArrayList<>();

    protected CommonAdapter(List<T> data) {
        if (data != null) {
            mData.addAll(data);
        }
    }

    public abstract AdapterItem<T> onCreateItem(int type);

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        AdapterItem<T> item;
        // A recycled view is reused only when its tag holds an AdapterItem; otherwise a new item
        // and view are made and the item is stored in the tag for next time.
        if (convertView == null || !(convertView.getTag() instanceof AdapterItem)) {
            item = onCreateItem(getItemViewType(position));
            convertView = item.onCreateView(parent);
            convertView.setTag(item);
        } else {
            item = (AdapterItem<T>) convertView.getTag();
        }
        item.onUpdateViews(mData.get(position), position);
        return convertView;
    }
}
