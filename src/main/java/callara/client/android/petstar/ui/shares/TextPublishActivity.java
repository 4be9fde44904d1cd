/*
 * Reads the pet's id from the launch intent and sets up a title bar whose back item closes the
 * screen and whose send item calls publish. publish sends the trimmed text through
 * PetController.petRecordAddText. A successful post closes the screen. A failed one shows the
 * error detail and keeps the typed text for another try.
 */
package callara.client.android.petstar.ui.shares;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PetRecordBean;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

/**
 * Writing a text record for one of my pets, in its plainest form: a text box and a post button.
 * The pet's space hears of the new record through PetRecordAddEvent.
 */
public class TextPublishActivity extends PetstarActivity {

    /**
     * Id of the pet the record is for. onSafeCreate finishes the screen unless it is positive, so
     * publish only ever sends a positive id.
     */
    private long mPetId;
    private EditText mContentEdit;
    /**
     * The pending post request, kept so the next tap on send can pass it to cancelController
     * before starting a new one.
     */
    private Controller mPublishController;

    public static void launch(Activity activity, long petId) {
        activity.startActivity(new Intent(activity, TextPublishActivity.class).putExtra("petId", petId));
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // A missing extra reads as 0, so an intent not built by launch is caught by the check
        // below.
        mPetId = getIntent().getLongExtra("petId", 0);
        if (mPetId <= 0) {
            // Finishing before setContentView means no views are looked up or wired. The return
            // keeps the rest of setup from running on a closing screen.
            finish();
            return;
        }
        setContentView(R.layout.activity_text_publish);
        mContentEdit = (EditText) findViewById(R.id.content_edit);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitleView(getString(R.string.text_publish_title));
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        titleBar.setRightView(getString(R.string.text_publish_send));
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                publish();
            }
        });
    }

    private void publish() {
        // Trimmed, so a text of only spaces counts as empty: "  hi " is posted as "hi", and "   "
        // is refused with the hint toast.
        String content = mContentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(getApplicationContext(), R.string.text_publish_hint);
            return;
        }
        // The previous controller, which is null on the first tap, goes to cancelController before
        // the new request is registered.
        cancelController(mPublishController);
        mPublishController = registController(PetController.getInstance().petRecordAddText(getLoginAccount(), mPetId, content,
                new Listener<PetRecordBean>() {
                    @Override
                    public void onNext(Controller controller, PetRecordBean result) {
                        finish();
                    }

                    @Override
                    public void onError(Controller controller, ClientException exception) {
                        ToastUtils.show(getApplicationContext(), exception.getDetail());
                    }
                }));
    }
}
