/*
 * Shows one review of a post with its replies and lets the signed-in user reply to it. launch
 * passes the post and the review as serializable extras. onSafeCreate reads them, draws the review
 * header and any replies the review already carries, then asks the server for up to
 * REPLY_PAGE_SIZE replies and redraws. Each successful reply is added to mReview, and both
 * counters are raised. Every draw goes through showReplies, and finish returns mReview and mPost
 * so the calling page can take the edited values.
 */
package callara.client.android.petstar.ui.moments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.bean.MomentPostReviewBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.MomentsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.exception.ClientException;
import callara.client.android.library.http.bean.GetMomentsPostReviewReplyListBean;
import callara.client.android.library.http.bean.MomentsPostReviewReplyBean;
import callara.client.android.library.http.bean.ReviewMomentsPostBean;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.moments.adapteritem.MomentPostReviewReplyItem;
import callara.client.android.uilibrary.adapter.CommonAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.SimpleListView;
import callara.client.android.utils.KeyBoardUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A review with all its replies and a box to reply to it. finish() hands the review (its replies
 * and reply count) and the post (its review count) back to the post's page.
 */
public class MomentsPostReviewDetailActivity extends PetstarActivity {

    /**
     * Only one request is made, starting at offset 0, so at most this many replies are ever loaded
     * into the list.
     */
    private static final int REPLY_PAGE_SIZE = 200;

    /**
     * mPost and mReview are read from the intent extras and edited in place. Those edits reach the
     * caller only through the result set in finish.
     */
    private MomentPostBean mPost;
    private MomentPostReviewBean mReview;
    private SimpleListView mReplyListView;
    private EditText mReplyEdit;

    /**
     * @param isShowKeyBoard open with the keyboard up
     * @param showPost       show the post above the review
     */
    public static void launch(Activity activity, MomentPostBean post, MomentPostReviewBean review, boolean isShowKeyBoard,
                              int requestCode, boolean showPost) {
        // The activity is started for a result, so the caller receives the extras set in finish
        // under the requestCode it passed.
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
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        mPost = (MomentPostBean) getIntent().getSerializableExtra("post");
        // The review extra must be present: its user, content and id are read at once below, with
        // no null check on the review itself.
        mReview = (MomentPostReviewBean) getIntent().getSerializableExtra("review");
        ((TextView) findViewById(R.id.user_name)).setText(mReview.user == null ? "" : mReview.user.nickName);
        ((TextView) findViewById(R.id.content)).setText(mReview.content);
        mReplyListView = (SimpleListView) findViewById(R.id.simple_list_view);
        // This first draw uses whatever replyList came with the review, before the server list
        // arrives.
        showReplies();
        mReplyEdit = (EditText) findViewById(R.id.input);
        findViewById(R.id.send).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                reply(mReplyEdit.getText().toString());
            }
        });
        // The keyboard opens only when the caller asked for it; a missing extra counts as false.
        if (getIntent().getBooleanExtra("isShowKeyBoard", false)) {
            KeyBoardUtils.showSoftInput(this, mReplyEdit);
        }
        // registController ties the request to this activity. The server result replaces the
        // review's reply list and count wholesale.
        registController(MomentsController.getInstance().getPostReviewReptyList(getLoginAccount(), false, mReview.id, 0, REPLY_PAGE_SIZE,
                new Listener<GetMomentsPostReviewReplyListBean>() {
                    @Override
                    public void onNext(Controller controller, GetMomentsPostReviewReplyListBean result) {
                        // the server gives them newest first; they show oldest first, as under the review
                        List<MomentsPostReviewReplyBean> replies = new ArrayList<>(result.replyList);
                        // The list is copied before it is reversed, so result.replyList keeps its
                        // order. Server order [r3, r2, r1] becomes [r1, r2, r3] here.
                        Collections.reverse(replies);
                        mReview.replyList = replies;
                        // replyCount takes the server's total, not the list size, so it can be
                        // larger than the number of replies shown.
                        mReview.replyCount = result.count;
                        showReplies();
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        // On failure only a toast appears; the replies drawn from the intent stay
                        // on screen.
                        ToastUtils.show(getContext(), error.getDetail());
                    }
                }));
    }

    private void reply(final String text) {
        // Text that is empty or only whitespace sends nothing. Other text is sent untrimmed,
        // exactly as typed.
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        // The post id and review id say what is being replied to; the remaining arguments are
        // passed exactly as written.
        registController(MomentsController.getInstance().replyMomentsPost(getLoginAccount(), mPost.id, mReview.id, 1, 0, 0, text,
                new Listener<ReviewMomentsPostBean>() {
                    @Override
                    public void onNext(Controller controller, ReviewMomentsPostBean result) {
                        // The new reply is built locally from the returned id and the login
                        // account instead of reloading the list. Its atUser is the reviewer.
                        MomentsPostReviewReplyBean reply = new MomentsPostReviewReplyBean();
                        reply.id = result.id;
                        reply.user = getLoginAccount().makeUserBean();
                        reply.atUser = mReview.user;
                        reply.content = text;
                        // The reply time is the device clock in milliseconds, not a time from the
                        // server.
                        reply.replyTime = System.currentTimeMillis();
                        // replyList can still be null if the review came without replies and the
                        // server load has not filled it.
                        if (mReview.replyList == null) {
                            mReview.replyList = new ArrayList<>();
                        }
                        // The reply is appended at the end, matching the oldest-first order of the
                        // list.
                        mReview.replyList.add(reply);
                        mReview.replyCount++;
                        // the post's review count counts the replies too
                        mPost.reviewCount++;
                        // The input is cleared only on success, so text that failed to send stays
                        // in the box for another try.
                        mReplyEdit.setText("");
                        showReplies();
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        ToastUtils.show(getContext(), error.getDetail());
                    }
                }));
    }

    /**
     * A new adapter is built on every call from the current mReview.replyList. It is called after
     * the first draw, after the server load and after each reply.
     */
    private void showReplies() {
        mReplyListView.setAdapter(new CommonAdapter<MomentsPostReviewReplyBean>(mReview.replyList) {
            @Override
            public AdapterItem<MomentsPostReviewReplyBean> onCreateItem(int type) {
                return new MomentPostReviewReplyItem() {
                    @Override
                    public void onClickUser(MomentsPostReviewReplyBean replyBean, UserBean userBean) {
                    }

                    @Override
                    public MomentPostBean getMomentPostBean() {
                        return mPost;
                    }

                    @Override
                    public boolean isLastItem() {
                        return false;
                    }
                };
            }
        });
    }

    /**
     * RESULT_OK is set on every exit, whether from the title bar's back button or from any other
     * call to finish. The caller therefore always receives the review and the post.
     */
    @Override
    public void finish() {
        setResult(RESULT_OK, new Intent().putExtra("MomentsPostReviewBean", mReview).putExtra("MomentsPostBean", mPost));
        super.finish();
    }
}
