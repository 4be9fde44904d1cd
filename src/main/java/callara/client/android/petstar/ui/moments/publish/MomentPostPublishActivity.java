/*
 * Composes and publishes a moment post made of text, up to 9 photos or a single video, inline
 * topics, a city and the pet (or owner entry) it is posted as. Launch extras choose moment mode,
 * where topics can be added and removed, or topic mode, where one fixed topic is preset and cannot
 * be deleted. Publishing checks the text and opens the pet slide picker if no pet is chosen yet.
 * It then hands every field to MomentsController with mListener. On success the listener runs a
 * share chain of Weibo, then QZone, then WeChat Moments for whichever toggles are on, and finishes
 * the screen. Child screens for media, image editing, city and topic report back through
 * onSafeActivityResult, keyed by the request codes declared below.
 */
package callara.client.android.petstar.ui.moments.publish;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.tencent.qzone.QQClientNotExistException;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.drawable.ScalingUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.ImageUrlBean;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.TopicBean;
import callara.client.android.library.controller.MomentsController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.entity.Media;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.ExceptionLogUtils;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.module.LocationModule;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.petstar.ui.location.ChoiceChinaLocationActivity;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.media.picker.GalleryFragment;
import callara.client.android.petstar.ui.media.picker.MediaPickerActivity;
import callara.client.android.petstar.ui.moments.VideoMomentPostPreviewActivity;
import callara.client.android.petstar.ui.moments.topic.TopicSearchActivity;
import callara.client.android.sharelib.OnAuthListener;
import callara.client.android.sharelib.ShareUtils;
import callara.client.android.support.FrescoUtils;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.ListDividerDecoration;
import callara.client.android.uilibrary.dialog.DraviDorDialogBuilder;
import callara.client.android.uilibrary.publicview.PetListSlideView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.BitmapUtils;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.ValidationUtils;
import callara.client.android.utils.java.UriUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MomentPostPublishActivity extends PetstarActivity {

    /**
     * Values of the launchType extra. initDefaultTopic and publicPost branch on them. Any other
     * value, such as the -1 default when the extra is missing, gets neither topic setup and keeps
     * mTopicId as launched.
     */
    public static final int LAUNCH_TYPE_MOMENT = 1;
    public static final int LAUNCH_TYPE_TOPIC = 2;

    /**
     * Request codes for the child screens this activity opens; onSafeActivityResult dispatches on
     * the first four. Both launch helpers start this screen under REQUEST_CODE_FROM_MOMENTS_POST
     * so callers can match the result.
     */
    private static final int REQUEST_CODE_ADD_IMAGE = 0x7799;
    private static final int REQUEST_CODE_EDIT_IMAGES = 0x6799;
    private static final int REQUEST_CODE_CHOICE_CITY = 0x5000;
    public static final int REQUEST_CODE_CHOICE_TOPIC = 0x301;
    public static final int REQUEST_CODE_FROM_MOMENTS_POST = 0x402;

    private SimpleTopicInputBar mPublishInputBar;
    private TopicEditText mContentEditView;

    private TitleBar mTitleBar;

    private RecyclerView mImagesRecyclerView;

    private ImagesRecyclerAdapter mImagesRecyclerAdapter;

    /**
     * Pet the post is published as. It is null until a pick is made in mPetChoiceView, and
     * publicPost will not send while it is null. An id of 0 means the owner entry built in
     * initChoicePet.
     */
    private PetBean mPublicPet;
    private PetListSlideView mPetChoiceView;
    /**
     * True while the pet picker is open because publicPost found no pet. While it is set, the
     * picker's callbacks hide the title button and publish straight after a pick; onDismiss resets
     * it.
     */
    private boolean isClickedPublic = false;

    /**
     * Coordinates from the location module are only stored for the post. The city label and the
     * post's location come from mCurrentClientLocation, which the city chooser can also replace.
     */
    private ClientLatLng mCurrentClientLatLng;
    private ClientLocation mCurrentClientLocation;
    private TextView mLocationTextView;

    /**
     * Filled by initArguments from the launch intent or from saved state. In topic mode mTopicId
     * is the fixed topic; in moment mode publicPost overwrites it with the comma-joined ids of the
     * inline topics.
     */
    private int mLaunchType;
    private long mMomentsId;
    private String mTopicId;
    private String mTopicLabel;
    /**
     * Draft text is restored only from saved instance state; initView puts it back into the
     * editor.
     */
    private String mContent;

    /**
     * Side of a thumbnail tile in pixels: a quarter of the screen width after 48dp of margins. For
     * example, a 1080px screen at density 3 gives (1080 - 144) / 4 = 234.
     */
    private int mImageSize;

    // 微信、微博、QQ空间开关
    private ImageView mWechatBtn;
    private ImageView mWeiboBtn;
    private ImageView mQZoneBtn;
    /**
     * Each flag is set only after a stored token is found or authorization completes. The share
     * chain reads the flags after the publish succeeds.
     */
    private boolean mShareWechat;
    private boolean mShareWeibo;
    private boolean mShareQZone;

    /**
     * Choices shown in the slide picker: the owner entry at index 0, then the account's pets. A
     * size above 1 therefore means the account has at least one pet.
     */
    private final List<PetBean> mAllPets = new ArrayList<>();

    /**
     * Shared by all three publish calls in publicPost; the controller reports start, result and
     * error here.
     */
    private Listener<IdBean> mListener = new Listener<IdBean>() {
        @Override
        public void onStart(Controller controller) {
            // Kept so the next publicPost can pass it to cancelController before registering a new
            // request.
            mLastController = controller;
            getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_426), false);
        }

        @Override
        public void onNext(Controller controller, IdBean result) {
            getDialogModule().dismissDialog();
            // The new post's id is needed to build the share links. share only starts the
            // platforms whose toggles are on.
            share(result.id);
            // The share call returns before any platform reports back, so the screen closes while
            // the share callbacks are still pending.
            finish();
        }

        @Override
        public void onError(Controller controller, ClientException error) {
            getDialogModule().dismissDialog();
            // Publishing from the pet picker took the button's handler away: give it back.
            showRightTitle();
            ToastUtils.show(getContext(), error.getDetail());
            // The failure is shown to the user from the error detail and is also posted to the
            // exception log under the "Publish" tag.
            ExceptionLogUtils.postCatchedException("Publish", "publish moments post fail", error);
        }
    };
    /**
     * Request started most recently; it is set in onStart and cancelled at the start of the next
     * publicPost.
     */
    private Controller mLastController;

    /**
     * Opens the composer in moment mode for the given moments id; a null activity is ignored.
     */
    public static void launchFromMoment(Activity activity, long momentsId) {
        if (null != activity) {
            activity.startActivityForResult(new Intent(activity, MomentPostPublishActivity.class)
                    .putExtra("launchType", LAUNCH_TYPE_MOMENT).putExtra("momentsId", momentsId), REQUEST_CODE_FROM_MOMENTS_POST);
        }
    }

    /**
     * Opens the composer in topic mode. topicId must parse as a long and topicLabel must be
     * non-null, because initDefaultTopic parses the one and edits the other.
     */
    public static void launchFromTopic(Activity activity, String topicId, String topicLabel) {
        if (null != activity) {
            activity.startActivityForResult(new Intent(activity, MomentPostPublishActivity.class)
                    .putExtra("launchType", LAUNCH_TYPE_TOPIC).putExtra("topicId", topicId).putExtra("topicLabel", topicLabel), REQUEST_CODE_FROM_MOMENTS_POST);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // Modules are registered before anything asks for them: onSafePostCreate uses the location
        // module, and the share toggles and share chain use the share module.
        registerModule(ThirdShareModule.class);
        registerModule(LocationModule.class);
        setContentView(R.layout.activity_moments_post_public);
        // Computed before the adapter exists, because both the item and footer tiles size
        // themselves from it.
        mImageSize = (ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 48)) / 4;
        mContentEditView = (TopicEditText) findViewById(R.id.content);
        // Arguments are read before initView, which puts the restored draft into the editor.
        // initTitleBar runs before initChoicePet, whose picker callbacks use mTitleBar.
        // initPublishInputBar runs before initDefaultTopic, which shows or hides the bar's topic
        // button.
        initArguments(savedInstanceState);
        initView();
        initTitleBar();
        initChoicePet();
        initPublishInputBar();
        initDefaultTopic();
    }

    private void initArguments(Bundle savedInstanceState) {
        // Saved state takes priority over the intent, so a recreated activity keeps its mode, ids
        // and draft. A missing momentsId reads as -1 from the intent but as 0 from the bundle.
        if (savedInstanceState != null) {
            mLaunchType = savedInstanceState.getInt("launchType", -1);
            mMomentsId = savedInstanceState.getLong("momentsId");
            mTopicId = savedInstanceState.getString("topicId");
            mContent = savedInstanceState.getString("content");
            mTopicLabel = savedInstanceState.getString("topicLabel");
        } else {
            mLaunchType = getIntent().getIntExtra("launchType", -1);
            mMomentsId = getIntent().getLongExtra("momentsId", -1);
            mTopicId = getIntent().getStringExtra("topicId");
            mTopicLabel = getIntent().getStringExtra("topicLabel");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the mode, the ids and the trimmed text survive recreation. Selected media, location
        // and the chosen pet are not saved here.
        String content = mContentEditView.getContentText().trim();
        outState.putInt("launchType", mLaunchType);
        outState.putLong("momentsId", mMomentsId);
        outState.putString("topicId", mTopicId);
        outState.putString("topicLabel", mTopicLabel);
        outState.putString("content", content);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Requests a location. The result arrives through the two onGetClientLocation overloads or
        // through onGetClientLocationError.
        getLocationModule().getClientLocation(false, true, false);
        // This is the base class's two-argument overload with a delay of 1000, not the
        // one-argument Activity method.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 延时显示输入栏并绑定输入框
                mPublishInputBar.setVisibility(View.VISIBLE);
                mPublishInputBar.attachEditText(mContentEditView, true, 800);
            }
        }, 1000);
    }

    @Override
    public void onGetClientLocation(ClientLatLng clientLatLng, boolean isCache) {
        // Coordinates are only stored to be sent with the post; the label is left untouched.
        mCurrentClientLatLng = clientLatLng;
    }

    @Override
    public void onGetClientLocation(ClientLocation clientLocation, boolean isCache) {
        refreshLocation(clientLocation);
    }

    @Override
    public void onGetClientLocationError(ClientException e) {
        // Falls back to the last location held in ClientLocationStore. With none stored, the label
        // shows the placeholder text and no location is sent.
        ClientLocation clientLocation = ClientLocationStore.getInstance().getLastClientLocation();
        if (clientLocation != null) {
            refreshLocation(clientLocation);
        } else {
            refreshLocation(null);
        }
    }

    /**
     * Sets both the location sent with the post and the label. For example, province Guangdong
     * with city Shenzhen shows "Guangdong Shenzhen", while null shows the same placeholder that
     * initView sets.
     */
    private void refreshLocation(ClientLocation clientLocation) {
        mCurrentClientLocation = clientLocation;
        if (mCurrentClientLocation != null) {
            mLocationTextView.setText(mCurrentClientLocation.getProvinceName() + " " + mCurrentClientLocation.getCityName());
        } else {
            mLocationTextView.setText(PetStringUtil.getString(R.string.pet_text_1353));
        }
    }

    @Override
    protected void onSafeStop() {
        // Leaving the screen closes the input bar's panels and the soft keyboard so they are not
        // still open on return.
        super.onSafeStop();
        if (mPublishInputBar != null) {
            mPublishInputBar.hideAll();
        }
        if (mContentEditView != null) {
            KeyBoardUtils.hideSoftInput(getActivity(), mContentEditView);
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        if (mPublishInputBar != null) {
            mPublishInputBar.release();
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // The images adapter is released only here, and the input bar is released both here and in
        // onSafeRelease.
        releaseCommonAdapter(mImagesRecyclerAdapter);
        if (mPublishInputBar != null) {
            mPublishInputBar.release();
        }
    }

    private void initView() {
        mPetChoiceView = (PetListSlideView) findViewById(R.id.pet_choice_view);

        View locationLayout = findViewById(R.id.location_layout);
        locationLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Seeds the city chooser with the current city, else the last stored city, else no
                // city. The pick comes back under REQUEST_CODE_CHOICE_CITY.
                if (mCurrentClientLocation != null) {
                    ChoiceChinaLocationActivity.launch(getActivity(), mCurrentClientLocation.getCityId(), REQUEST_CODE_CHOICE_CITY);
                } else {
                    ClientLocation clientLocation = ClientLocationStore.getInstance().getLastClientLocation();
                    if (clientLocation != null) {
                        ChoiceChinaLocationActivity.launch(getActivity(), clientLocation.getCityId(), REQUEST_CODE_CHOICE_CITY);
                    } else {
                        ChoiceChinaLocationActivity.launch(getActivity(), REQUEST_CODE_CHOICE_CITY);
                    }
                }
            }
        });

        // Looked up by the same id as in onSafeCreate before the listeners are attached.
        mContentEditView = (TopicEditText) findViewById(R.id.content);
        // When a topic is deleted from the text, the bar's topic button becomes clickable again
        // below 3 topics. A null list leaves the button as it is.
        mContentEditView.setOnDeleteObjectListener(new TopicEditText.OnDeleteObjectListener() {
            @Override
            public void onDelete(List<TopicModel> mRObjectsList) {
                if (mRObjectsList != null) {
                    // 判断话题数量，达到3个不可点击
                    if (mRObjectsList.size() < 3) {
                        mPublishInputBar.setTopicBtnClickable(true);
                    } else {
                        mPublishInputBar.setTopicBtnClickable(false);
                    }
                }
            }
        });
        if (!TextUtils.isEmpty(mContent)) {
            mContentEditView.setText(mContent);
        }

        mImagesRecyclerView = (RecyclerView) findViewById(R.id.imgs_recycler_view);
        // Single horizontal strip of thumbnails with an 8-wide divider drawable between items.
        mImagesRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mImagesRecyclerView.addItemDecoration(new ListDividerDecoration(getContext(), 0, R.drawable.item_decoration_h_8));
        // With no item animator, data changes after a delete or an edit show without item
        // animations.
        mImagesRecyclerView.setItemAnimator(null);
        // Starts with no items, and hasFootView is true at a count of 0, so only the add tile
        // shows until media is picked.
        mImagesRecyclerAdapter = new ImagesRecyclerAdapter(null);
        mImagesRecyclerView.setAdapter(mImagesRecyclerAdapter);

        mLocationTextView = (TextView) findViewById(R.id.location);
        // Placeholder shown until a location arrives or a city is picked.
        mLocationTextView.setText(PetStringUtil.getString(R.string.pet_text_1353));

        initShareButton();
    }

    private void initChoicePet() {
        //加载'自主人'账号进来
        PetBean ownerBean = new PetBean();
        // The owner entry uses id 0 and a bundled icon; publicPost sends mPublicPet.id, so 0 marks
        // a post made as the owner.
        ownerBean.id = 0;
        ownerBean.name = PetStringUtil.getString(R.string.pet_text_227);
        ownerBean.setIcon(FrescoUtils.getUriFromRes(R.drawable.public_share_owner_icon).toString());
        mAllPets.add(ownerBean);
        mAllPets.addAll(getLoginAccount().getPets());
        mPetChoiceView.setPetList(mAllPets);
        mPetChoiceView.setOnPetClickListener(new PetListSlideView.OnPetSlideListener() {
            @Override
            public void onPetClick(PetBean petBean) {
                // A pick made after publicPost found no pet hides the title button, clearing its
                // handler, and then publishes at once. Any other pick only updates mPublicPet.
                if (petBean != null) {
                    mPublicPet = petBean;
                    if (isClickedPublic) {
                        hideRightTitle();
                        publicPost();
                    }
                    // Dismissing runs onDismiss, which clears isClickedPublic and makes the title
                    // button visible again.
                    mPetChoiceView.dismiss();
                }
            }

            @Override
            public void onShow() {
                // When publicPost opened the list, the publish button is hidden while the list is
                // up. The input bar's panels are closed on every show.
                if (isClickedPublic) {
                    mTitleBar.setRightViewIsGone();
                }
                mPublishInputBar.hideAll();
            }

            @Override
            public void onDismiss() {
                if (isClickedPublic) {
                    isClickedPublic = false;
                    mTitleBar.setRightViewIsVisible();
                }
            }

            @Override
            public boolean isPetSelect(PetBean petBean) {
                return petBean.equals(mPublicPet);
            }
        });
        // Starts hidden; publicPost shows it when no pet is chosen.
        mPetChoiceView.dismiss();
    }

    private void initPublishInputBar() {
        // Caps the editor at 1600 by the TopicEditTextUtil measure, the same limit publicPost
        // checks before sending.
        TopicEditTextUtil.autoLimitLength(mContentEditView, 1600);

        mPublishInputBar = (SimpleTopicInputBar) findViewById(R.id.input_bar);
        mPublishInputBar.listenKeyBoard();
        mPublishInputBar.setPublishInputBarListener(new SimpleTopicInputBar.PublishInputBarListener() {
            @Override
            public void onInputShowStatusChange(boolean isShow) {
                // Each time the bar's input shows, the editor is bound again, here with false as
                // the second argument instead of the true used after creation.
                if (isShow) {
                    mPublishInputBar.attachEditText(mContentEditView, false, 800);
                }
            }
        });

        mPublishInputBar.setInputBarClickTopicListener(new SimpleTopicInputBar.InputBarClickTopicListener() {
            @Override
            public void onClickTopicIcon() {
                // 判断话题数量，达到3个不可点击
                if (mContentEditView.getTopics().size() < 3) {
                    // Topic search receives mMomentsId, and the chosen topic comes back under
                    // REQUEST_CODE_CHOICE_TOPIC.
                    TopicSearchActivity.launchForResult(getActivity(), mMomentsId, REQUEST_CODE_CHOICE_TOPIC);
                    UmengStatistics.addStatisticEvent(37003006, mMomentsId);
                }
            }
        });
    }

    private void initShareButton() {
        mWechatBtn = (ImageView) findViewById(R.id.weichat);
        mWeiboBtn = (ImageView) findViewById(R.id.sina);
        mQZoneBtn = (ImageView) findViewById(R.id.qzone);
        mWechatBtn.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // WeChat first checks that the client is valid. Without a valid client, an
                // information dialog opens and the flag keeps its value.
                if (!getThirdShareModule().checkWechatClientValid()) {
                    new DraviDorDialogBuilder(getActivity())
                            .title(PetStringUtil.getString(R.string.pet_text_1362)).content(PetStringUtil.getString(R.string.pet_text_289))
                            .positiveText(PetStringUtil.getString(R.string.pet_text_ok)).show();
                } else {
                    // Turning a toggle off needs no check. Turning it on uses a stored token, or
                    // else starts authorization and turns on only in onComplete, so a failed or
                    // cancelled login leaves it off. Weibo and QZone follow the same pattern.
                    if (mShareWechat) {
                        mWechatBtn.setBackgroundResource(R.drawable.icon_weichat_grey);
                        mShareWechat = false;
                    } else {
                        if (getThirdShareModule().checkWechatToken()) {
                            mWechatBtn.setBackgroundResource(R.drawable.icon_weichat_light);
                            mShareWechat = true;
                        } else {
                            getThirdShareModule().wechatAuth(new OnAuthListener() {
                                @Override
                                public void onComplete(String platform, String openId, long expireIn) {
                                    mWechatBtn.setBackgroundResource(R.drawable.icon_weichat_light);
                                    mShareWechat = true;
                                }

                                @Override
                                public void onFail(Throwable throwable) {

                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                        }
                    }
                }
            }
        });

        // Unlike WeChat, Weibo and QZone use OnClickListener rather than OnNotFastClickListener
        // and skip the client check.
        mWeiboBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (mShareWeibo) {
                    mWeiboBtn.setBackgroundResource(R.drawable.icon_sina_weibo_grey);
                    mShareWeibo = false;
                } else {
                    if (getThirdShareModule().checkWeiboToken()) {
                        mWeiboBtn.setBackgroundResource(R.drawable.icon_sina_weibo_light);
                        mShareWeibo = true;
                    } else {
                        getThirdShareModule().weiboAuth(new OnAuthListener() {
                            @Override
                            public void onComplete(String platform, String openId, long expireIn) {
                                mWeiboBtn.setBackgroundResource(R.drawable.icon_sina_weibo_light);
                                mShareWeibo = true;
                            }

                            @Override
                            public void onFail(Throwable throwable) {

                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    }
                }
            }
        });

        mQZoneBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (mShareQZone) {
                    mQZoneBtn.setBackgroundResource(R.drawable.icon_qzone_grey);
                    mShareQZone = false;
                } else {
                    // Either a QZone token or a QQ token is enough to turn QZone sharing on.
                    if (getThirdShareModule().checkQZoneToken() || getThirdShareModule().checkQQToken()) {
                        mQZoneBtn.setBackgroundResource(R.drawable.icon_qzone_light);
                        mShareQZone = true;
                    } else {
                        getThirdShareModule().qZoneAuth(new OnAuthListener() {
                            @Override
                            public void onComplete(String platform, String openId, long expireIn) {
                                mQZoneBtn.setBackgroundResource(R.drawable.icon_qzone_light);
                                mShareQZone = true;
                            }

                            @Override
                            public void onFail(Throwable throwable) {

                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    }
                }
            }
        });
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setOnClickListener(null);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.moments_publish_title));
        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_779));
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Leaving with edited text or any media asks for confirmation first; otherwise the
                // screen closes at once.
                if (mPublishInputBar.isEditContent() || !mImagesRecyclerAdapter.isDataEmpty()) {
                    showDialog();
                } else {
                    finish();
                }
            }
        });

        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mAllPets.size() > 1) {
                    switchPetsListShown();
                }
            }
        });
        // Installs the publish label and the handler that a tap on the right view runs.
        showRightTitle();
    }

    /**
     * Restores the publish label and handler; onError calls it after hideRightTitle has cleared
     * them.
     */
    private void showRightTitle() {
        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_779));
        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                publicPost();
            }
        });
    }

    /**
     * Hides the publish button and drops its handler while a publish started from the pet picker
     * is running, so it cannot be started a second time from the title bar.
     */
    private void hideRightTitle() {
        mTitleBar.setRightViewIsGone();
        mTitleBar.setRightViewOnClickListener(null);
    }

    private void switchPetsListShown() {
        if (!mPetChoiceView.isShowing()) {
            mPetChoiceView.show();
        } else {
            mPetChoiceView.dismiss();
        }
    }

    private void initDefaultTopic() {
        // Topic mode hides the topic button and locks the preset topic against deletion. Moment
        // mode shows the button and allows deletion.
        if (mLaunchType == LAUNCH_TYPE_TOPIC) {
            mPublishInputBar.setTopicBtnVisible(false);
            mContentEditView.setIsCanDeleteTopic(false);
            // mTopicId must parse as a long. Every '#' is stripped for the display text and the
            // link title is rebuilt around it: for example, "#Cats#" gives the text "Cats" and the
            // title "#Cats#".
            TopicModel topicModel = new TopicModel(Long.parseLong(mTopicId), mTopicLabel.replace("#", ""));
            TopicBean topicLinkBean = new TopicBean();
            topicLinkBean.id = topicModel.getId();
            topicLinkBean.title = "#" + topicModel.getTopicText() + "#";
            topicModel.setTopicLinkBean(topicLinkBean);
            mContentEditView.addTopic(topicModel);
        } else if (mLaunchType == LAUNCH_TYPE_MOMENT) {
            mPublishInputBar.setTopicBtnVisible(true);
            mContentEditView.setIsCanDeleteTopic(true);
        }
    }

    /**
     * Joins the inline topic ids with commas and no trailing comma. For example, ids 12 and 34
     * give "12,34", and no topics give "".
     */
    private String getTopicIds() {
        List<TopicModel> list = mContentEditView.getTopics();
        String topicIds = "";
        if (list != null && list.size() != 0) {
            for (int i = 0; i < list.size(); i++) {
                if (i == (list.size() - 1)) {
                    topicIds += list.get(i).getId();
                } else {
                    topicIds += list.get(i).getId() + ",";
                }
            }
        }
        return topicIds;
    }

    private void share(long momentsPostId) {
        String image = "";
        // The share image comes from the first item: a video's thumbnail file or a photo's cropped
        // URI, both resolved to a string by UriUtils. With no media it stays empty, and each
        // platform falls back to a logo path.
        if (mImagesRecyclerAdapter != null && !mImagesRecyclerAdapter.getData().isEmpty()) {
            if (mImagesRecyclerAdapter.getData().get(0).media.isVideo()) {
                Uri videoUri = Uri.fromFile(new File(mImagesRecyclerAdapter.getData().get(0).media.thumb));
                image = UriUtils.getFromMediaUri(getContext(), videoUri);
            } else {
                image = UriUtils.getFromMediaUri(getContext(), UriUtils.parseUri(mImagesRecyclerAdapter.getData().get(0).croppedUri));
            }
        }
        // Uses the editor's full text, while publicPost sent getContentText.
        final String finalContent = mContentEditView.getText().toString().trim();
        // All sharing starts at the Weibo step, which hands control down the chain.
        shareToWeibo(momentsPostId, finalContent, image);
    }

    /**
     * Steps run one at a time in the fixed order Weibo, QZone, WeChat Moments. Whatever its
     * outcome, each step calls the next enabled step. Only the last step run shows the success or
     * failure toast, and a cancel at that step shows nothing. With all toggles off, nothing
     * happens.
     */
    private void shareToWeibo(final long momentsPostId, final String finalContent, final String image) {
        if (mShareWeibo) {
            // The Weibo text is the content cut by limitString to 80, then a space, the post's web
            // link tagged as from Weibo, and the Weibo name suffix. With no image, the
            // Weibo-specific logo is used.
            getThirdShareModule().shareToWeibo(TopicEditTextUtil.limitString(finalContent, 80, false) + " " + WebUrlConfig.getMomentsPostWebUrl(momentsPostId, getLoginAccount().getUid(), WebUrlConfig.SHARE_FROM_WEIBO) + ThirdShareModule.getWeiBoName(), TextUtils.isEmpty(image) ? ThirdShareModule.LOGO_IMAGE_PATH_WEIBO : image, new ShareUtils.PlatformShareListener() {
                @Override
                public void onComplete(String platform) {
                    // Statistics platform codes are 2 for Weibo, 3 for QZone and 1 for WeChat
                    // Moments.
                    addStatistics(2);
                    if (mShareQZone) {
                        shareToQZone(momentsPostId, finalContent, image);
                    } else if (mShareWechat) {
                        shareToWeiChatMoments(momentsPostId, finalContent, image);
                    } else {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                    }
                }

                @Override
                public void onError(String platform, Throwable error) {
                    if (mShareQZone) {
                        shareToQZone(momentsPostId, finalContent, image);
                    } else if (mShareWechat) {
                        shareToWeiChatMoments(momentsPostId, finalContent, image);
                    } else {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                    }
                }

                @Override
                public void onCancel(String platform) {
                    if (mShareQZone) {
                        shareToQZone(momentsPostId, finalContent, image);
                    } else if (mShareWechat) {
                        shareToWeiChatMoments(momentsPostId, finalContent, image);
                    }
                }
            });
        } else if (mShareQZone) {
            shareToQZone(momentsPostId, finalContent, image);
        } else if (mShareWechat) {
            shareToWeiChatMoments(momentsPostId, finalContent, image);
        }
    }

    private void shareToQZone(final long momentsPostId, final String finalContent, final String image) {
        // QZone receives a blank title, the text limited to 100, the image or logo, and the post
        // link tagged as from QZone.
        getThirdShareModule().shareToQZone(" ", TopicEditTextUtil.limitString(finalContent, 100, false), TextUtils.isEmpty(image) ? ThirdShareModule.LOGO_IMAGE_PATH : image, WebUrlConfig.getMomentsPostWebUrl(momentsPostId, getLoginAccount().getUid(), WebUrlConfig.SHARE_FROM_QZONE), true, new ShareUtils.PlatformShareListener() {
            @Override
            public void onComplete(String platform) {
                addStatistics(3);
                if (mShareWechat) {
                    shareToWeiChatMoments(momentsPostId, finalContent, image);
                } else {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                }
            }

            @Override
            public void onError(String platform, Throwable error) {
                if (mShareWechat) {
                    shareToWeiChatMoments(momentsPostId, finalContent, image);
                } else {
                    // When the chain ends here because QQ is not installed, that specific message
                    // replaces the generic failure toast.
                    if (null != error && error instanceof QQClientNotExistException) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.third_share_QQZone_QQClientNotExistException));
                    } else {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                    }
                }
            }

            @Override
            public void onCancel(String platform) {
                if (mShareWechat) {
                    shareToWeiChatMoments(momentsPostId, finalContent, image);
                }
            }
        });
    }

    private void shareToWeiChatMoments(final long momentsPostId, final String finalContent, final String image) {
        // WeChat Moments receives the text limited to 60 as the first argument, a blank second
        // argument, the image or logo, and the link tagged as from WeChat Moments. Being last in
        // the chain, it always ends with its own toast, except on cancel.
        getThirdShareModule().shareToWechatMoments(TopicEditTextUtil.limitString(finalContent, 60, false), " ", TextUtils.isEmpty(image) ? ThirdShareModule.LOGO_IMAGE_PATH : image, WebUrlConfig.getMomentsPostWebUrl(momentsPostId, getLoginAccount().getUid(), WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4, new ShareUtils.PlatformShareListener() {
            @Override
            public void onComplete(String platform) {
                addStatistics(1);
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
            }

            @Override
            public void onError(String platform, Throwable error) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
            }

            @Override
            public void onCancel(String platform) {

            }
        });
    }

    private void publicPost() {
        // Checks run in order: a minimum length, the 1600 cap, then a chosen pet. Each failure
        // stops the publish with a toast or with the picker.
        String content = mContentEditView.getContentText().trim();

        // At least 5 characters are needed after trimming; for example, "abcd" is rejected.
        if (ValidationUtils.isEmptyOrNull(content) || content.length() < 5) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.moments_publish_less_tip));
            return;
        }

        if (TopicEditTextUtil.calculateLength(content, true) > 1600) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1424));
            return;
        }

        // Without a chosen pet, the picker opens with isClickedPublic set, and the pick itself
        // calls publicPost again to finish the publish.
        if (mPublicPet == null) {
            isClickedPublic = true;
            mPetChoiceView.show();
            return;
        }

        // Topic mode keeps the fixed launch topic id. Moment mode sends the inline topics, for
        // example as "12,34", or as "" when there are none.
        if (mLaunchType == LAUNCH_TYPE_MOMENT) {
            // 使用输入框中已选话题的id
            mTopicId = getTopicIds();
        }

        KeyBoardUtils.hideSoftInput(getActivity());

        Map<String, Object> params = new ArrayMap<>();
        // The "type" parameter holds the number of selected media items.
        params.put("type", mImagesRecyclerAdapter.getDataCount());
        StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(3021008, params));
        //数据获取
        List<TopicBean> topicLinkBeen = new ArrayList<>();
        // Each inline topic contributes the link bean it was given when it was added, whether in
        // initDefaultTopic or from the topic search result.
        List<TopicModel> topicModels = mContentEditView.getTopics();
        if (topicModels != null && !topicModels.isEmpty()) {
            for(TopicModel topicModel : topicModels) {
                topicLinkBeen.add(topicModel.getTopicLinkBean());
            }
        }

        cancelController(mLastController);
        // No media sends a text post. Exactly one video sends a video post with its path,
        // thumbnail and local flag. Anything else sends every cropped photo URI in list order.
        if (mImagesRecyclerAdapter.isDataEmpty()) {
            registController(MomentsController.getInstance().addPost(getLoginAccount(), mLaunchType, mMomentsId, mTopicId, topicLinkBeen, mCurrentClientLocation, mCurrentClientLatLng, mPublicPet.id, content, mListener));
        } else if (mImagesRecyclerAdapter.getDataCount() == 1 && mImagesRecyclerAdapter.getData().get(0).media.isVideo()) {
            GalleryFragment.ChoiceMedia choiceMedia = mImagesRecyclerAdapter.getData().get(0);
            Media media = choiceMedia.media;
            registController(MomentsController.getInstance().addVideoPost(getLoginAccount(), mLaunchType, mMomentsId, mTopicId, topicLinkBeen, mCurrentClientLocation, mCurrentClientLatLng, mPublicPet.id, media.path, media.thumb, content, choiceMedia.isLocalVideo, mListener));
        } else {
            LinkedList<Uri> imageUris = new LinkedList<>();
            List<GalleryFragment.ChoiceMedia> choiceMedias = mImagesRecyclerAdapter.getData();
            for (GalleryFragment.ChoiceMedia choiceMedia : choiceMedias) {
                imageUris.add(UriUtils.parseUri(choiceMedia.croppedUri));
            }
            registController(MomentsController.getInstance().addImagesPost(getLoginAccount(), mLaunchType, mMomentsId, mTopicId, topicLinkBeen, mCurrentClientLocation, mCurrentClientLatLng, mPublicPet.id, imageUris, content, mListener));
        }
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_EDIT_IMAGES && resultCode == Activity.RESULT_OK) {
            // The editor returns the whole cropped list, so the current items are cleared and
            // rebuilt. Each URI becomes a Media whose path and thumbnail are both the cropped file
            // path, tagged "camera" with the current time.
            String[] uris = data.getStringArrayExtra("uris");
            if (uris != null) {
                mImagesRecyclerAdapter.clearDatas();
                for (String uri : uris) {

                    String cropedFilePath = UriUtils.parseUri(uri).getPath();
                    Media media = new Media(cropedFilePath, cropedFilePath, "camera", System.currentTimeMillis());
                    GalleryFragment.ChoiceMedia choiceMedia = new GalleryFragment.ChoiceMedia(media);
                    choiceMedia.croppedUri = uri;

                    // Checked before adding, so at most 9 items are kept even if the editor
                    // returns more.
                    if (mImagesRecyclerAdapter.getDataCount() >= 9) {
                        break;
                    }

                    mImagesRecyclerAdapter.addData(choiceMedia);
                }
                mImagesRecyclerView.getLayoutManager().scrollToPosition(mImagesRecyclerAdapter.getItemCount() - 1);
            }
        } else if (requestCode == REQUEST_CODE_ADD_IMAGE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // Picked media are appended until the total reaches 9. For example, with 7 items
                // and 4 picked, only the first 2 are added.
                List<GalleryFragment.ChoiceMedia> choiceImageMedias = (List<GalleryFragment.ChoiceMedia>) data.getSerializableExtra("datas");
                if (choiceImageMedias != null) {
                    for (final GalleryFragment.ChoiceMedia choiceMedia : choiceImageMedias) {
                        if (mImagesRecyclerAdapter.getDataCount() >= 9) {
                            break;
                        }
                        mImagesRecyclerAdapter.addData(choiceMedia);
                    }
                    // Scrolls to the last adapter position so the newest item is on screen.
                    mImagesRecyclerView.getLayoutManager().scrollToPosition(mImagesRecyclerAdapter.getItemCount() - 1);
                }
            }
        } else if (requestCode == REQUEST_CODE_CHOICE_CITY && resultCode == Activity.RESULT_OK) {
            ClientLocation clientLocation = (ClientLocation) data.getSerializableExtra("clientLocation");
            refreshLocation(clientLocation);
        } else if (requestCode == REQUEST_CODE_CHOICE_TOPIC && resultCode == Activity.RESULT_OK) {
            TopicBean topicBean = (TopicBean) data.getSerializableExtra("topic");
            if(topicBean == null)return;
            // A topic that is already present by id is skipped. For example, with "12,34" an
            // incoming id 34 is ignored. With no topics the split yields one empty string, which
            // matches no id.
            if(!Arrays.asList(getTopicIds().split(",")).contains(String.valueOf(topicBean.id))) {
                TopicModel topicModel = new TopicModel(topicBean.id, topicBean.title.replace("#", ""));
                topicModel.setTopicLinkBean(topicBean);
                mContentEditView.addTopic(topicModel);
                // 判断话题数量，达到3个不可点击
                if (mContentEditView.getTopics().size() >= 3) {
                    mPublishInputBar.setTopicBtnClickable(false);
                } else {
                    mPublishInputBar.setTopicBtnClickable(true);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The bar gets the back key first to close its own panels. The confirmation appears only
        // when the bar does not use the key and there is edited text or media.
        if (!mPublishInputBar.onBackKeyDown()
                && (mPublishInputBar.isEditContent() || !mImagesRecyclerAdapter.isDataEmpty())) {
            showDialog();
        } else {
            super.onBackPressed();
        }
    }

    private void showDialog() {
        // Only the positive button has a callback, and it finishes the screen; the other button is
        // given null.
        getDialogModule().showTwoButtonDialog(PetStringUtil.getString(R.string.pet_text_1201), PetStringUtil.getString(R.string.pet_text_ok), PetStringUtil.getString(R.string.pet_text_802), new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                finish();
            }
        }, null);
    }

    /**
     * Holds the selected media in order, at most 9 photos or one video, with a trailing add tile
     * when hasFootView allows it.
     */
    private class ImagesRecyclerAdapter extends CommonRcvAdapter<GalleryFragment.ChoiceMedia> {
        protected ImagesRecyclerAdapter(List<GalleryFragment.ChoiceMedia> data) {
            super(data);
        }

        @Override
        public boolean hasFootView() {
            // For example, 0 items or 8 photos show the add tile, while 9 photos or a single video
            // hide it.
            return !(getDataCount() == 1 && getData().get(0).media.isVideo()) && getDataCount() < 9;
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new AdapterFootItem(getActivity(), mImagesRecyclerView) {
                public FrescoImageView img;

                @Override
                public int getLayoutResId() {
                    return R.layout.moments_post_publish_list_item_image_item_add;
                }

                @Override
                public void onBindViews(View root) {
                    img = (FrescoImageView) root.findViewById(R.id.img);
                }

                @Override
                public void onSetViews() {
                    // The add tile is sized like the media tiles.
                    img.setLayoutParams(new RelativeLayout.LayoutParams(mImageSize, mImageSize));
                    root.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onSafeClick(View v) {
                            UmengStatistics.addStatisticEvent(12003, "type", 2L);
                            List<GalleryFragment.ChoiceMedia> lists = mImagesRecyclerAdapter.getData();
                            // With nothing picked, the full picker opens so a video can be chosen.
                            // After that only photos can be picked, limited to the free slots; for
                            // example, 3 items allow 6 more.
                            if (lists.isEmpty()) {
                                MediaPickerActivity.launchToPickerForResult(getActivity(), REQUEST_CODE_ADD_IMAGE);
                            } else {
                                MediaPickerActivity.launchToPickerOnlyPhotoForResult(getActivity(), 9 - lists.size(), REQUEST_CODE_ADD_IMAGE);
                            }
                        }
                    });
                }

                @Override
                public void onUpdateViews() {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img.getLayoutParams();
                    // With no items, the tile is first in the strip and takes the same 12dp left
                    // margin as the item at position 0. Otherwise it keeps 4dp on its right end.
                    if (ImagesRecyclerAdapter.this.isDataEmpty()) {
                        params.leftMargin = ScreenUtils.dp2px(getContext(), 12);
                        params.rightMargin = 0;
                    } else {
                        params.leftMargin = 0;
                        params.rightMargin = ScreenUtils.dp2px(getContext(), 4);
                    }
                    img.setLayoutParams(params);

                    // The empty strip shows a different add icon from the one shown after media
                    // has been picked.
                    img.setImageURI(ImagesRecyclerAdapter.this.isDataEmpty() ? R.drawable.help_public_add_pet : R.drawable.help_public_add_img2, ScreenUtils.dp2px(getContext(), mImageSize), ScreenUtils.dp2px(getContext(), mImageSize));
                }
            };
        }

        @Override
        public AdapterItem<GalleryFragment.ChoiceMedia> onCreateItem(int itemType) {
            return new AdapterItem<GalleryFragment.ChoiceMedia>() {
                private FrescoImageView img;
                private ImageView delete;

                @Override
                public int getLayoutResId() {
                    return R.layout.moments_post_publish_list_item_image_item;
                }

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    img = (FrescoImageView) root.findViewById(R.id.img);
                    delete = (ImageView) root.findViewById(R.id.delete);

                    img.setLayoutParams(new RelativeLayout.LayoutParams(mImageSize, mImageSize));
                }

                @Override
                public void onUpdateViews(GalleryFragment.ChoiceMedia model, int position) {
                    super.onUpdateViews(model, position);

                    // Photos load their cropped URI. A video loads its thumbnail file, with an
                    // extra video icon drawable passed to the hierarchy.
                    if(!model.media.isVideo()) {
                        img.setDraweeHierarchy(ScalingUtils.ScaleType.FOCUS_CROP, R.drawable.default_pic_s, ScalingUtils.ScaleType.CENTER,
                                R.drawable.default_pic_s, ScalingUtils.ScaleType.CENTER);
                        img.setImageURI(model.croppedUri, ScreenUtils.dp2px(getContext(), mImageSize), ScreenUtils.dp2px(getContext(), mImageSize));
                    }else {
                        img.setDraweeHierarchy(ScalingUtils.ScaleType.FOCUS_CROP, R.drawable.default_pic_s, ScalingUtils.ScaleType.CENTER,
                                R.drawable.default_pic_s, ScalingUtils.ScaleType.CENTER, R.drawable.public_share_type_video_icon);
                        img.setImageURI(Uri.fromFile(new File(model.media.thumb)), ScreenUtils.dp2px(getContext(), mImageSize), ScreenUtils.dp2px(getContext(), mImageSize));
                    }

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img.getLayoutParams();
                    // Only the first tile gets the 12dp left inset; the rest rely on the strip's
                    // divider for spacing.
                    if (position == 0) {
                        params.leftMargin = ScreenUtils.dp2px(getContext(), 12);
                        params.rightMargin = 0;
                    } else {
                        params.leftMargin = 0;
                        params.rightMargin = 0;
                    }
                    img.setLayoutParams(params);

                    delete.setVisibility(View.VISIBLE);
                    // Removes the item at the position bound here from the adapter's list and
                    // passes that list back through setData.
                    delete.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onSafeClick(View v) {
                            List<GalleryFragment.ChoiceMedia> uriList = getData();
                            uriList.remove(position);
                            setData(uriList);
                        }
                    });
                }

                @Override
                public void onClickItem(GalleryFragment.ChoiceMedia model, int position) {
                    // Photos open the image editor with every cropped URI and the tapped index.
                    // Its result replaces the list under REQUEST_CODE_EDIT_IMAGES.
                    if(!model.media.isVideo()) {
                        List<GalleryFragment.ChoiceMedia> uriList = getData();
                        String[] uris = new String[uriList.size()];
                        for (int i = 0; i < uriList.size(); i++) {
                            uris[i] = uriList.get(i).croppedUri;
                        }
                        ShowImagesActivity.launchToEdit(getActivity(), REQUEST_CODE_EDIT_IMAGES, uris, position);
                    }else {
                        // A video opens the preview with a bean of type 3 whose single image is
                        // the thumbnail. Its size is written as "width,height", for example
                        // "720,1280".
                        int[] size = BitmapUtils.getBitmapSize(new File(model.media.thumb));
                        ImageUrlBean imageUrlBean = new ImageUrlBean(model.media.thumb, size[0] + "," + size[1]);
                        List<ImageUrlBean> imageUrls = new ArrayList<>();
                        imageUrls.add(imageUrlBean);
                        MomentPostBean postBean = new MomentPostBean();
                        postBean.type = 3;
                        postBean.imageUrls = imageUrls;
                        // 视频预览使用本地文件路径
                        postBean.attachment = model.media.path;

                        // Panels are closed before the preview opens over this screen.
                        mPublishInputBar.hideAll();
                        VideoMomentPostPreviewActivity.launch(getActivity(), postBean);
                    }
                }

                @Override
                public void onLongClickItem(GalleryFragment.ChoiceMedia model, int position) {

                }
            };
        }
    }

    /**
     * Records one share statistic under event 36003010 with the platform code passed by the share
     * chain.
     */
    private void addStatistics(int type) {
        UmengStatistics.addStatisticEvent(36003010, "type", type);
    }
}
