/*
 * A custom RelativeLayout that shows a moment post's title bar: the poster's nickname, address and
 * avatar, an optional follow button with an optional special-care button, and an optional pet row.
 * Construction inflates the layout and builds one shared click listener. setUp binds a
 * MomentPostBean, attaches that listener to the clickable children, and sets the follow button's
 * state through refreshShareAttentionData. Clicks are routed by view id to the
 * OnMomentPostTitleViewListener, and none are dispatched until one is set. When the avatar or pet
 * image finishes loading, an InvalidateShareTileViewEvent is posted on the common event bus.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.events.InvalidateShareTileViewEvent;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;

import dravidor.client.android.R;

/**
 * 动态标题栏
 */
public class MomentPostTitleView extends RelativeLayout {
    public View rootView;
    private TextView name;
    private TextView location;
    private UserAvatarView userIcon;
    private CornersTextView attention;
    private TextView mSpecialAttention;
    private View petLayout;
    private TextView petName;
    private FrescoImageView petIcon;
    private TextView petType;
    private OnNotFastClickListener clickListener;
    private OnMomentPostTitleViewListener mListener;

    public MomentPostTitleView(Context context) {
        super(context);
        // In the layout editor's preview, inflation and skin lookups are skipped, so every child
        // field stays null in that mode.
        if (!isInEditMode()) {
            initView();
        }
    }

