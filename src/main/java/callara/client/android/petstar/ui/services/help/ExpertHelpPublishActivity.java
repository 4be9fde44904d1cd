/*
 * Collects a new expert help question and sends it through ExpertHelpController.publishHelp.
 * onSafeCreate fills the pet choices at once from the logged-in account and the category choices
 * when the category list arrives; each choice keeps its bean as the radio button's tag, so publish
 * reads the chosen beans back through chosen. publish checks that a category, title and text are
 * present, sends them with the chosen pet and the optional expert's uid, and closes the screen on
 * success.
 */
package callara.client.android.petstar.ui.services.help;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.library.bean.HelpCategoryBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.ProfessionalBean;
import callara.client.android.library.controller.ExpertHelpController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.CategoryListBean;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

/**
 * Asking a question: its category, the pet it is about, a title and the text; with an expert, the
 * question goes to that expert. The list hears of it through ExpertHelpPublishCompleteEvent.
 */
public class ExpertHelpPublishActivity extends PetstarActivity {

    /**
     * Expert the question is addressed to, or null when launched without one.
     */
    private ProfessionalBean mProfessional;
    private RadioGroup mCategoryGroup;
    private RadioGroup mPetGroup;
    private EditText mTitleEdit;
    private EditText mContentEdit;
    /**
     * Request from the latest publish tap, kept so the next tap can cancel it.
     */
    private Controller mPublishController;

    public static void launch(Activity activity) {
        // Without an expert the extra is null, and publish then sends expert uid 0.
        launch(activity, null);
    }

    public static void launch(Activity activity, ProfessionalBean professional) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, ExpertHelpPublishActivity.class).putExtra("professional", professional));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_expert_help_publish);
        mProfessional = (ProfessionalBean) getIntent().getSerializableExtra("professional");
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(getString(R.string.title_expert_help_publish));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        titleBar.setRightView(getString(R.string.publish_help));
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                publish();
            }
        });
        ((TextView) findViewById(R.id.plain_text)).setText(mProfessional == null ? "" : mProfessional.name);
        mCategoryGroup = (RadioGroup) findViewById(R.id.help_categories);
        mPetGroup = (RadioGroup) findViewById(R.id.help_pets);
        mTitleEdit = (EditText) findViewById(R.id.help_title);
        mContentEdit = (EditText) findViewById(R.id.help_content);
        // Pets come from the login account without a request, so the first pet is checked right
        // away when the account has any.
        for (PetBean pet : getLoginAccount().getPets()) {
            addChoice(mPetGroup, pet.name, pet);
        }
        registController(ExpertHelpController.getInstance().getCategoryList(getLoginAccount(), true, new Listener<CategoryListBean>() {
            @Override
            public void onNext(Controller controller, CategoryListBean result) {
                // Cleared before filling so that the first category added becomes the checked one;
                // a null result or list leaves the group empty, and publish then stops at the
                // missing category.
                mCategoryGroup.removeAllViews();
                if (result != null && result.categorys != null) {
                    for (HelpCategoryBean category : result.categorys) {
                        addChoice(mCategoryGroup, category.name, category);
                    }
                }
            }
        }));
    }

    /** Adds a choice to the group; the first one is chosen. */
    private static void addChoice(RadioGroup group, String name, Object value) {
        RadioButton button = new RadioButton(group.getContext());
        button.setText(name);
        button.setTag(value);
        group.addView(button);
        // Only the first button added is checked, since the count is 1 just then; e.g. for pets
        // Bo, Max and Kit, Bo is checked and the other two are set unchecked.
        button.setChecked(group.getChildCount() == 1);
    }

    /**
     * Returns the tag of the checked button, or null when no button is checked.
     */
    private static Object chosen(RadioGroup group) {
        View button = group.findViewById(group.getCheckedRadioButtonId());
        return button == null ? null : button.getTag();
    }

    private void publish() {
        HelpCategoryBean category = (HelpCategoryBean) chosen(mCategoryGroup);
        String title = mTitleEdit.getText().toString().trim();
        String content = mContentEdit.getText().toString().trim();
        // Title and text are trimmed first, so whitespace alone counts as missing; the pet is not
        // checked here and may be null.
        if (category == null || TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
            ToastUtils.show(getActivity(), R.string.infomation_not_all_fill_in);
            return;
        }
        // Cancels the earlier publish request before starting a new one, so only the latest tap's
        // request is kept in mPublishController.
        cancelController(mPublishController);
        mPublishController = registController(ExpertHelpController.getInstance().publishHelp(getLoginAccount(), category.type,
                (PetBean) chosen(mPetGroup), mProfessional == null ? 0 : mProfessional.uid, title, content,
                new Listener<ExpertHelpBean>() {
                    @Override
                    public void onNext(Controller controller, ExpertHelpBean result) {
                        // Closes only on success; an error keeps the filled form and shows a
                        // toast.
                        finish();
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        ToastUtils.show(getActivity(), error.getDetail());
                    }
                }));
    }
}
