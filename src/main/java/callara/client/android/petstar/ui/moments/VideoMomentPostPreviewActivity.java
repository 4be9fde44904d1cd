/*
 * Opens a screen for a post passed in the intent and shows its video URL as plain text under a
 * title bar whose back button closes the screen.
 */
package callara.client.android.petstar.ui.moments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

/**
 * The preview of a video post before it is published, in its plainest form: its title and the
 * video it would play.
 */
public class VideoMomentPostPreviewActivity extends PetstarActivity {

    public static void launch(Activity activity, MomentPostBean post) {
        // The screen is started without a request code, so it returns nothing to the caller.
        activity.startActivity(new Intent(activity, VideoMomentPostPreviewActivity.class).putExtra("post", post));
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_video_moment_post_preview);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitleView(getString(R.string.moment_video_preview_title));
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        // If the post extra is missing, the text stays empty instead of failing.
        MomentPostBean post = (MomentPostBean) getIntent().getSerializableExtra("post");
        ((TextView) findViewById(R.id.content)).setText(post == null ? "" : post.getVideoUrl());
    }
}
