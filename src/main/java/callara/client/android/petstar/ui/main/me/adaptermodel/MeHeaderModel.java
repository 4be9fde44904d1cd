/*
 * Fills the header row of a user-centre list from a UserCenterBean: avatar, nickname with a sex
 * icon, level, uid, four formatted balances and the cart, order and unread-message badges. The
 * walk label depends on the cached walking state of the logged-in account, and every bind
 * reapplies skin colours to the text views and the two margin views. The nested holder looks up
 * all views once in bindView, which Epoxy runs before bind. It also routes each clickable area to
 * one of the abstract callbacks that a subclass implements. A guide tip is tracked per account in
 * preferences; the first tap on it plays a chained button animation, and the model forwards those
 * calls to its current holder.
 */
package callara.client.android.petstar.ui.main.me.adaptermodel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.WalkBean;
import callara.client.android.library.http.bean.UserCenterBean;
import callara.client.android.library.store.local.sharepre.GuideTipPreferencesStore;
import callara.client.android.library.utils.LanguageUtil;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.anim.CircleShadowView;
import callara.client.android.petstar.ui.anim.MeGuideAnimationUtils;
import callara.client.android.petstar.ui.guide.GuideTipUtil;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.petstar.ui.walk.WalkPetManager;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.publicview.LevelView;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.BadgeUtils;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.utils.ScreenUtils;

/**
 * Abstract Epoxy model; a concrete subclass supplies every onClick callback and the bean to
 * display.
 */
public abstract class MeHeaderModel extends YCEpoxyModelWithHolder<MeHeaderModel.MeHeaderHolder> {
    /**
     * Source of all user-specific fields in bind; when it is null, bind skips those fields, so the
     * avatar, nickname, uid, balances and cart/order badges keep whatever the view already showed.
     */
    private UserCenterBean mUserCenterBean;

    public MeHeaderModel(UserCenterBean userCenterBean) {
        this.mUserCenterBean = userCenterBean;
    }

    /**
     * Only replaces the stored bean; nothing is redrawn until Epoxy binds this model again.
     */
    public void setmUserCenterBean(UserCenterBean userCenterBean) {
        this.mUserCenterBean = userCenterBean;
    }

    @Override
    protected MeHeaderHolder createNewHolder() {
        return new MeHeaderHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.me_header_item;
    }

