/*
 * Lets the signed-in user pick one of their pets and write a note, then sends both with the last
 * known location through AdoptMateController.publishMate. onSafeCreate builds one radio button per
 * pet and tags each with its PetBean. The title bar's right button calls publish, which reads the
 * checked button's tag back to get the pet id. The screen closes when the request succeeds, and
 * shows the error detail in a toast when it fails.
 */
package callara.client.android.petstar.ui.services.mate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.MateDetailBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.controller.AdoptMateController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

/**
 * Publishing a mate post: one of my pets and a short note, where I was last located. The mate
 * list hears of it through MatePublishCompleteEvent.
 */
public class MatePetChoiceActivity extends PetstarActivity {

    private RadioGroup mPetGroup;
    private EditText mContentEdit;
    /**
     * Holds the request from the latest publish tap, so the next tap can hand it to
     * cancelController before it starts a new one.
     */
    private Controller mPublishController;

    /**
     * Does nothing when activity is null, and the intent carries no extras.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, MatePetChoiceActivity.class));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_mate_pet_choice);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(getString(R.string.title_mate_pet_choice));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        titleBar.setRightView(getString(R.string.pet_text_779));
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                publish();
            }
        });
        mPetGroup = (RadioGroup) findViewById(R.id.mate_pets);
        mContentEdit = (EditText) findViewById(R.id.mate_content);
        // Each button keeps its pet in its tag, so publish can read the id back without searching
        // the list again. Only the button that makes the child count 1 is checked, which selects
        // the first pet and leaves the others unchecked. With no pets, the group stays empty.
        for (PetBean pet : getLoginAccount().getPets()) {
            RadioButton button = new RadioButton(this);
            button.setText(pet.name);
            button.setTag(pet);
            mPetGroup.addView(button);
            button.setChecked(mPetGroup.getChildCount() == 1);
        }
    }

    private void publish() {
        // If nothing is checked, getCheckedRadioButtonId gives -1 and chosen is null, so 0 is sent
        // as the pet id.
        View chosen = mPetGroup.findViewById(mPetGroup.getCheckedRadioButtonId());
        cancelController(mPublishController);
        // The note is trimmed, and the location is whatever ClientLocationStore held at the moment
        // of the tap.
        mPublishController = registController(AdoptMateController.getInstance().publishMate(getLoginAccount(),
                chosen == null ? 0 : ((PetBean) chosen.getTag()).id, mContentEdit.getText().toString().trim(),
                ClientLocationStore.getInstance().getLastClientLocation(), new Listener<MateDetailBean>() {
                    @Override
                    public void onNext(Controller controller, MateDetailBean result) {
                        finish();
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        ToastUtils.show(getActivity(), error.getDetail());
                    }
                }));
    }
}
