/*
 * Loads one mate post by its id and shows its owner's nickname, pet name, text and address as
 * paragraphs of plain text. The delete button starts hidden and is shown once the loaded post's
 * owner uid matches the logged-in user; tapping it sends deleteMate and closes the screen on
 * success. Both requests are registered through registController, and errors show their detail as
 * a toast.
 */
package callara.client.android.petstar.ui.services.mate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.MateDetailBean;
import callara.client.android.library.controller.AdoptMateController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

/**
 * A mate post: its owner, pet, note and place. Its owner may delete it (MateDeleteEvent).
 */
public class MateDetailActivity extends PetstarActivity {

    public static void launch(Activity activity, long mateId) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, MateDetailActivity.class).putExtra("mateId", mateId));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_services_plain);
        // With no "mateId" extra the id is 0, and both the detail and delete requests use that
        // value.
        final long mateId = getIntent().getLongExtra("mateId", 0);
        // Final because the load listener below makes the delete button visible.
        final TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(getString(R.string.title_mate_detail));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        titleBar.setRightView(getString(R.string.pet_text_48));
        titleBar.setRightViewIsGone();
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Each accepted tap starts a new delete request; the screen stays open until one
                // succeeds.
                registController(AdoptMateController.getInstance().deleteMate(getLoginAccount(), mateId, new Listener<Boolean>() {
                    @Override
                    public void onNext(Controller controller, Boolean result) {
                        finish();
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        ToastUtils.show(getActivity(), error.getDetail());
                    }
                }));
            }
        });
        // Sent straight from onSafeCreate, so the text view is filled only after the reply, with
        // its four parts joined by blank lines.
        registController(AdoptMateController.getInstance().getMateDetail(getLoginAccount(), mateId, new Listener<MateDetailBean>() {
            @Override
            public void onNext(Controller controller, MateDetailBean result) {
                ((TextView) findViewById(R.id.plain_text)).setText(result.user.nickName + "\n\n" + result.pet.name + "\n\n"
                        + result.content + "\n\n" + result.address);
                // The only place the delete button is shown; a failed load keeps it hidden.
                if (result.user.uid == getLoginAccount().getUid()) {
                    titleBar.setRightViewIsVisible();
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                ToastUtils.show(getActivity(), error.getDetail());
            }
        }));
    }
}