    public MomentPostTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            initView();
        }
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.moment_post_info_bar, this);
        rootView = findViewById(R.id.info_layout);

        location = (TextView) findViewById(R.id.location);
        name = (TextView) findViewById(R.id.user_name);
        // Text colors come from SkinManager by key name, with the color resource of the same name
        // given as well.
        name.setTextColor(SkinManager.getInstance().getColor("skin_choice_user_name_txt",R.color.skin_choice_user_name_txt));
        location.setTextColor(SkinManager.getInstance().getColor("skin_choice_share_location_txt",R.color.skin_choice_share_location_txt));
        userIcon = (UserAvatarView) findViewById(R.id.user_icon);
        attention = (CornersTextView) findViewById(R.id.attention);
        mSpecialAttention = (TextView) findViewById(R.id.tv_special_care);
        petLayout = findViewById(R.id.pet_info_layout);
        petIcon = (FrescoImageView) findViewById(R.id.pet_icon);
        petName = (TextView) findViewById(R.id.pet_name);
        petType = (TextView) findViewById(R.id.pet_type);

        LongToShortView userItem1 = (LongToShortView) findViewById(R.id.user_item_1);
        // Both user items get the same minimum short width, 56 dp converted to pixels for the
        // current screen.
        userItem1.setShortViewMinWidth(ScreenUtils.dp2px(getContext(), 56));
        LongToShortView userItem2 = (LongToShortView) findViewById(R.id.user_item_2);
        userItem2.setShortViewMinWidth(ScreenUtils.dp2px(getContext(), 56));

        clickListener = new OnNotFastClickListener() {
            // One timestamp is shared by every child view using this listener, so the 200 ms gap
            // applies across views, on top of whatever filtering OnNotFastClickListener does
            // itself.
            private long lastClickTime;

            @Override
            public void onSafeClickNotFast(View v) {
                // The timestamp only moves when a click is dispatched. For example, after a
                // dispatch at t=1000, a click at 1150 (gap 150) is dropped and the timestamp stays
                // 1000, while a click at 1200 passes. Clicks made while no listener is set are
                // dropped without touching the timestamp.
                if (mListener != null && System.currentTimeMillis() - lastClickTime >= 200) {
                    lastClickTime = System.currentTimeMillis();
                    // Ids are checked in this order, and a click whose id matches none of them
                    // does nothing.
                    if (v.getId() == attention.getId()) {
                        mListener.onClickAttention(v);
                    } else if(v.getId() == mSpecialAttention.getId()){
                        mListener.onClickSpecialAttention(v);
                    } else if (petName.getId() == v.getId()
                            || petIcon.getId() == v.getId()
                            || petType.getId() == v.getId()) {
                        mListener.onClickPet(v);
                    } else if (getId() == v.getId()
                            || rootView.getId() == v.getId()) {
                        mListener.onClickPostTitle(v);
                    }
                }
            }
        };
    }

    public void setMomentPostTitleViewListener(OnMomentPostTitleViewListener listener) {
        this.mListener = listener;
    }

    /**
     * Passes myUserId 0 and true, so the follow and special-care buttons are always hidden on this
     * path.
     */
    public void setUp(MomentPostBean momentPostBean) {
        setUp(momentPostBean, 0, true);
    }

    /**
     * The listeners are re-attached on every call. momentPostBean.user is dereferenced directly,
     * so it must be non-null, while pet may be null.
     */
    public void setUp(MomentPostBean momentPostBean, long myUserId, boolean isNeedHideAttention) {
        setOnClickListener(clickListener);
        petName.setOnClickListener(clickListener);
        name.setText(momentPostBean.user.nickName);
        petType.setOnClickListener(clickListener);
        petIcon.setOnClickListener(clickListener);

        location.setText(momentPostBean.address);
        // When hiding, refreshShareAttentionData is skipped, so neither button gets the click
        // listener from this call.
        if (isNeedHideAttention) {
            attention.setVisibility(View.GONE);
            mSpecialAttention.setVisibility(View.GONE);
        } else {
            refreshShareAttentionData(momentPostBean, myUserId);
        }
        userIcon.setRightBottomIcon(momentPostBean.user.isAuthFlag(),momentPostBean.user.isAuthFlagSpecial(), momentPostBean.user.isRedskin());
        userIcon.setImageURI(momentPostBean.user.getBigIconUri(), new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                super.onFinalImageSet(id, imageInfo, animatable);
                // Fires on each final image set so that event-bus subscribers can redraw once the
                // avatar has arrived.
                EventBusUtil.getInstance().getCommonEventBus().post(new InvalidateShareTileViewEvent());
            }
        });

        // A pet id of 0 is treated the same as a missing pet, and the whole pet row is hidden.
        if (momentPostBean.pet != null && momentPostBean.pet.id != 0) {
            petLayout.setVisibility(View.VISIBLE);
            petIcon.setImageURIWithControllerListener(momentPostBean.pet.getSmallIconUri(), new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                    super.onFinalImageSet(id, imageInfo, animatable);
                    EventBusUtil.getInstance().getCommonEventBus().post(new InvalidateShareTileViewEvent());
                }
            });
            petName.setText(momentPostBean.pet.name);
            petName.setVisibility(View.VISIBLE);
			// Only isBoy is tested, so any pet that is not a boy gets the girl icon.
			ViewUtils.setRightDrawable(petType, momentPostBean.pet.isBoy() ? R.drawable.space_pet_sex_boy : R.drawable.space_pet_sex_girl);
            if (momentPostBean.pet.breed != null) {
                petType.setText(momentPostBean.pet.breed.name);
                // The breed's color string is parsed with 0 as the second argument. As an ARGB
                // color, 0 is fully transparent.
                petType.setTextColor(Helper.parseColor(momentPostBean.pet.breed.color, 0));
                petType.setVisibility(View.VISIBLE);
            } else {
                petType.setVisibility(View.GONE);
            }
        } else {
            petLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Updates only the nickname text, without rebinding the avatar, pet or follow state.
     */
    public void refreshUserNickname(String nickname) {
        name.setText(nickname);
    }

    /**
     * The special-care button is hidden first, and only the plain-attention branch can show it
     * again. The cases are: the viewer's own post or a special admin hides the button. Special
     * attention gives grey text, with the avatar icon and pet_text_301 for friends or special_care
     * otherwise. Plain attention gives grey pet_text_346 if the user is followed, else the icon
     * with pet_text_301. Everything else shows the add-friend icon with pet_text_300.
     */
    public void refreshShareAttentionData(MomentPostBean momentPostBean, long myUserId) {
        mSpecialAttention.setVisibility(GONE);
        if (momentPostBean.user.uid != myUserId && !UserController.getInstance().isSpecialUserAdmin(momentPostBean.user.uid)) {
            if(momentPostBean.isSpecialAttention()){
                attention.setVisibility(View.VISIBLE);
                if(momentPostBean.user.isFriend()){
                    attention.setTextGrey(R.drawable.share_friend_avatar, PetStringUtil.getString(R.string.pet_text_301), R.drawable.corners_stroke_gray_transparent_bg_small_1);
                }else{
                    attention.setTextGrey(PetStringUtil.getString(R.string.special_care));
                }

                // The click listener is attached in each visible branch, so the hidden case leaves
                // any earlier listener on the button.
                attention.setOnClickListener(clickListener);
            } else if (momentPostBean.isAttention()) {
                attention.setVisibility(View.VISIBLE);
                if (momentPostBean.user.isAttention()) {
                    attention.setTextGrey(PetStringUtil.getString(R.string.pet_text_346));
                } else {
                    attention.setTextGrey(R.drawable.share_friend_avatar, PetStringUtil.getString(R.string.pet_text_301), R.drawable.corners_stroke_gray_transparent_bg_small_1);
                }
                if(momentPostBean.isNeedShowSpecialCare){
                    mSpecialAttention.setVisibility(View.VISIBLE);
                    mSpecialAttention.setOnClickListener(clickListener);
                }
                attention.setOnClickListener(clickListener);
            } else {
                attention.setVisibility(View.VISIBLE);
                attention.setTextVi(R.drawable.share_addfriend_avatar, PetStringUtil.getString(R.string.pet_text_300));
                attention.setOnClickListener(clickListener);
            }
        } else {
            attention.setVisibility(View.GONE);
        }
    }

    /**
     * Each callback receives the clicked view, and the shared listener calls at most one of them
     * per click.
     */
    public interface OnMomentPostTitleViewListener {
        void onClickAttention(View view);
        void onClickSpecialAttention(View view);
        void onClickPet(View view);
        void onClickPostTitle(View view);
    }

}
