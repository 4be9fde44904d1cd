package callara.client.android.petstar.ui.pet.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.PetBean;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;

/**
 * Editing my pet's info, in its plainest form: it shows the pet's current info as the account
 * knows it.
 */
public class EditPetInfoActivity extends PetstarActivity {

    public static void launch(Activity activity, long petId) {
        activity.startActivity(new Intent(activity, EditPetInfoActivity.class).putExtra("petId", petId));
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_pet_plain_action);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitleView(getString(R.string.pet_edit_info_title));
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        PetBean pet = getLoginAccount().getPet(getIntent().getLongExtra("petId", 0));
        if (pet != null) {
            ((TextView) findViewById(R.id.plain_content)).setText(getString(R.string.pet_info_content, pet.name,
                    pet.breed != null ? pet.breed.name : "", PetTimeUtils.getPetAge(pet.birthday)));
        }
    }
}
