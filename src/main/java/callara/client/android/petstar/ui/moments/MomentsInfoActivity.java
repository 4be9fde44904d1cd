/*
 * Shows a circle from the MomentDetailBean passed by launch and lets the user flip membership with
 * one button. The bean is the screen's only state. toggleJoin flips its join flag and the button
 * label before the request goes out, and the request's error handler puts both back, so the label
 * always follows the bean.
 */
package callara.client.android.petstar.ui.moments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.MomentDetailBean;
import callara.client.android.library.controller.MomentsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

/**
 * A circle's info page: its name, intro, members and posts, and the button to quit it (or join
 * it when I am not in it).
 */
public class MomentsInfoActivity extends PetstarActivity {

    private MomentDetailBean mMomentDetailBean;
    private TextView mJoinButton;

    public static void launch(Activity activity, MomentDetailBean momentDetailBean) {
        activity.startActivity(new Intent(activity, MomentsInfoActivity.class).putExtra("momentDetailBean", momentDetailBean));
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        mMomentDetailBean = (MomentDetailBean) getIntent().getSerializableExtra("momentDetailBean");
        // Without the bean or its circle there is nothing to show, so the screen closes before any
        // layout is set. The code below relies on both being non-null.
        if (mMomentDetailBean == null || mMomentDetailBean.circle == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_moments_info);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitleView(mMomentDetailBean.circle.circleName);
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.moment_name)).setText(mMomentDetailBean.circle.circleName);
        ((TextView) findViewById(R.id.intro)).setText(mMomentDetailBean.circle.content);
        ((TextView) findViewById(R.id.member_num)).setText(String.format(PetStringUtil.getString(R.string.moments_detail_item_membernum),
                mMomentDetailBean.memberCount));
        ((TextView) findViewById(R.id.post_num)).setText(String.format(PetStringUtil.getString(R.string.moments_detail_item_postnum),
                mMomentDetailBean.postCount));
        mJoinButton = (TextView) findViewById(R.id.join_btn);
        mJoinButton.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // The toggle runs only when interceptVistor returns false.
                if (!InterceptUtils.interceptVistor()) {
                    toggleJoin();
                }
            }
        });
        refreshJoinButton();
    }

    private void refreshJoinButton() {
        // The label names the action that is available: quit for a member, join otherwise.
        mJoinButton.setText(mMomentDetailBean.isJoin() ? R.string.moment_quit : R.string.moment_join);
    }

    private void toggleJoin() {
        // Holds the state before the tap; the listener uses it both to pick the toast and to
        // restore the flag on error.
        final boolean quit = mMomentDetailBean.isJoin();
        Listener<Boolean> listener = new Listener<Boolean>() {
            @Override
            public void onNext(Controller controller, Boolean result) {
                // Success only shows a toast, because the flag already holds the new state.
                ToastUtils.show(getContext(), PetStringUtil.getString(quit ? R.string.moment_quit_done : R.string.moment_join_done));
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                mMomentDetailBean.setJoin(quit);
                refreshJoinButton();
                ToastUtils.show(getContext(), error.getDetail());
            }
        };
        // The flag and label change before the server answers. Example: a member taps, so quit is
        // true, the flag becomes false and the label reads join. If quitMoments fails,
        // setJoin(true) brings back the quit label.
        mMomentDetailBean.setJoin(!quit);
        refreshJoinButton();
        // Both requests pass the circle and its dayNewPostCount along with the shared listener,
        // and the returned controller is registered with the activity.
        if (quit) {
            registController(MomentsController.getInstance().quitMoments(getLoginAccount(), mMomentDetailBean.circle,
                    mMomentDetailBean.dayNewPostCount, listener));
        } else {
            registController(MomentsController.getInstance().joinMoments(getLoginAccount(), mMomentDetailBean.circle,
                    mMomentDetailBean.dayNewPostCount, listener));
        }
    }
}
