/*
 * Hosts a ShareDetailView that is created in code and added to share_detail_container, passing it
 * the share id and the optional bean from the intent. The view drives the screen through its
 * listener: it shows or hides the title bar's more button, closes the screen when the share is
 * deleted, and on load starts the review load and, if asked, opens the review input once. The
 * activity passes its lifecycle on to the view: resume marks it active, stop halts video, back
 * goes to the view first, and release frees it.
 */
package callara.client.android.petstar.ui.shares;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import callara.client.android.library.bean.ShareBean;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

/**
 * One share with its reviews: hosts a ShareDetailView under a title bar whose right button opens
 * the share's action menu. Opened with the share id, optionally its bean, and optionally asking
 * for the review input to open once the share has loaded.
 */
public class ShareDetailActivity extends PetstarActivity {

    /**
     * These keys are written by getLaunchIntent and read by onSafeCreate, so both sides must use
     * the same names.
     */
    private static final String EXTRA_SHARE_ID = "shareId";
    private static final String EXTRA_SHARE = "share";
    private static final String EXTRA_TO_COMMENT = "toComment";

    public static void launch(Activity activity, long shareId) {
        activity.startActivity(getLaunchIntent(activity, shareId, null, false));
    }

    public static void launch(Activity activity, long shareId, ShareBean shareBean) {
        activity.startActivity(getLaunchIntent(activity, shareId, shareBean, false));
    }

    /**
     * The flags are added on top of the plain intent; no bean is passed and the review input is
     * not opened.
     */
    public static void launch(Activity activity, long shareId, int flags) {
        activity.startActivity(getLaunchIntent(activity, shareId, null, false).addFlags(flags));
    }

    public static void launchToComment(Activity activity, long shareId, ShareBean shareBean, boolean isToComment) {
        activity.startActivity(getLaunchIntent(activity, shareId, shareBean, isToComment));
    }

    /**
     * The bean is put only when it is non-null, so a missing bean reads back as null in
     * onSafeCreate. The to-comment flag is always written.
     */
    public static Intent getLaunchIntent(Activity activity, long shareId, ShareBean shareBean, boolean isToComment) {
        Intent intent = new Intent(activity, ShareDetailActivity.class);
        intent.putExtra(EXTRA_SHARE_ID, shareId);
        if (shareBean != null) {
            intent.putExtra(EXTRA_SHARE, shareBean);
        }
        intent.putExtra(EXTRA_TO_COMMENT, isToComment);
        return intent;
    }

    private TitleBar mTitleBar;
    private ShareDetailView mShareDetailView;
    /**
     * A one-shot flag: it is cleared on the first onShareLoadComplete, so later load completions
     * do not reopen the input.
     */
    private boolean isToComment;

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_share_detail);
        // A missing id reads as 0.
        long shareId = getIntent().getLongExtra(EXTRA_SHARE_ID, 0);
        // This is null when the caller passed no bean, and setup then receives null.
        ShareBean shareBean = (ShareBean) getIntent().getSerializableExtra(EXTRA_SHARE);
        isToComment = getIntent().getBooleanExtra(EXTRA_TO_COMMENT, false);

        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setTitleView(getString(R.string.share_detail_title));
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Goes through onBackPressed so the detail view gets the first chance to handle
                // back.
                onBackPressed();
            }
        });
        // The more button starts hidden and appears only when the view calls onShowMoreBar.
        mTitleBar.setRightView(R.drawable.selector_ic_more);
        mTitleBar.setRightViewIsGone();
        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                mShareDetailView.showActionMenu();
            }
        });

        // The view is built here instead of in the layout, and it is attached to the container
        // only at the end of onSafeCreate.
        mShareDetailView = ShareDetailView.newInstance(this);
        mShareDetailView.setup(shareId, shareBean);
        mShareDetailView.setShareDetailViewListener(new ShareDetailView.ShareDetailViewListener() {
            @Override
            public void onShowMoreBar(ShareDetailView shareDetailView) {
                mTitleBar.setRightViewIsVisible();
            }

            @Override
            public void onHideMoreBar(ShareDetailView shareDetailView) {
                mTitleBar.setRightViewIsGone();
            }

            @Override
            public void onDeleteShare(ShareDetailView shareDetailView, long shareId) {
                finish();
            }

            @Override
            public void onShareLoadComplete() {
                // The reviews load once the share is there (from the cache first).
                mShareDetailView.checkLoadReviewData(true);
                // The flag is cleared before the keyboard is shown, so the input opens only on the
                // first load.
                if (isToComment) {
                    isToComment = false;
                    mShareDetailView.showInputKeyBoard();
                }
            }
        });
        // Hands the detail view to the title bar's double-click behaviour.
        mTitleBar.setDoubleClickTitleScrollToHeadTop(mShareDetailView);
        ((FrameLayout) findViewById(R.id.share_detail_container)).addView(mShareDetailView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onSafeResume() {
        super.onSafeResume();
        // Runs on every resume, not only the first.
        mShareDetailView.setActive();
    }

    @Override
    protected void onSafeStop() {
        super.onSafeStop();
        // Video stops whenever the screen is no longer visible, including when another screen
        // covers it.
        mShareDetailView.stopPlayVideo();
    }

    @Override
    public void onBackPressed() {
        // The null check covers a back press that comes before the view exists. When onBackKeyDown
        // returns true, the view has consumed the press and the screen stays open.
        if (mShareDetailView != null && mShareDetailView.onBackKeyDown()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // The view is released after the base release, with both flags set to true.
        mShareDetailView.release(true, true);
    }
}
