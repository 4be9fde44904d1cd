package callara.client.android.petstar.ui.walk;

import callara.client.android.library.bean.WalkBean;
import callara.client.android.petstar.PetstarFragment;

/**
 * Base of the live map of a running walk; the walking screen hands it the walk as it grows.
 */
public abstract class WalkingPetMapParentFragment extends PetstarFragment {

    public abstract void updataView(WalkBean walkBean);

    /** The walk got its first photo: the photo mode entry shows. */
    public abstract void showGotoAmusementView();
}
