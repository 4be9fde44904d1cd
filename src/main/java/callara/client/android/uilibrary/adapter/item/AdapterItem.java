package callara.client.android.uilibrary.adapter.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.uilibrary.utils.OnNotFastClickListener;

/**
 * One data row of a CommonRcvAdapter. The adapter inflates getLayoutResId() into root, then calls
 * onBindViews(root) and onSetViews() once, and onUpdateViews(model, position) on every bind.
 * model and position always hold the last bound values.
 */
public abstract class AdapterItem<T> {

    public View root;
    public T model;
    public int position;

    public abstract int getLayoutResId();

    /** Inflates the row under parent and runs onBindViews and onSetViews. */
    public View onCreateView(ViewGroup parent) {
        root = LayoutInflater.from(parent.getContext()).inflate(getLayoutResId(), parent, false);
        onBindViews(root);
        onSetViews();
        return root;
    }

    public void onBindViews(View root) {
    }

    /** By default a tap on the row reports onClickItem and a long press onLongClickItem. */
    public void onSetViews() {
        root.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onClickItem(model, position);
            }
        });
        root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onLongClickItem(model, position);
                return true;
            }
        });
    }

    public void onUpdateViews(T model, int position) {
        this.model = model;
        this.position = position;
    }

    public void onClickItem(T model, int position) {
    }

    public void onLongClickItem(T model, int position) {
    }
}
