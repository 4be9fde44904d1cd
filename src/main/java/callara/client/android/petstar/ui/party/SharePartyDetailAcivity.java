/*
 * Shows the shares of one party: the activity hosts a PartySharesListFragment for the party id
 * from the intent, plus a floating add button. That button opens a photo, video or mixed recorder
 * depending on the party's replyType. The party bean may come in the intent or later through the
 * fragment's onGetPartyBean callback, which replaces it and refreshes the button icon. Launching
 * with a bean first looks for an open detail screen of the same party and returns to it instead of
 * stacking another. The title's right button asks the fragment to share the party, and a double
 * tap on the title scrolls its list to the top.
 */
package callara.client.android.petstar.ui.party;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import callara.client.android.library.bean.PartyBean;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ActivitiesHelper;

import java.util.List;
import java.util.Map;

public class SharePartyDetailAcivity extends PetstarActivity {
    private ImageView mAddShareView;

    /**
     * No bean is passed here, so mSharePartyBean stays null until the fragment reports one;
     * add-button clicks before then only show a toast.
     */
    public static void launch(final Activity activity, long partyId) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, SharePartyDetailAcivity.class).putExtra("partyId", partyId));
        }
    }

    public static void launch(final Activity activity, long partyId, PartyBean partyBean) {
        if (activity != null) {
            // If an open detail activity already shows this partyId, closeToTarget brings the user
            // back to it and nothing new is started. The cast relies on the helper returning only
            // activities of the class it was asked for.
            List<Activity> targetActivitys = ActivitiesHelper.getInstance().getTargetActivity(SharePartyDetailAcivity.class);
            if (targetActivitys != null) {
                for (Activity tActivity : targetActivitys) {
                    if (((SharePartyDetailAcivity) tActivity).getPartyId() == partyId) {
                        ActivitiesHelper.getInstance().closeToTarget(tActivity);
                        return;
                    }
                }
            }
            activity.startActivity(new Intent(activity, SharePartyDetailAcivity.class).putExtra("partyId", partyId).putExtra("party", partyBean));
        }
    }

    private PartyBean mSharePartyBean;
    private long mPartyId;
    private PartySharesListFragment mShareListFragment;

    public long getPartyId() {
        return mPartyId;
    }

    @Override
    public void onSafeCreate(final Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        mSharePartyBean = (PartyBean) getIntent().getSerializableExtra("party");
        // The default -1 marks a missing id; any id of 0 or less ends the screen before the
        // module, layout or listeners are set up.
        mPartyId = getIntent().getLongExtra("partyId", -1);
        if (mPartyId <= 0) {
            finish();
        } else {
            registerModule(ThirdShareModule.class);

            setContentView(R.layout.activity_share_party_detail);

            initTitleBar();
            mAddShareView = (ImageView)findViewById(R.id.add_share);

            setAddShareIcon();

            mAddShareView.setOnClickListener(new OnClickListener() {
                @Override
                public void onSafeClick(View v) {
                    UmengStatistics.addStatisticEvent(35003033);
                    // A true result from interceptAvatar stops the click here; only false goes on
                    // to the level and reply-type checks.
                    if(!InterceptUtils.interceptAvatar()){
                        if (mSharePartyBean != null) {
                            int accountLevel = getLoginAccount().getLevel();
                            // With levelLimit 5, an account at level 3 gets a toast showing 5, and
                            // one at level 5 or above opens a recorder.
                            if (mSharePartyBean.levelLimit <= accountLevel) {
                                // replyType 1 allows photos only and 2 video only; any other value
                                // opens the recorder that accepts both.
                                if (mSharePartyBean.replyType == 1) {
                                    getPickerModule().launchRecorderToShareOnlyPhoto(mPartyId, mSharePartyBean.title);
                                } else if (mSharePartyBean.replyType == 2){
                                    getPickerModule().launchRecorderToShareOnlyVideo(mPartyId, mSharePartyBean.title);
                                } else {
                                    getPickerModule().launchRecorderToShare(mPartyId, mSharePartyBean.title);
                                }
                            } else {
                                ToastUtils.show(getContext(), String.format(PetStringUtil.getString(R.string.pet_text_1357), mSharePartyBean.levelLimit));
                            }
                        } else {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1207));
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onSafePostCreate(){
        super.onSafePostCreate();

        // The statistics event sends the party id as "bannerId" and a fixed "bannerType" of "2",
        // both as strings.
        Map<String, Object> params = new ArrayMap<>();
        params.put("bannerId", String.valueOf(mPartyId));
        params.put("bannerType", String.valueOf(2));
        StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(34003003, params));

        mShareListFragment = PartySharesListFragment.newInstance(mPartyId, mSharePartyBean, true);
        // A null bean from the fragment keeps the current one, but the icon is still refreshed.
        mShareListFragment.setOnPartyShareListFragmentListener(new PartySharesListFragment.OnPartyShareListFragmentListener() {
            @Override
            public void onGetPartyBean(PartyBean partyBean) {
                if (partyBean != null) {
                    mSharePartyBean = partyBean;
                }
                setAddShareIcon();
            }

            @Override
            public void onScrolling() {
                // translationY is in pixels, so the add button slides 300 px down while the list
                // scrolls and back to 0 when scrolling ends.
                ObjectAnimator.ofFloat(mAddShareView, "translationY", 0, 300).start();
            }

            @Override
            public void onScrollEnd() {
                ObjectAnimator.ofFloat(mAddShareView, "translationY", 300, 0).start();
            }
        });

        // commitAllowingStateLoss lets the fragment be added even after the activity's state was
        // saved, at the cost of the transaction not being restored.
        getSupportFragmentManager().beginTransaction().add(R.id.share_framelayout, mShareListFragment).commitAllowingStateLoss();
    }

    @Override
    public void onSafeRelease(){
        super.onSafeRelease();
    }

    private void initTitleBar() {
        final TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1045));
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_981));
        mTitleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                mShareListFragment.shareParty();
            }
        });
        // mShareListFragment is created only in onSafePostCreate, so the getter returns null until
        // then.
        mTitleBar.setDoubleClickTitleScrollToHeadTop(new TitleBar.RecyclerViewGetter(){
            @Override
            public RecyclerView getRecyclerView() {
                return mShareListFragment != null ? mShareListFragment.getRecyclerView() : null;
            }
        });
    }

    private void setAddShareIcon() {
        if (mSharePartyBean != null) {
            // replyType 1 or 3 shows the plain add icon and 2 the video icon; any other value, or
            // a null bean, leaves the image set by the layout.
            if (mSharePartyBean.replyType == 1 || mSharePartyBean.replyType == 3) {
                mAddShareView.setImageResource(R.drawable.share_party_add);
            } else if (mSharePartyBean.replyType == 2) {
                mAddShareView.setImageResource(R.drawable.share_party_video_icon);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
    }
}
