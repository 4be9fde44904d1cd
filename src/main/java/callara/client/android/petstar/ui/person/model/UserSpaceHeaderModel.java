/*
 * Builds the header row of a user's space page. A two-page ViewPager with a circle indicator sits
 * above the like, charm, attention and fans counters. The left page holds the avatar, name, sex,
 * level and city; the right page holds the auth line and the signature. HeaderHolder.bindView
 * inflates the pages and wires clicks once. bind then fills them from the UserInfoBean: first the
 * account fields from its user, then the signature, auth badge and counts. setDetailInfo only
 * swaps the bean, so the views show it at the next bind.
 */
package callara.client.android.petstar.ui.person.model;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.library.utils.LanguageUtil;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.person.me.EditSignActivity;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.publicview.LevelView;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.viewpagerindicator.CirclePageIndicator;
import callara.client.android.utils.ScreenUtils;

public class UserSpaceHeaderModel extends YCEpoxyModelWithHolder<UserSpaceHeaderModel.HeaderHolder> {
    public interface OnHeaderClickListener {
        void onClickCover();
        void onClickLike();
        void onClickCharm();
        void onClickAttention();
        void onClickFans();
    }
    /**
     * Fixed at construction and read only when a holder's views are set up; refreshUserInfoUI uses
     * the bean's own isMe instead.
     */
    private boolean mIsMe;
    /**
     * Receives cover and counter taps; it is read at click time, so setting it after binding still
     * takes effect.
     */
    private OnHeaderClickListener mListener;
    private UserInfoBean mUserInfoBean;
    /**
     * Attached to the page indicator each time the auth line is refreshed, and only when non-null.
     */
    private ViewPager.OnPageChangeListener mPageChangeListener;

    public UserSpaceHeaderModel(UserInfoBean userInfoBean, boolean isMe) {
        mUserInfoBean = userInfoBean;
        mIsMe = isMe;
    }

    public void setOnHeadPagerChangeListener(ViewPager.OnPageChangeListener listener) {
        mPageChangeListener = listener;
    }

    @Override
    protected HeaderHolder createNewHolder() {
        return new HeaderHolder();
    }

    /**
     * Only replaces the stored bean; the holder's views stay as they are until bind runs again.
     */
    public void setDetailInfo(UserInfoBean userInfoBean) {
        mUserInfoBean = userInfoBean;
    }