    @Override
    public void bind(MeHeaderHolder holder) {
        super.bind(holder);
        // Walking state is read from the walk manager's cache for the current login account, not
        // from mUserCenterBean, so it is refreshed on every bind even without a new bean.
        Account account = AccountManager.getInstance().getLoginAccount();
        WalkBean bean = WalkPetManager.getInstance().getWalkingCacheBean(account);
        // The "walking" text appears only when a cached bean exists, has a non-null pets value and
        // is not stopped; every other case, including no cache at all, falls back to the plain
        // walk text.
        if (bean != null && bean.pets != null && !bean.isStop()) {
            holder.mWalkPetTextView.setText(PetStringUtil.getString(R.string.walking_pet));
        } else {
            holder.mWalkPetTextView.setText(PetStringUtil.getString(R.string.walk_pet));
        }
        // Everything inside this block reads mUserCenterBean.user, so a non-null bean is taken to
        // carry a user.
        if (mUserCenterBean != null) {
            // The avatar view gets the big icon URI plus the three user flags as they are and
            // decides how to draw them itself.
            holder.mIconImageView.setImageURI(mUserCenterBean.user.getBigIconUri(), mUserCenterBean.user.isAuthFlag(), mUserCenterBean.user.isAuthFlagSpecial(), mUserCenterBean.user.isRedskin());
            holder.mNicknameSexTextView.setText(mUserCenterBean.user.nickName);
            // The nickname's right drawable is the boy icon when isBoy() is true; any other value
            // gives the girl icon.
            ViewUtils.setRightDrawable(holder.mNicknameSexTextView, mUserCenterBean.user.isBoy() ? R.drawable.icon_space_boy : R.drawable.icon_space_girl);
            holder.mLevelTextView.setLevel(mUserCenterBean.user.level);
            holder.mUidTextView.setText(String.valueOf(mUserCenterBean.user.uid));
            // Diamond, coin, coupon and gift counts all go through the same
            // LanguageUtil.getUnitString2 formatter, so they display in the same unit style.
            holder.mDiamondTextView.setText(LanguageUtil.getUnitString2(mUserCenterBean.diamond));
            holder.mGoldTextView.setText(LanguageUtil.getUnitString2(mUserCenterBean.coin));
            holder.mCouponTextView.setText(LanguageUtil.getUnitString2(mUserCenterBean.couponCount));
            holder.mGiftTextView.setText(LanguageUtil.getUnitString2(mUserCenterBean.giftCount));
            // Cart and order badges use the same two trailing zero arguments as the unread-message
            // badge below.
            BadgeUtils.setCount(holder.mShopCartCountView, mUserCenterBean.shoppingCartCount, 0, 0);
            BadgeUtils.setCount(holder.mShopOrderCountView, mUserCenterBean.orderCount, 0, 0);
        }
        // Runs whether or not a bean is set. The view's context is cast to MainActivity, so this
        // header must be inflated with a MainActivity context or the cast throws
        // ClassCastException.
        BadgeUtils.setCount(holder.mUnReadMessageCountView, ((MainActivity) holder.mUnReadMessageCountView.getContext()).getUnReadMessageCount(), 0, 0);
        // Each skin colour is looked up by its name with the matching resource colour as fallback.
        // Because this runs on every bind, a skin change shows once the row is bound again.
        holder.mNicknameSexTextView.setTextColor(SkinManager.getInstance().getColor("skin_main", R.color.skin_main));
        holder.mUidTextView.setTextColor(SkinManager.getInstance().getColor("skin_my_999999", R.color.skin_my_999999));
        holder.mPet.setTextColor(SkinManager.getInstance().getColor("skin_my_999999", R.color.skin_my_999999));
        holder.mMallMore.setTextColor(SkinManager.getInstance().getColor("skin_my_999999", R.color.skin_my_999999));
        holder.mGoldTv.setTextColor(SkinManager.getInstance().getColor("skin_my_666666", R.color.skin_my_666666));
        holder.mGifeTv.setTextColor(SkinManager.getInstance().getColor("skin_my_666666", R.color.skin_my_666666));
        holder.mMessage.setTextColor(SkinManager.getInstance().getColor("skin_my_666666", R.color.skin_my_666666));
        holder.mSign.setTextColor(SkinManager.getInstance().getColor("skin_my_666666", R.color.skin_my_666666));
        holder.mWalkPetTextView.setTextColor(SkinManager.getInstance().getColor("skin_my_666666", R.color.skin_my_666666));
        holder.mCouponTv.setTextColor(SkinManager.getInstance().getColor("skin_my_666666", R.color.skin_my_666666));
        holder.mShopOrderTv.setTextColor(SkinManager.getInstance().getColor("skin_my_666666", R.color.skin_my_666666));
        holder.mDiamod.setTextColor(SkinManager.getInstance().getColor("skin_my_666666", R.color.skin_my_666666));
        holder.mPetLayout.setTextColor(SkinManager.getInstance().getColor("skin_my_666666", R.color.skin_my_666666));
        holder.mShoppingCart.setTextColor(SkinManager.getInstance().getColor("skin_my_666666", R.color.skin_my_666666));
        holder.mFriendLayout.setTextColor(SkinManager.getInstance().getColor("skin_my_666666", R.color.skin_my_666666));
        holder.mCommunityTv.setTextColor(SkinManager.getInstance().getColor("skin_my_666666", R.color.skin_my_666666));
        holder.mFavorites.setTextColor(SkinManager.getInstance().getColor("skin_my_666666", R.color.skin_my_666666));
        holder.mAfterSale.setTextColor(SkinManager.getInstance().getColor("skin_my_666666", R.color.skin_my_666666));
        holder.mDelivery.setTextColor(SkinManager.getInstance().getColor("skin_my_666666", R.color.skin_my_666666));
        // The four balance values share one colour key, separate from the grey keys used for their
        // captions above.
        holder.mGiftTextView.setTextColor(SkinManager.getInstance().getColor("skin_share_detail_review_user_name", R.color.skin_share_detail_review_user_name));
        holder.mGoldTextView.setTextColor(SkinManager.getInstance().getColor("skin_share_detail_review_user_name", R.color.skin_share_detail_review_user_name));
        holder.mCouponTextView.setTextColor(SkinManager.getInstance().getColor("skin_share_detail_review_user_name", R.color.skin_share_detail_review_user_name));
        holder.mDiamondTextView.setTextColor(SkinManager.getInstance().getColor("skin_share_detail_review_user_name", R.color.skin_share_detail_review_user_name));
        holder.mDailyManage.setTextColor(SkinManager.getInstance().getColor("skin_share_detail_review_user_name", R.color.skin_share_detail_review_user_name));
        holder.mMallTitle.setTextColor(SkinManager.getInstance().getColor("skin_share_detail_review_user_name", R.color.skin_share_detail_review_user_name));

        // Both divider views take the skin background colour so the gaps match the page
        // background.
        holder.mFirstMarginView.setBackgroundColor(SkinManager.getInstance().getColor("skin_bg", R.color.skin_bg));
        holder.mSecondMarginView.setBackgroundColor(SkinManager.getInstance().getColor("skin_bg", R.color.skin_bg));
    }

