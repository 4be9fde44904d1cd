/*
 * Binds one user to a reused row holder. The model holds the user, and bind copies its picture,
 * name, relation, signature and first pets into the UserHolder views. Clicks on the row, a pet or
 * the more button go to the abstract handlers that each list supplies, along with the user bound
 * at that moment. The model id is the user's uid, so a list tells its rows apart by user.
 */
package callara.client.android.petstar.ui.users.adaptermodel;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

/**
 * A row of a user list: avatar, name (or my note), relation, signature and up to three pets.
 */
public abstract class UserModel extends YCEpoxyModelWithHolder<UserModel.UserHolder> {

    private static final int MAX_PETS = 3;

    private UserBean mUser;

    public UserModel(UserBean user) {
        mUser = user;
        // The Epoxy id is taken from the uid only here; setup later swaps the user without
        // changing it, so the id stays that of the first user.
        id(user.uid);
    }

    public UserBean getUser() {
        return mUser;
    }

    public void setup(UserBean user) {
        mUser = user;
    }

    public abstract void onClickItem(UserBean user);

    public abstract void onClickPet(UserBean user, PetBean pet);

    public abstract void onClickPetMore(UserBean user);

    @Override
    protected UserHolder createNewHolder() {
        return new UserHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.item_user;
    }

    @Override
    public void bind(UserHolder holder) {
        super.bind(holder);
        // Captured so that each click reports the user bound here, even if setup replaces mUser
        // afterwards.
        final UserBean user = mUser;
        holder.icon.setImageURI(user.getSmallIconUri(), user.isAuthFlag(), user.isAuthFlagSpecial(), user.isRedskin());
        holder.name.setText(user.getDisplayName());
        // The first match wins: special care, then friend, then following, then fan. A user who is
        // both a friend and a fan shows as a friend.
        holder.relation.setText(user.isSpecial() ? R.string.special_care
                : user.isFriend() ? R.string.users_relation_friend
                : user.isAttention() ? R.string.pet_text_1113
                : user.isFans() ? R.string.users_relation_fan : R.string.users_relation_none);
        holder.sign.setText(user.signText);
        // The holder is reused across rows, so the pet views from the last bind are dropped before
        // the new ones are added.
        holder.pets.removeAllViews();
        // Five pets give three names; a null list gives none.
        int count = user.pets == null ? 0 : Math.min(MAX_PETS, user.pets.size());
        for (int i = 0; i < count; i++) {
            final PetBean pet = user.pets.get(i);
            TextView petView = new TextView(holder.pets.getContext());
            petView.setPadding(0, 0, 24, 0);
            petView.setText(pet.name);
            petView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickPet(user, pet);
                }
            });
            holder.pets.addView(petView);
        }
        // Shown only past three pets: with five pets it is visible, and with exactly three it is
        // gone.
        holder.more.setVisibility(user.pets != null && user.pets.size() > MAX_PETS ? View.VISIBLE : View.GONE);
        holder.more.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onClickPetMore(user);
            }
        });
        holder.getItemView().setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onClickItem(user);
            }
        });
    }

    public static class UserHolder extends YCEpoxyHolder {
        UserAvatarView icon;
        TextView name;
        TextView relation;
        TextView sign;
        LinearLayout pets;
        TextView more;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            icon = (UserAvatarView) itemView.findViewById(R.id.user_icon);
            name = (TextView) itemView.findViewById(R.id.user_name);
            relation = (TextView) itemView.findViewById(R.id.user_relation);
            sign = (TextView) itemView.findViewById(R.id.user_sign);
            pets = (LinearLayout) itemView.findViewById(R.id.user_pets);
            more = (TextView) itemView.findViewById(R.id.user_pets_more);
        }
    }
}
