package callara.client.android.petstar.ui.pet.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.PetBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.widget.FrescoImageView;

import java.util.List;

/**
 * One of my pets in the pets list: photo, name and breed, with a mark on the pets chosen in the
 * pick-one or pick-several modes the host tells it of.
 */
public abstract class PetItem extends AdapterItem<PetBean> {

    private FrescoImageView mIconView;
    private TextView mNameView;
    private TextView mBreedView;
    private View mSelectView;

    public abstract boolean isChooseOne();

    public abstract boolean isChooseMore();

    public abstract long getChooseOneDefault();

    public abstract List<PetBean> getChooseMorePets();

    /** Whether a pet of this id is among the chosen ones (pick-several mode). */
    public boolean isContainChooseId(long petId) {
        List<PetBean> pets = getChooseMorePets();
        if (pets != null) {
            for (PetBean pet : pets) {
                if (pet.id == petId) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.pet_list_item;
    }

    @Override
    public void onBindViews(View root) {
        mIconView = root.findViewById(R.id.icon);
        mNameView = root.findViewById(R.id.name);
        mBreedView = root.findViewById(R.id.breed);
        mSelectView = root.findViewById(R.id.pet_select);
    }

    @Override
    public void onUpdateViews(PetBean model, int position) {
        super.onUpdateViews(model, position);
        mIconView.setImageURI(model.getSmallIconUri());
        mNameView.setText(model.name);
        mBreedView.setText(model.breed != null ? model.breed.name : "");
        boolean chosen = isChooseOne() ? model.id == getChooseOneDefault()
                : isChooseMore() && isContainChooseId(model.id);
        mSelectView.setVisibility(chosen ? View.VISIBLE : View.GONE);
    }
}
