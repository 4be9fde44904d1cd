/*
 * Lets the signed-in user rename one of their pets and pick a new breed, reusing the add-pet
 * layout and the static helpers of AddPetActivity. The pet is looked up in the login account by
 * the petId extra, and the screen closes at once if the account has no such pet. loadBreeds fills
 * mBreeds and the spinner together, and on save checkedName validates the input before
 * PetController.updatePet is sent. The screen closes only when the server call succeeds.
 */
package callara.client.android.petstar.ui.pet.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Editing my pet's name and breed, prefilled from the account's pet; saved on the server and in
 * the account (AccountPetInfoChangeEvent).
 */
public class EditPetInfoActivity extends PetstarActivity {

    /**
     * Holds the breeds in the same order as the spinner's items, so a selected spinner position
     * indexes straight into this list; AddPetActivity.loadBreeds fills it.
     */
    private final List<PetBreedBean> mBreeds = new ArrayList<>();

    public static void launch(Activity activity, long petId) {
        // Only the id travels in the intent; onSafeCreate looks the pet up again from the account.
        activity.startActivity(new Intent(activity, EditPetInfoActivity.class).putExtra("petId", petId));
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_add_pet);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitleView(getString(R.string.pet_edit_info_title));
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        // A missing extra reads as 0. An id the account doesn't hold gives null, and the screen
        // then finishes without wiring any views.
        final PetBean pet = getLoginAccount().getPet(getIntent().getLongExtra("petId", 0));
        if (pet == null) {
            finish();
            return;
        }
        final EditText nameView = (EditText) findViewById(R.id.pet_name);
        final Spinner breedView = (Spinner) findViewById(R.id.pet_breed);
        nameView.setText(pet.name);
        // The save handler relies on this call leaving mBreeds and the spinner's items in step.
        AddPetActivity.loadBreeds(this, breedView, mBreeds, pet);
        findViewById(R.id.save).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                String name = AddPetActivity.checkedName(nameView, breedView, mBreeds);
                // A null result means checkedName rejected the input, so no request is sent.
                if (name == null) {
                    return;
                }
                // The breed id comes from mBreeds at the spinner's selected position. On error the
                // screen stays open and the server's detail is toasted, so the user can change the
                // input and save again.
                registController(PetController.getInstance().updatePet(getLoginAccount(), pet.id, name,
                        mBreeds.get(breedView.getSelectedItemPosition()).id, new Listener<PetBean>() {
                            @Override
                            public void onNext(Controller controller, PetBean result) {
                                finish();
                            }

                            @Override
                            public void onError(Controller controller, ClientException exception) {
                                ToastUtils.show(getContext(), exception.getDetail());
                            }
                        }));
            }
        });
    }
}
