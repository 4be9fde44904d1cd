package callara.client.android.petstar.ui.pet.adapteritem;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;

/**
 * The add-a-pet row at the foot of my pets list. The host sets what a tap does.
 */
public class AddPetItem extends AdapterFootItem {

    public AddPetItem(Activity activity, RecyclerView recyclerView) {
        super(activity, recyclerView);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.add_pet_item;
    }
}
