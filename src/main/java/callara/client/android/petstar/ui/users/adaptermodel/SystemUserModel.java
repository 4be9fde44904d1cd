package callara.client.android.petstar.ui.users.adaptermodel;

import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.UserBean;

/**
 * The row of an official system account: a UserModel (so the lists' event handlers can treat
 * every row alike) whose only action is opening the account.
 */
public abstract class SystemUserModel extends UserModel {

    public SystemUserModel(UserBean user) {
        super(user);
    }

    @Override
    public void onClickPet(UserBean user, PetBean pet) {
    }

    @Override
    public void onClickPetMore(UserBean user) {
    }
}
