/*
 * Shows a square avatar image with a badge in its corner whose drawable depends on a professional
 * type and three flags. setRightBottomIcon stores these values and picks the badge. onMeasure
 * resizes the badge to 30 percent of the view width and runs that choice again, because the flag
 * badges come in small, middle and big variants chosen by measured width. Before the first measure
 * the width is 0, so those badges start as the small variant.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;

import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;

import dravidor.client.android.R;

public class UserAvatarView extends FrameLayout {

    private FrescoImageView mAvatarView;
    private ImageView mVipIconView;
    /**
     * Kept so that onMeasure can apply the badge again with the current measured width.
     */
    private boolean isAuthFlagSpecial;
    private int professionalType;
    private boolean isRedskin;
    private boolean isAuthFlag;
    private Context mContext;
    
    /**
     * Static width thresholds computed from 40 and 56 dp with the context of the first view built,
     * then shared by all instances.
     */
    private static int sWidthMid;
    private static int sWidthMax;

    public UserAvatarView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public UserAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public UserAvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        // In the layout editor nothing is inflated and the child fields stay null; onMeasure skips
        // its badge work there too.
        if (!isInEditMode()) {
            if(sWidthMid == 0) {
                sWidthMid = ScreenUtils.dp2px(mContext, 40f);
            }
            if(sWidthMax == 0) {
                sWidthMax = ScreenUtils.dp2px(mContext, 56f);
            }
            
            LayoutInflater.from(getContext()).inflate(R.layout.view_user_avatar, this);

            mAvatarView = (FrescoImageView) findViewById(R.id.avatar);
            mVipIconView = (ImageView) findViewById(R.id.vip_icon);
            mAvatarView.setAspectRatio(1.0f);
        }
    }

    /**
     * Rebuilds the avatar hierarchy with focus-crop scaling, the default person drawable, the
     * click overlay drawable and circular rounding.
     */
    public void setPressedStateOverlay() {
        mAvatarView.setDraweeHierarchy(ScalingUtils.ScaleType.FOCUS_CROP, R.drawable.default_persion_small, ScalingUtils.ScaleType.FOCUS_CROP, R.drawable.default_persion_small, ScalingUtils.ScaleType.FOCUS_CROP, R.drawable.circle_clickoverlay, RoundingParams.asCircle());
    }

    /**
     * Overloads without professionalType pass 0, which matches neither professional branch.
     */
    public void setImageURI(Uri uri, boolean isAuthFlag, boolean isAuthFlagSpecial, boolean isRedskin) {
        setImageURI(uri, isAuthFlag, isAuthFlagSpecial, isRedskin, 0);
    }

    public void setImageURI(Uri uri, boolean isAuthFlag, boolean isAuthFlagSpecial, boolean isRedskin, int professionalType) {
        mAvatarView.setImageURI(uri);
        setRightBottomIcon(isAuthFlag, isAuthFlagSpecial, isRedskin, professionalType);
    }

    public void setRightBottomIcon(boolean isAuthFlag, boolean isAuthFlagSpecial, boolean isRedskin) {
        setRightBottomIcon(isAuthFlag, isAuthFlagSpecial, isRedskin, 0);
    }

    /**
     * Order of precedence: professionalType 1, then 2, then special auth, then auth, then redskin;
     * otherwise the badge is hidden. Professional badges are drawn as a background with the image
     * cleared, while the others clear the background and set the image, so switching between them
     * leaves no old drawable behind.
     */
    public void setRightBottomIcon(boolean isAuthFlag, boolean isAuthFlagSpecial, boolean isRedskin, int professionalType) {
        this.isAuthFlag = isAuthFlag;
        this.isAuthFlagSpecial = isAuthFlagSpecial;
        this.professionalType = professionalType;
        this.isRedskin = isRedskin;
        if (professionalType == 1) {
            mVipIconView.setVisibility(VISIBLE);
            mVipIconView.setImageDrawable(null);
            mVipIconView.setBackgroundResource(R.drawable.professional_doyen_icon);
        } else if (professionalType == 2) {
            mVipIconView.setVisibility(VISIBLE);
            mVipIconView.setImageDrawable(null);
            mVipIconView.setBackgroundResource(R.drawable.professional_exper_icon);
        } else if (isAuthFlagSpecial) {
            mVipIconView.setBackgroundResource(0);
            mVipIconView.setImageResource(R.drawable.expert_vip_icon);
            mVipIconView.setVisibility(VISIBLE);
        } else if (isAuthFlag) {
            mVipIconView.setBackgroundResource(0);
            // A width below sWidthMid gives small and one above sWidthMax gives big; the range
            // between them, both ends included, gives middle.
            if (getMeasuredWidth() < sWidthMid) {
                mVipIconView.setImageResource(R.drawable.user_vip_icon_small);
            } else if(getMeasuredWidth() > sWidthMax) {
                mVipIconView.setImageResource(R.drawable.user_vip_icon_big);
            } else {                        
                mVipIconView.setImageResource(R.drawable.user_vip_icon_middle);
            }
            mVipIconView.setVisibility(VISIBLE);
        } else if(isRedskin){
            mVipIconView.setBackgroundResource(0);
            if (getMeasuredWidth() < sWidthMid) {
                mVipIconView.setImageResource(R.drawable.user_redskin_icon_small);
            } else if(getMeasuredWidth() > sWidthMax) {
                mVipIconView.setImageResource(R.drawable.user_redskin_icon_big);
            } else {                        
                mVipIconView.setImageResource(R.drawable.user_redskin_icon_middle);
            }
            mVipIconView.setVisibility(VISIBLE);
        } else {
            mVipIconView.setVisibility(GONE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!isInEditMode()) {
            // Integer math truncates; for example, a 101 px width gives 303 / 10 = 30 px for the
            // badge's width and height.
            int vipWith = getMeasuredWidth() * 3 / 10;
            ViewGroup.LayoutParams params = mVipIconView.getLayoutParams();
            params.width = vipWith;
            params.height = vipWith;
            mVipIconView.setLayoutParams(params);
            // Applies the stored flags again now that the measured width is known, which chooses
            // the badge size variant.
            setRightBottomIcon(isAuthFlag, isAuthFlagSpecial, isRedskin, professionalType);
        }
    }

    /**
     * These two overloads load only the image and leave the badge as it was.
     */
    public void setImageURI(Uri uri, ImageRequest.RequestLevel requestLevel) {
        mAvatarView.setImageURIWithRequestLevel(uri, requestLevel);
    }

    public void setImageURI(Uri uri, BaseControllerListener<ImageInfo> controllerListener) {
        mAvatarView.setImageURIWithControllerListener(uri, controllerListener);
    }
}
