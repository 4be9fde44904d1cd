/*
 * On creation, asks UserController for the offered covers and lays each one out as a full-width
 * tappable image in a vertical list. A tap sends the chosen cover to the server with updateCover.
 * The screen finishes only when that call answers with onNext; a failure of either request shows a
 * toast and keeps the screen open.
 */
package callara.client.android.petstar.ui.person;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import callara.client.android.exception.ClientException;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;

import java.util.List;

/**
 * Choosing the cover of the own space from the covers the server offers: a tap saves it on the
 * server, posts CoverUpdateEvent and closes the screen.
 */
public class ChoiceUserInfoBackgroundActivity extends PetstarActivity {

    /** A cover is shown at 720 x 400 px, decoded at about that size. */
    private static final int COVER_WIDTH = 720;
    private static final int COVER_HEIGHT = 400;

    private LinearLayout mCoversView;

    public static void launchForResult(Activity activity, String cover) {
        // The cover goes in as an extra, and 0x2002 is the request code the caller receives in
        // onActivityResult.
        activity.startActivityForResult(new Intent(activity, ChoiceUserInfoBackgroundActivity.class).putExtra("cover", cover), 0x2002);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_cover);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitleView(getString(R.string.plain_title_choice_user_info_background_activity));
        titleBar.setLeftViewIsBack();
        // Back in the title bar just closes the screen, saving nothing.
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        mCoversView = (LinearLayout) findViewById(R.id.covers);
        registController(UserController.getInstance().getCovers(getLoginAccount(), new Listener<List<String>>() {
            @Override
            public void onNext(Controller controller, List<String> result) {
                showCovers(result);
            }

            @Override
            public void onError(Controller controller, ClientException exception) {
                ToastUtils.show(getContext(), exception.getDetail());
            }
        }));
    }

    private void showCovers(List<String> covers) {
        // Clears earlier covers so a repeated result does not duplicate them.
        mCoversView.removeAllViews();
        // Keeps the 720:400 shape at the screen width, multiplying before dividing to keep integer
        // precision: a 1080 px wide screen gives 1080 * 400 / 720 = 600 px high.
        int height = getResources().getDisplayMetrics().widthPixels * COVER_HEIGHT / COVER_WIDTH;
        for (final String cover : covers) {
            FrescoImageView coverView = new FrescoImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            // Half of margin_20 between covers.
            params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.margin_20) / 2;
            mCoversView.addView(coverView, params);
            coverView.setImageURI(cover, COVER_WIDTH, COVER_HEIGHT);
            coverView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    // Each click listener captures its own cover string.
                    saveCover(cover);
                }
            });
        }
    }

    private void saveCover(String cover) {
        // Any onNext closes the screen; on error the screen stays open so another cover can be
        // picked.
        registController(UserController.getInstance().updateCover(getLoginAccount(), cover, new Listener<Boolean>() {
            @Override
            public void onNext(Controller controller, Boolean result) {
                finish();
            }

            @Override
            public void onError(Controller controller, ClientException exception) {
                ToastUtils.show(getContext(), exception.getDetail());
            }
        }));
    }
}
