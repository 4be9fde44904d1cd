/*
 * Shows a read-only profile page for users whose uid falls in a fixed range, with avatar, name,
 * job and content text filled from a SysUserInfoBean fetched through UserController. launch sends
 * uids outside that range to UserSpaceActivity. onSafeCreate reads the extras and binds the views,
 * and onSafeCheckData requests the profile while none is held. A non-null cached or network result
 * is stored and drawn, and a null one shows a toast and closes the screen. The send-message button
 * opens a chat with the best user data available.
 */
package callara.client.android.petstar.ui.person.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.SysUserInfoBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.message.UserMessageActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.java.UriUtils;

public class SpecialSpaceActivity extends PetstarActivity {
    /**
     * Read from the "uid" extra, defaulting to -1 when the extra is absent.
     */
    private long mUid;
    private UserAvatarView mIconView;
    private TextView mNameView;
    private TextView mIntroduceView;
    private TextView mContentView;
    /**
     * Null until a fetch delivers data; it doubles as the loaded flag for onSafeCheckData and is
     * the first choice for building the chat target.
     */
    private SysUserInfoBean mSysUserInfoBean;
    /**
     * Caller-supplied user, possibly null; used for the chat target only when no fetched info
     * exists.
     */
    private UserBean mUser;

    /**
     * Does nothing when activity is null. For example, uid 500 opens this screen, while uid 0 or
     * 20001 opens UserSpaceActivity with the same uid and user.
     */
    public static void launch(Activity activity, long uid , UserBean user) {
        if (activity != null) {
            if (uid >= 1 && uid <= 20000) {
                activity.startActivity(new Intent(activity, SpecialSpaceActivity.class).putExtra("uid", uid).putExtra("user", user));
            }else{
                UserSpaceActivity.launch(activity, uid, user);
            }
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        mUid = getIntent().getLongExtra("uid", -1);
        mUser = (UserBean) getIntent().getSerializableExtra("user");
        // Only negative uids close the screen here, so a missing extra (-1) exits before any view
        // is bound.
        if (mUid < 0) finish();
        else {
            setContentView(R.layout.activity_special_space);
            initTitleBar();
            mIconView = (UserAvatarView) findViewById(R.id.icon);
            mNameView = (TextView) findViewById(R.id.name);
            mIntroduceView = (TextView) findViewById(R.id.introduce);
            mContentView = (TextView) findViewById(R.id.content);
            LinearLayout mSendMsgView = (LinearLayout) findViewById(R.id.send_msg_layout);
            // Only the visibility changes; the click listener below is still attached to the
            // hidden layout.
            if (UserController.getInstance().isSpecialUserNotChat(mUid)) {
                mSendMsgView.setVisibility(View.GONE);
            }
            mSendMsgView.setOnClickListener(new OnNotFastClickListener(){

                @Override
                public void onSafeClickNotFast(View v) {
                    // The chat target is chosen in this order: the fetched info converted by
                    // makeUserBean, then the caller's bean, then a minimal bean holding only the
                    // uid, an empty nickname and attention set to true.
                    if (mSysUserInfoBean != null) {
                        UserBean userBean = mSysUserInfoBean.makeUserBean();
                        UserMessageActivity.launch(getActivity(), userBean);
                    }else if (mUser != null) {
                        UserMessageActivity.launch(getActivity(), mUser);
                    }else{
                        UserBean userBean = new UserBean();
                        userBean.uid = mUid;
                        userBean.nickName = "";
                        userBean.setAttention(true);
                        UserMessageActivity.launch(getActivity(), userBean);
                    }
                }
            });
        }
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Skips the request once data is held, so later checks do not fetch again.
        if (mSysUserInfoBean == null) {
            registController(UserController.getInstance().getSysUserInfo(getLoginAccount(), true, mUid,
                    new Listener<SysUserInfoBean>() {
                        @Override
                        public void onNext(Controller controller, SysUserInfoBean result) {
                            if (result != null) {
                                mSysUserInfoBean = result;
                                refreshView();
                            }else {
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1083));
                                finish();
                            }
                        }

                        // Handled exactly like onNext. A null cached result also closes the
                        // screen, even before any network result can arrive.
                        @Override
                        public void onCacheComplete(Controller controller, SysUserInfoBean result) {
                            if (result != null) {
                                mSysUserInfoBean = result;
                                refreshView();
                            }else {
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1083));
                                finish();
                            }
                        }
                    }));
        }
    }

    /**
     * Needs the views bound in onSafeCreate and a non-null mSysUserInfoBean. The icon is first
     * converted to its WebP 160 URL and then parsed into a Uri.
     */
    private void refreshView() {
        mIconView.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(mSysUserInfoBean.icon)),false,true,false);
        mNameView.setText(mSysUserInfoBean.name);
        mIntroduceView.setText(mSysUserInfoBean.job);
        mContentView.setText(mSysUserInfoBean.content);
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_245));
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }
}