    /**
     * Forwards to the bound holder; with no holder attached (before binding or after unbinding)
     * the call does nothing.
     */
    public void initTip (){
        if (getHolder() != null) {
            getHolder().initTip();
        }
    }

    /**
     * Same holder guard as initTip; the holder decides whether the tap still starts the animation.
     */
    public void onClickGuideTipBgView() {
        if (getHolder() != null) {
            getHolder().onClickGuideTipBgView();
        }
    }

    /**
     * Each abstract callback is invoked from a click listener set in the holder's bindView; the
     * mapping of layout areas to callbacks is listed there.
     */
    public abstract void onClickAccount();

    public abstract void onClickSign();

    public abstract void onClickWalk();

    public abstract void onClickMessage();

    public abstract void onClickDiamond();

    public abstract void onClickGold();

    public abstract void onClickCoupon();

    public abstract void onClickGift();

    public abstract void onClickPet();

    public abstract void onClickFriend();

    public abstract void onClickCommunity();

    public abstract void onClickFavorites();

    public abstract void onClickShoppingCart();

    public abstract void onClickShopOrder();

    public abstract void onClickShopAfterSale();

    public abstract void onClickDeliveryAddress();

    public abstract void onClickMallMore();

    /**
     * Inner (non-static) class, so its listeners can call the enclosing model's abstract callbacks
     * directly.
     */
    class MeHeaderHolder extends YCEpoxyHolder {
        private TextView mWalkPetTextView;//遛宠
        private UserAvatarView mIconImageView;
        private TextView mNicknameSexTextView;
        private LevelView mLevelTextView;
        private TextView mUidTextView;
        private TextView mDiamondTextView;//钻石
        private TextView mGoldTextView;//宠物币
        private TextView mCouponTextView;//优惠券
        private TextView mGiftTextView;

        /**
         * Guide overlay image: shown by initTip and hidden on the first tap through
         * onClickGuideTipBgView.
         */
        private ImageView mGuideIv;
        private TextView mUnReadMessageCountView;
        private TextView mShopCartCountView;
        private TextView mShopOrderCountView;
        /**
         * These caption views are looked up only so bind can recolour them for the skin.
         */
        private TextView mDiamod;
        private TextView mCouponTv;
        private TextView mGifeTv;
        private TextView mGoldTv;
        private TextView mPetLayout;
        private TextView mFriendLayout;
        private TextView mPet;
        private TextView mSign;
        private TextView mMessage;
        private TextView mMallMore;
        private TextView mShoppingCart;
        private TextView mFavorites;
        private TextView mAfterSale;
        private TextView mDelivery;
        private TextView mCommunityTv;
        private TextView mDailyManage;
        private TextView mMallTitle;
        private TextView mShopOrderTv;
        private View mFirstMarginView;
        private View mSecondMarginView;

        /**
         * Three sets of button, shadow and circle views, animated in the order sign, walk, message
         * by playAnimation.
         */
        private ImageView mSignButton;
        private ImageView mSignButtonShadow;
        private CircleShadowView mSignCircle;
        private ImageView mWalkButton;
        private ImageView mWalkButtonShadow;
        private CircleShadowView mWalkCircle;
        private ImageView mMessageButton;
        private ImageView mMessageButtonShadow;
        private CircleShadowView mMessageCircle;

        /**
         * Animation currently running. Each play call replaces it and the last step of the chain
         * sets it back to null.
         */
        private MeGuideAnimationUtils mAnimationUtils;

        /**
         * Works once per login account. The overlay is hidden and the "shown" flag saved before
         * the animation starts, so a second tap finds the flag set and does nothing.
         */
        private void onClickGuideTipBgView() {
            if (!GuideTipPreferencesStore.hasShowedTipMeAnmition(AccountManager.getInstance().getLoginAccount())) {
                mGuideIv.setVisibility(View.GONE);
                GuideTipPreferencesStore.saveHasShowedTipMeAnmition(AccountManager.getInstance().getLoginAccount(), true);
                playAnimation();
            }
        }

