/*
 * Shows one expert help question fetched by id, lets readers add answers, and lets the question's
 * author delete it. onSafeCreate takes the id from the passed bean or from a plain id extra, wires
 * the title bar and send button, then calls load. load fills the question text, rebuilds the
 * answer rows and shows the delete button only for the author. addReview reloads the whole detail
 * after a successful post, and delete closes the screen once the server confirms. Every request is
 * registered through registController, and failures show the error detail as a toast.
 */
package callara.client.android.petstar.ui.services.help;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.library.bean.ExpertHelpReviewBean;
import callara.client.android.library.controller.ExpertHelpController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetExpertHelpDetailBean;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

/**
 * A question and its answers, with a box to answer it; its author may delete it
 * (ExpertHelpDeleteEvent). It returns RESULT_OK with "ExpertHelpBean", the question with its
 * answer count.
 */
public class ExpertHelpDetailActivity extends PetstarActivity {

    /**
     * Id of the question shown; every request on this screen uses it.
     */
    private long mHelpId;
    private TitleBar mTitleBar;
    private TextView mHelpView;
    private LinearLayout mReviewsLayout;
    private EditText mReviewEdit;

    public static void launch(Activity activity, long helpId) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, ExpertHelpDetailActivity.class).putExtra("helpId", helpId));
        }
    }

    /**
     * Starts the screen so that the caller gets the refreshed question back as the result after
     * each successful load.
     */
    public static void launchForResult(Activity activity, ExpertHelpBean help, int requestCode) {
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, ExpertHelpDetailActivity.class).putExtra("ExpertHelpBean", help), requestCode);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_expert_help_detail);
        ExpertHelpBean help = (ExpertHelpBean) getIntent().getSerializableExtra("ExpertHelpBean");
        // A passed bean wins over the id extra; with neither extra, the id is 0.
        mHelpId = help != null ? help.id : getIntent().getLongExtra("helpId", 0);
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(getString(R.string.title_expert_help_detail));
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        mTitleBar.setRightView(getString(R.string.pet_text_48));
        // The delete button starts hidden; load shows it only when the question's author is the
        // logged-in user.
        mTitleBar.setRightViewIsGone();
        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                delete();
            }
        });
        mHelpView = (TextView) findViewById(R.id.plain_text);
        mReviewsLayout = (LinearLayout) findViewById(R.id.help_reviews);
        mReviewEdit = (EditText) findViewById(R.id.review_edit);
        findViewById(R.id.review_send).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                addReview();
            }
        });
        load();
    }

    private void load() {
        registController(ExpertHelpController.getInstance().getHelpDetail(getLoginAccount(), mHelpId, new Listener<GetExpertHelpDetailBean>() {
            @Override
            public void onNext(Controller controller, GetExpertHelpDetailBean result) {
                ExpertHelpBean help = result.help;
                // Title, content and the asker's nickname are joined by blank lines, e.g. title
                // "Cat sneezing", content "Since Monday" and nickname "Ann" become three
                // paragraphs.
                mHelpView.setText(help.title + "\n\n" + help.content + "\n\n" + help.user.nickName);
                if (help.user.uid == getLoginAccount().getUid()) {
                    mTitleBar.setRightViewIsVisible();
                }
                // Cleared first because load runs again after each new answer; without this the
                // earlier rows would be added twice.
                mReviewsLayout.removeAllViews();
                for (ExpertHelpReviewBean review : result.reviews) {
                    TextView reviewView = new TextView(getActivity());
                    reviewView.setText(review.user.nickName + ": " + review.content);
                    mReviewsLayout.addView(reviewView);
                }
                // Set on every successful load, so the last load wins; Android delivers it only
                // when the screen was started for result.
                setResult(RESULT_OK, new Intent().putExtra("ExpertHelpBean", help));
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                ToastUtils.show(getActivity(), error.getDetail());
            }
        }));
    }

    private void addReview() {
        // Trimmed, so a box holding only spaces sends nothing.
        String content = mReviewEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            return;
        }
        registController(ExpertHelpController.getInstance().addHelpReview(getLoginAccount(), mHelpId, content, new Listener<ExpertHelpReviewBean>() {
            @Override
            public void onNext(Controller controller, ExpertHelpReviewBean result) {
                // The new answer is not added locally: the box is cleared and the full detail
                // reloaded, so the rows match the server.
                mReviewEdit.setText("");
                load();
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                ToastUtils.show(getActivity(), error.getDetail());
            }
        }));
    }

    private void delete() {
        registController(ExpertHelpController.getInstance().deleteHelp(getLoginAccount(), mHelpId, new Listener<Boolean>() {
            @Override
            public void onNext(Controller controller, Boolean result) {
                // Closes only after the server confirms; on failure the screen stays open and
                // shows a toast.
                finish();
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                ToastUtils.show(getActivity(), error.getDetail());
            }
        }));
    }
}
