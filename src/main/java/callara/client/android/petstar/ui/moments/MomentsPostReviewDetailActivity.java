package callara.client.android.petstar.ui.moments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.bean.MomentPostReviewBean;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;

/**
 * A review with all its replies, in its plainest form: its title, the reviewer and the review.
 */
public class MomentsPostReviewDetailActivity extends PetstarActivity {

    /**
     * @param isShowKeyBoard open with the keyboard up
     * @param showPost       show the post above the review
     */
    public static void launch(Activity activity, MomentPostBean post, MomentPostReviewBean review, boolean isShowKeyBoard,
                              int requestCode, boolean showPost) {
        activity.startActivityForResult(new Intent(activity, MomentsPostReviewDetailActivity.class)
                .putExtra("post", post)
                .putExtra("review", review)
                .putExtra("isShowKeyBoard", isShowKeyBoard)
                .putExtra("showPost", showPost), requestCode);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_moments_post_review_detail);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitleView(getString(R.string.moment_review_detail_title));
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        MomentPostReviewBean review = (MomentPostReviewBean) getIntent().getSerializableExtra("review");
        if (review != null) {
            ((TextView) findViewById(R.id.user_name)).setText(review.user == null ? "" : review.user.nickName);
            ((TextView) findViewById(R.id.content)).setText(review.content);
        }
    }
}