    public UserInfoBean getDetailInfo() {
        return mUserInfoBean;
    }

    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        mListener = listener;
    }

    /**
     * mUserInfoBean.user is read before any null check, so the bean must be non-null here. A null
     * user only skips the account fields, and the counts and signature still refresh.
     */
    @Override
    public void bind(HeaderHolder holder) {
        super.bind(holder);
        holder.refreshAccountBaseInfo(mUserInfoBean.user);
        holder.refreshUserInfoUI(mUserInfoBean);
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.recycler_head_item;
    }

    /**
     * Declared as an inner class so its views can read the enclosing model's mIsMe, mListener and
     * mPageChangeListener.
     */
    public class HeaderHolder extends YCEpoxyHolder {
        View headLeft;
        View headRight;
        ViewPager viewPager;
        CirclePageIndicator mCirclePageIndicator;

        /*user info*/
        UserAvatarView icon;
        LevelView level;
        TextView name;
        ImageView sex;
        TextView dress;

        /*user info*/
        TextView sign;
        TextView auth;
        TextView like;
        TextView charm;
        TextView attention;
        TextView fans;

        View likeLayout;
        View attentionLayout;
        View charmLayout;
        View fansLayout;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            viewPager = itemView.findViewById(R.id.view_pager);
            mCirclePageIndicator = itemView.findViewById(R.id.indicator);
            // Both pages are inflated without a parent because the pager adapter adds them to its
            // container itself; their root layout attributes are therefore not resolved against a
            // parent.
            headLeft = LayoutInflater.from(itemView.getContext()).inflate(R.layout.user_head_layout_left, null);
            headRight = LayoutInflater.from(itemView.getContext()).inflate(R.layout.user_head_layout_right, null);

            likeLayout = itemView.findViewById(R.id.like_layout);
            charmLayout = itemView.findViewById(R.id.charm_layout);
            attentionLayout = itemView.findViewById(R.id.attention_layout);
            fansLayout = itemView.findViewById(R.id.fans_layout);

            like = itemView.findViewById(R.id.like);
            charm = itemView.findViewById(R.id.charm);
            attention = itemView.findViewById(R.id.attention);
            fans = itemView.findViewById(R.id.fans);

            sex = headLeft.findViewById(R.id.sex);
            icon = headLeft.findViewById(R.id.icon);
            level = headLeft.findViewById(R.id.level);
            name = headLeft.findViewById(R.id.name);

            dress = headLeft.findViewById(R.id.dress);

            auth = headRight.findViewById(R.id.authentication);
            sign = headRight.findViewById(R.id.sign);
            // For the viewer's own profile, tapping the signature opens the editor. The context is
            // cast to Activity, so the item must sit in an Activity context.
            if (mIsMe) {
                sign.setOnClickListener(new OnNotFastClickListener() {
                    @Override
                    public void onSafeClickNotFast(View v) {
                        EditSignActivity.launch((android.app.Activity) itemView.getContext());
                    }
                });
            }
            // The adapter always reports two pages and hands back the same preinflated views.
            // destroyItem removes the view from the container so that instantiateItem can add it
            // again later, since a view that still has a parent cannot be added.
            viewPager.setAdapter(new PagerAdapter() {
                @Override
                public int getCount() {
                    return 2;
                }

                @Override
                public boolean isViewFromObject(View view, Object o) {
                    return view.equals(o);
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    super.destroyItem(container, position, object);
                    container.removeView((View)object);
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    View view = null;
                    if(position == 0) {
                        view = headLeft;
                    } else {
                        view = headRight;
                    }
                    container.addView(view);
                    return view;
                }
            });
            // The indicator count of 2 matches the adapter's fixed page count.
            mCirclePageIndicator.setViewPager(viewPager);
            mCirclePageIndicator.setCount(2);

            // One listener serves all five views and dispatches by the clicked view's id; an id
            // not in the switch, or a missing mListener, makes the tap do nothing.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        switch (view.getId()) {
                            case R.id.head_left:
                                mListener.onClickCover();
                                break;
                            case R.id.like_layout:
                                mListener.onClickLike();
                                break;
                            case R.id.charm_layout:
                                mListener.onClickCharm();
                                break;
                            case R.id.attention_layout:
                                mListener.onClickAttention();
                                break;
                            case R.id.fans_layout:
                                mListener.onClickFans();;
                        }
                    }
                }
            };

            headLeft.setOnClickListener(clickListener);
            likeLayout.setOnClickListener(clickListener);
            attentionLayout.setOnClickListener(clickListener);
            charmLayout.setOnClickListener(clickListener);
            fansLayout.setOnClickListener(clickListener);
        }

        /**
         * A null user returns early and leaves whatever the views showed before. The avatar tap
         * opens the image viewer with the user's icon URL passed through getWebPPicUrl, using the
         * captured final user.
         */
        private void refreshAccountBaseInfo(final UserBean user) {
            if (user == null) {
                return;
            }

            icon.setImageURI(user.getBigIconUri(), user.isAuthFlag(), user.isAuthFlagSpecial(), user.isRedskin());
            name.setText(user.getDisplayName());
            sex.setImageResource(user.isBoy() ? R.drawable.icon_space_boy : R.drawable.icon_space_girl);
            sex.setVisibility(View.VISIBLE);
            level.setLevel(user.level);
            dress.setText(user.cityName);
            icon.setOnClickListener(new OnNotFastCommonClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    ShowImagesActivity.launch((android.app.Activity) icon.getContext(), ImageDisplayer.getWebPPicUrl(user.getIcon()));
                }
            });
        }

        /**
         * A null bean returns early, so the signature, auth line and counts keep their earlier
         * values.
         */
        private void refreshUserInfoUI(UserInfoBean userInfoBean) {
            if (userInfoBean == null)
                return;

            boolean isMe = userInfoBean.isMe();
            String signText = userInfoBean.user == null ? null : userInfoBean.user.signText;
            // An empty or missing signature falls back to a prompt string: one for the viewer's
            // own profile and another for other users.
            String s = TextUtils.isEmpty(signText) ? (isMe ? PetStringUtil.getString(R.string.pet_text_347) : PetStringUtil.getString(R.string.pet_text_415)) : signText;
            if (isMe && TextUtils.isEmpty(signText)) {
                // A second editor click is set only when the bean says isMe and the signature is
                // empty; an existing listener set in bindView is replaced by an equivalent one.
                sign.setOnClickListener(new OnNotFastClickListener() {
                    @Override
                    public void onSafeClickNotFast(View v) {
                        EditSignActivity.launch((android.app.Activity) sign.getContext());
                    }
                });
            }
            sign.setText(s);

            // Passes the model's field rather than the parameter; from bind both refer to the same
            // bean.
            addVipFlagToAuth(mUserInfoBean);
            // Each counter is formatted through getUnitString rather than printed as a raw number.
            attention.setText(LanguageUtil.getUnitString(userInfoBean.attNum));
            fans.setText(LanguageUtil.getUnitString(userInfoBean.fansNum));
            like.setText(LanguageUtil.getUnitString(userInfoBean.likeNum));
            charm.setText(LanguageUtil.getUnitString(userInfoBean.charmValue));
        }

        /**
         * Prefixes the auth text with a "[vip]" placeholder that an ImageSpan covers, so the badge
         * icon is drawn instead of those five characters. Red-skin users get a different icon.
         */
        private void addVipFlagToAuth(UserInfoBean userInfoBean) {
            String auth = TextUtils.isEmpty(userInfoBean.authExplain) ? "" : userInfoBean.authExplain;
            SpannableString sp = new SpannableString("[vip]" + auth);
            final Drawable drawable;
            if (userInfoBean.user != null && userInfoBean.user.isRedskin()) {
                drawable = ContextCompat.getDrawable(BaseApplication.app, R.drawable.user_redskin_icon_big);
            } else {
                drawable = ContextCompat.getDrawable(BaseApplication.app, R.drawable.user_info_vip_icon);
            }
            // The icon is scaled to three quarters of its intrinsic size: a 40 by 20 drawable gets
            // bounds of 30 by 15.
            int width = (int) (drawable.getIntrinsicWidth() * 0.75f);
            int height = (int) (drawable.getIntrinsicHeight() * 0.75f);
            drawable.setBounds(0, 0, width, height);
            ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM) {
                @Override
                public void draw(Canvas canvas, CharSequence text,
                                 int start, int end, float x,
                                 int top, int y, int bottom, Paint paint) {
                    canvas.save();
                    // The icon is drawn at a fixed 1.75dp from the canvas top, not at the top or
                    // baseline passed in, so its height does not follow the line's metrics.
                    canvas.translate(x, ScreenUtils.dp2px(viewPager.getContext(), 1.75f));
                    drawable.draw(canvas);
                    canvas.restore();
                }
            };
            sp.setSpan(span, 0, "[vip]".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.auth.setText(sp);
            // INVISIBLE rather than GONE keeps the auth line's space on the page when there is no
            // explanation, and the badge is then hidden along with it.
            this.auth.setVisibility(TextUtils.isEmpty(auth) ? View.INVISIBLE : View.VISIBLE);

            // A null listener leaves any listener attached earlier on the indicator in place.
            if (mPageChangeListener != null) {
                mCirclePageIndicator.setOnPageChangeListener(mPageChangeListener);
            }
        }
    }



}
