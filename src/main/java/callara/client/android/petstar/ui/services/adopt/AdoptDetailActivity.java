/*
 * Loads one adoption post by id through AdoptMateController and shows the owner's nickname, the
 * breed, the text and the address, separated by blank lines. The title bar's right-side delete
 * action is set up hidden. It becomes visible only when the loaded post's owner uid matches the
 * signed-in user. Tapping it calls deleteAdopt and closes the screen on success. An error from
 * either call is toasted and leaves the screen open.
 */
package callara.client.android.petstar.ui.services.adopt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.AdoptDetailBean;
import callara.client.android.library.controller.AdoptMateController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

/**
 * An adoption post: its owner, the pet's breed, the text and place. Its owner may delete it
 * (AdoptDeleteEvent).
 */
public class AdoptDetailActivity extends PetstarActivity {

    public static void launch(Activity activity, long id) {
        activity.startActivity(new Intent(activity, AdoptDetailActivity.class).putExtra("id", id));
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_services_plain);
        // A missing id reads as 0 and is still sent to both requests.
        final long adoptId = getIntent().getLongExtra("id", 0);
        final TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(getString(R.string.plain_title_adopt_detail_activity));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        titleBar.setRightView(getString(R.string.pet_text_48));
        // Stays hidden until the detail has loaded and proved ownership, so posts of other users
        // show no delete action.
        titleBar.setRightViewIsGone();
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // The final adoptId lets this handler reuse the same id the detail request used.
                registController(AdoptMateController.getInstance().deleteAdopt(getLoginAccount(), adoptId, new Listener<Boolean>() {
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
        // The detail request starts right away, and the delete button's visibility depends on its
        // result.
        registController(AdoptMateController.getInstance().getAdoptDetail(getLoginAccount(), adoptId, new Listener<AdoptDetailBean>() {
            @Override
            public void onNext(Controller controller, AdoptDetailBean result) {
                ((TextView) findViewById(R.id.plain_text)).setText(result.user.nickName + "\n\n" + result.breedName + "\n\n"
                        + result.content + "\n\n" + result.address);
                // Compares the post owner's uid with the login account's uid. Only an exact match
                // reveals the delete action.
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
