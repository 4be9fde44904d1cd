package callara.client.android.sharelib;

import android.app.Activity;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

/** The share panel's list of places to share to, shown as a dialog; a tap hands back the place's index. */
public class ActionShareView {

    /** Hears which place was tapped. */
    public interface OnItemClickListener {
        void onItemClick(int index);
    }

    private final MaterialDialog mDialog;

    public ActionShareView(Activity activity, String title, List<String> items, final OnItemClickListener listener) {
        mDialog = new MaterialDialog.Builder(activity)
                .title(title)
                .items(items)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        listener.onItemClick(position);
                    }
                })
                .build();
    }

    public void show() {
        mDialog.show();
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
