package callara.client.android.petstar.ui.pet.adapteritem;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;

/**
 * The foot row of an empty pets list in pick-one mode: tells there is no pet yet. The host sets what a tap does.
 */
public class EmptyPetItem extends AdapterFootItem {

    public EmptyPetItem(Activity activity, RecyclerView recyclerView) {
        super(activity, recyclerView);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.empty_pet_item;
    }
}
