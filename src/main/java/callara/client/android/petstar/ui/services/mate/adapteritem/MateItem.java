/*
 * Binds a MateInfoBean to one mate_list_item row. onBindViews looks up the views once, and
 * onUpdateViews fills them for each position. It then hands the same model and position to the
 * subclass's showDistance, which decides what the public distance view shows.
 */
package callara.client.android.petstar.ui.services.mate.adapteritem;

import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.MateInfoBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.widget.FrescoImageView;

/**
 * A row of the mate list: the pet's photo, name and breed, the post's text and place, and its
 * distance, which the list decides to show (showDistance).
 */
public abstract class MateItem extends AdapterItem<MateInfoBean> {

    private FrescoImageView mIcon;
    private TextView mName;
    private TextView mContent;
    private TextView mAddress;
    /**
     * Public because onUpdateViews never touches it, so showDistance in a subclass is the place
     * that fills it.
     */
    public TextView distance;

    /**
     * Called last from onUpdateViews, after the other views have been filled.
     */
    public abstract void showDistance(MateInfoBean model, int position);

    @Override
    public int getLayoutResId() {
        return R.layout.mate_list_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        mIcon = (FrescoImageView) root.findViewById(R.id.icon);
        mName = (TextView) root.findViewById(R.id.name);
        mContent = (TextView) root.findViewById(R.id.content);
        mAddress = (TextView) root.findViewById(R.id.address);
        distance = (TextView) root.findViewById(R.id.distance);
    }

    @Override
    public void onUpdateViews(MateInfoBean model, int position) {
        super.onUpdateViews(model, position);
        // With a pet of name Bo and breed Pug the name line reads "Bo · Pug", and with a null
        // breed just "Bo". When there is no pet, the icon and name are cleared so a reused row
        // does not keep the previous pet.
        if (model.mateInfo.pet != null) {
            mIcon.setImageURI(model.mateInfo.pet.getSmallIconUri());
            mName.setText(model.mateInfo.pet.breed == null ? model.mateInfo.pet.name
                    : model.mateInfo.pet.name + " · " + model.mateInfo.pet.breed.name);
        } else {
            // The cast picks the Uri overload of setImageURI.
            mIcon.setImageURI((Uri) null);
            mName.setText(null);
        }
        mContent.setText(model.mateInfo.content);
        mAddress.setText(model.mateInfo.address);
        showDistance(model, position);
    }
}