        /**
         * Only shows the overlay and its animator. The flag is not saved here, so the tip keeps
         * returning on each call until the user taps it.
         */
        private void initTip() {
            if (!GuideTipPreferencesStore.hasShowedTipMeAnmition(AccountManager.getInstance().getLoginAccount())) {
                mGuideIv.setVisibility(View.VISIBLE);
                GuideTipUtil.showAnimator(mGuideIv);
            }
        }

        /**
         * Builds a new MeGuideAnimationUtils for one button set and starts it; the listener it
         * receives is how the next step of the chain gets triggered.
         */
        private void play(ImageView button, ImageView buttonShadow, CircleShadowView circle,
                          AnimatorListenerAdapter animatorListener) {

            mAnimationUtils = new MeGuideAnimationUtils(button, buttonShadow, circle, animatorListener);
            mAnimationUtils.start();
        }

        /**
         * The steps run strictly one after another: walk starts only in sign's onAnimationEnd, and
         * message only in walk's. The chain has no cancel path, so every step runs to its end once
         * started.
         */
        private void playAnimation() {

            play(mSignButton, mSignButtonShadow, mSignCircle, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    play(mWalkButton, mWalkButtonShadow, mWalkCircle, new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            play(mMessageButton, mMessageButtonShadow, mMessageCircle, new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    // When the message animation, the last one, ends, the
                                    // reference is dropped so no finished animation is kept.
                                    if (mAnimationUtils != null) {
                                        mAnimationUtils = null;
                                    }
                                }
                            });
                        }
                    });
                }
            });
        }

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            mWalkPetTextView = (TextView) itemView.findViewById(R.id.walk_text);
            RelativeLayout accountInfoLayout = (RelativeLayout) itemView.findViewById(R.id.account_info_layout);
            mIconImageView = (UserAvatarView) itemView.findViewById(R.id.icon);
            mNicknameSexTextView = (TextView) itemView.findViewById(R.id.nickname);

            // Limits the nickname width to the screen width minus 175dp, leaving room for the
            // other views on the row; if dp2px gives 525 for 175dp on a 1080px-wide screen, the
            // cap is 555px.
            mNicknameSexTextView.setMaxWidth(ScreenUtils.getScreenWidth(itemView.getContext()) - ScreenUtils.dp2px(itemView.getContext(), 175));

            mLevelTextView = (LevelView) itemView.findViewById(R.id.level);
            mUidTextView = (TextView) itemView.findViewById(R.id.uid);
            mDiamondTextView = (TextView) itemView.findViewById(R.id.diamond);
            mGoldTextView = (TextView) itemView.findViewById(R.id.gold);
            mCouponTextView = (TextView) itemView.findViewById(R.id.coupon);
            mGiftTextView = (TextView) itemView.findViewById(R.id.gift);
            mSignButton = (ImageView) itemView.findViewById(R.id.sign_button);
            mSignButtonShadow = (ImageView) itemView.findViewById(R.id.sign_button_shadow);
            mSignCircle = (CircleShadowView) itemView.findViewById(R.id.sign_circle);

            // Each of the three circles gets its own five-entry colour array before any animation
            // uses it.
            mSignCircle.setColor(new int[]{0XFF5788FF, 0XFF6C9AFF, 0XFF7AA6FF, 0XFF8EB8FF, 0XFF9CC4FF,});
            mWalkButton = (ImageView) itemView.findViewById(R.id.walk_button);
            mWalkButtonShadow = (ImageView) itemView.findViewById(R.id.walk_button_shadow);
            mWalkCircle = (CircleShadowView) itemView.findViewById(R.id.walk_circle);
            mWalkCircle.setColor(new int[]{0XFFFE6F50, 0XFFFE8369, 0XFFFE947D, 0XFFFEA491, 0XFFFFC390,});
            mMessageButton = (ImageView) itemView.findViewById(R.id.message_button);
            mMessageButtonShadow = (ImageView) itemView.findViewById(R.id.message_button_shadow);
            mMessageCircle = (CircleShadowView) itemView.findViewById(R.id.message_circle);
            mMessageCircle.setColor(new int[]{0XFFFF5770, 0XFFFF6F84, 0XFFFF8295, 0XFFFF97A6, 0XFFFF9FAD,});

            mUnReadMessageCountView = (TextView) itemView.findViewById(R.id.message_count);
            mShopCartCountView = (TextView) itemView.findViewById(R.id.shop_cart_count);
            mShopOrderCountView = (TextView) itemView.findViewById(R.id.shop_order_count);
            mGuideIv = (ImageView) itemView.findViewById(R.id.new_guide_iv);

            mPet = (TextView) itemView.findViewById(R.id.tv_pet_id);
            mGoldTv = (TextView) itemView.findViewById(R.id.gold_tv);
            mMallMore = (TextView) itemView.findViewById(R.id.mall_more);
            mMessage = (TextView) itemView.findViewById(R.id.message_text);
            mSign = (TextView) itemView.findViewById(R.id.sign_text);
            // pets_layout is cast to TextView here for skin colouring and looked up again below to
            // attach the pet click listener; both refer to the same view.
            mPetLayout = (TextView) itemView.findViewById(R.id.pets_layout);
            mShoppingCart = (TextView) itemView.findViewById(R.id.shopping_cart);
            mFriendLayout = (TextView) itemView.findViewById(R.id.friend_layout);
            mFavorites = (TextView) itemView.findViewById(R.id.favorites_layout);
            mAfterSale = (TextView) itemView.findViewById(R.id.after_sales_layout);
            mDelivery = (TextView) itemView.findViewById(R.id.delivery_address_layout);
            mCommunityTv = (TextView) itemView.findViewById(R.id.community_layout);

            mGifeTv = (TextView) itemView.findViewById(R.id.gift_tv);
            mCouponTv = (TextView) itemView.findViewById(R.id.coupon_tv);
            mDiamod = (TextView) itemView.findViewById(R.id.diamond_tv);

            mDailyManage = (TextView) itemView.findViewById(R.id.daily_manage);
            mMallTitle = (TextView) itemView.findViewById(R.id.mall_title);
            mShopOrderTv = (TextView) itemView.findViewById(R.id.shop_order);
            mFirstMarginView = itemView.findViewById(R.id.first_margin_view);
            mSecondMarginView = itemView.findViewById(R.id.second_margin_view);

            // Every area below forwards its click, through OnNotFastClickListener's
            // onSafeClickNotFast, to exactly one abstract callback on the model.
            accountInfoLayout.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickAccount();
                }
            });

            itemView.findViewById(R.id.sign_layout).setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickSign();
                }
            });

            itemView.findViewById(R.id.walk_layout).setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickWalk();
                }
            });

            itemView.findViewById(R.id.message_layout).setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickMessage();
                }
            });

            itemView.findViewById(R.id.diamond_layout).setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickDiamond();
                }
            });

            itemView.findViewById(R.id.gold_layout).setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickGold();
                }
            });

            itemView.findViewById(R.id.coupon_layout).setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickCoupon();
                }
            });

            itemView.findViewById(R.id.gift_layout).setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickGift();
                }
            });

            // This attaches a listener to the same view that mPetLayout holds, using a fresh
            // lookup.
            itemView.findViewById(R.id.pets_layout).setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickPet();
                }
            });

            itemView.findViewById(R.id.friend_layout).setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickFriend();
                }
            });

            // Community uses the cached field instead of a new lookup; it is the same view found
            // from community_layout above.
            mCommunityTv.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickCommunity();
                }
            });

            itemView.findViewById(R.id.favorites_layout).setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickFavorites();
                }
            });

            // The cart tap target is shopping_cart_layout, a different id from the shopping_cart
            // text view coloured in bind.
            itemView.findViewById(R.id.shopping_cart_layout).setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickShoppingCart();
                }
            });

            itemView.findViewById(R.id.shop_order_layout).setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickShopOrder();
                }
            });

            // after_sales_layout and delivery_address_layout are both the text views cached above
            // and the click targets here.
            itemView.findViewById(R.id.after_sales_layout).setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickShopAfterSale();
                }
            });

            itemView.findViewById(R.id.delivery_address_layout).setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickDeliveryAddress();
                }
            });

            // The "more" callback is tied to the whole mall title layout. The mall_more text view
            // gets no listener of its own here, so taps on it reach this one only if it sits
            // inside that layout.
            itemView.findViewById(R.id.mall_title_layout).setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickMallMore();
                }
            });

        }
    }
}
