/*
 * Shows another user's pet from a GetPetDetailBean passed whole as a serializable intent extra, so
 * no request is made. The pet's name, its breed name and its age are formatted into one text. The
 * age is computed from the birthday by PetTimeUtils.
 */
package callara.client.android.petstar.ui.pet.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.PetBean;
import callara.client.android.library.http.bean.GetPetDetailBean;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

/**
 * Another user's pet info, in its plainest form: name, breed and age from the pet's detail.
 */
public class OtherPetInfoActivity extends PetstarActivity {

    public static void launch(Activity activity, GetPetDetailBean detailBean) {
        // The receiving side reads the bean back with getSerializableExtra and casts it.
        activity.startActivity(new Intent(activity, OtherPetInfoActivity.class).putExtra("petDetailBean", detailBean));
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_pet_plain_action);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitleView(getString(R.string.pet_other_info_title));
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        GetPetDetailBean detail = (GetPetDetailBean) getIntent().getSerializableExtra("petDetailBean");
        // With no detail, or no pet inside it, only the title bar is shown.
        if (detail != null && detail.pet != null) {
            // A pet without a breed shows an empty string in place of the breed name.
            PetBean pet = detail.pet;
            ((TextView) findViewById(R.id.plain_content)).setText(getString(R.string.pet_info_content, pet.name,
                    pet.breed != null ? pet.breed.name : "", PetTimeUtils.getPetAge(pet.birthday)));
        }
    }
}
