/*
 * Shows one share item inside a RelativeLayout: an image thumbnail, and for video shares also a
 * player, a progress spinner, a play button and a volume toggle, plus a heart animation for likes.
 * setupShareBean binds the item, loadContentImage chooses which image URIs to load, and
 * initViewAndListener switches the widgets between image mode and video mode. playVideo builds or
 * resets the player and registers a callback that swaps the thumbnail, the spinner and the play
 * button as playback starts, pauses, stops or fails. The static isMute flag is shared by every
 * instance, so the volume choice carries over from one item to the next. Taps are sent to an
 * OnShareViewListener, with a single tap as a content click and a double tap as a like.
 */
package callara.client.android.uilibrary.publicview;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.request.ImageRequest;

import callara.client.android.library.BaseActivity;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.petstar.ui.LoadProgressBarDrawable;
import callara.client.android.petstar.ui.main.MainUtils;
import callara.client.android.petstar.ui.video.PausePlayVideoView;
import callara.client.android.support.DeviceYearUtils;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;
import callara.client.android.video.player.AbsPlayer;
import callara.client.android.video.player.IJKMediaPlayerImpl;
import callara.client.android.video.player.IYCPlayer;
import callara.client.android.video.player.YCPlayListener;
import callara.client.android.video.player.model.VideoModel;

import dravidor.client.android.R;

public class ShareView extends RelativeLayout {

    private FrescoImageView mVideoThumbImageView;

    /**
     * The item currently bound, or null when nothing is bound; isVideoShare, the visibility
     * helpers and the tap callbacks all read it.
     */
    private ShareBean mShareBean;
    
    private PausePlayVideoView mVideoView;
    /**
     * Created on the first playVideo call and reused after that; each reuse stops and releases it
     * and clears its callbacks and model before a new model is set.
     */
    private IYCPlayer mVideoPlayer;
    private PetstarProgressBar mVideoProgressView;
    
    private View mPlayIconLayout;
    
    private View mPlayIconView;
    
    private View mVolumeLayout;
    private CheckBox mVolumeCheckView;
    /**
     * Static, so it is shared by all instances and kept across rebinds; it starts as true. The
     * checkbox shows the inverse, so checked means sound on.
     */
    private static boolean isMute = true;
    
    private ImageView mLikeIconView;

    /**
     * Each constructor runs initView, so the child fields are set once construction returns.
     */
    public ShareView(Context context) {
        super(context);

        initView();
    }

    public ShareView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }


    public ShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ShareView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_share_view, this);

        mVideoThumbImageView = (FrescoImageView) findViewById(R.id.thumb);
        LoadProgressBarDrawable progressBarDrawable = new LoadProgressBarDrawable();
        progressBarDrawable.setColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
        mVideoThumbImageView.setDraweeHierarchy(ScalingUtils.ScaleType.FIT_XY, R.color.eeeeee, R.drawable.default_pic_l, ScalingUtils.ScaleType.CENTER, R.drawable.default_pic_l, ScalingUtils.ScaleType.CENTER, progressBarDrawable, 300);
        
        mVideoView =  (PausePlayVideoView) findViewById(R.id.play_video_view);
        mVideoProgressView = (PetstarProgressBar) findViewById(R.id.circleProgressBar);
        mPlayIconLayout = findViewById(R.id.play_layout);
        mPlayIconView = findViewById(R.id.play);
        
        mVolumeLayout = findViewById(R.id.volumn_layout);
        mVolumeCheckView = (CheckBox) findViewById(R.id.volumn);
        // Attached here and again in initViewAndListener for video shares; the bind paths detach
        // it before calling setChecked, so syncing the box to isMute does not run the mute
        // callback.
        mVolumeCheckView.setOnCheckedChangeListener(mOnCheckedChangeListener);
        
        mLikeIconView = (ImageView) findViewById(R.id.like_icon);
    }
    
    /**
     * Binding null stops playback, clears the image and the listeners, and hides the play and
     * volume controls. Rebinding an item with the same id keeps the current state and playback,
     * and only upgrades to the full image when isFullView is true. A different item stops the old
     * video first, then loads its images and rewires the widgets.
     */
    public void setupShareBean(ShareBean shareBean, boolean isFullView) {
        if (shareBean == null) {
            stopPlayVideo();
            mVideoThumbImageView.setImageURI(Uri.EMPTY);
            mVideoThumbImageView.setOnClickListener(null);
            mPlayIconLayout.setVisibility(GONE);
            mPlayIconLayout.setOnClickListener(null);
            mVolumeLayout.setVisibility(GONE);
            mVolumeCheckView.setOnCheckedChangeListener(null);
            // Keeps the box in step with the shared flag while the listener is detached; it stays
            // detached until a later video bind attaches it again.
            mVolumeCheckView.setChecked(isMute ? false : true);
            mShareBean = null;
            return;
        }
        // Example: binding item 7 as a thumbnail and then again with isFullView true reloads only
        // the image and leaves any running video alone.
        if (mShareBean != null && mShareBean.id == shareBean.id) {
            if (isFullView) {
                loadContentImage(true);
            }
            return;
        }
        stopPlayVideo();
        mShareBean = shareBean;
        loadContentImage(isFullView);
        initViewAndListener();
    }
    
    public void playVideo() {
        playVideo(isMute);
    }
    
    /**
     * Does nothing for image shares or when a video is already playing. Otherwise it stores the
     * mute choice in the shared static flag, syncs the checkbox, prepares the player and starts
     * playback through mVideoView. The context must be a BaseActivity, or the casts throw
     * ClassCastException.
     */
    private void playVideo(boolean isMute) {
        if (!isVideoShare()) {
            return;
        }
        if (isVideoPlaying()) {
            return;
        }
        this.isMute = isMute;
        // If the listener is attached, this also runs the mute callback, which writes the same
        // flag back and applies it to the video view.
        mVolumeCheckView.setChecked(!isMute);
        if (mVideoPlayer == null) {
            mVideoPlayer = new IJKMediaPlayerImpl((BaseActivity)getContext());
        } else {
            // Releasing the old player and clearing its callbacks and model first stops callbacks
            // for the previous item from changing this view's widgets.
            mVideoPlayer.stopAndRelease();
            mVideoPlayer.clearYCPlayCallback();
            mVideoPlayer.setVideoModel(null);
        }
        mVideoPlayer.addYCPlayCallback(new YCPlayListener() {

            // Hides the thumbnail only 200 ms after playback starts. Every pause, stop, completion
            // and error path removes it first, so a stop within those 200 ms leaves the thumbnail
            // and play button showing rather than hiding them afterwards.
            private Runnable mStartPlayRunnable = new Runnable() {
                
                @Override
                public void run() {
                    setProgressVisibility(View.GONE);
                    setPlayButtonVisibility(View.GONE);
                    setThumbViewVisibility(View.GONE);
                }
            };
            
            @Override
            public void onVideoModelError(AbsPlayer player) {
                removeCallbacks(mStartPlayRunnable);
                playVideoError();
            }

            @Override
            public void onStartPrepare(AbsPlayer player) {
                setProgressVisibility(View.VISIBLE);
                setPlayButtonVisibility(View.GONE);
                setThumbViewVisibility(View.VISIBLE);
            }

            @Override
            public void onPrepared(AbsPlayer player) {
               
            }

            @Override
            public void onPrepareError(AbsPlayer player, Exception ex) {
                removeCallbacks(mStartPlayRunnable);
                playVideoError();
            }

            @Override
            public void onVideoSizeChanged(AbsPlayer player, int width, int height) {
            }

            @Override
            public void onBufferingUpdate(AbsPlayer player, int percent) {
            }

            @Override
            public void onInfo(int what, int extra) {
            }

            @Override
            public void onStartPlaying(AbsPlayer player) {
                postDelayed(mStartPlayRunnable, 200);
            }

            @Override
            public void onPausePlaying(AbsPlayer player) {
                removeCallbacks(mStartPlayRunnable);
                setProgressVisibility(View.GONE);
                setPlayButtonVisibility(View.VISIBLE);
                setThumbViewVisibility(View.VISIBLE);
            }

            @Override
            public void onStopPlaying(AbsPlayer player) {
                removeCallbacks(mStartPlayRunnable);
                setProgressVisibility(View.GONE);
                setPlayButtonVisibility(View.VISIBLE);
                setThumbViewVisibility(View.VISIBLE);
            }

            @Override
            public void onStartSeek(AbsPlayer player) {
            }

            @Override
            public void onSeekComplete(AbsPlayer player) {
            }

            @Override
            public void onPlayError(AbsPlayer player, int what, int extra) {
                removeCallbacks(mStartPlayRunnable);
                playVideoError();
            }

            @Override
            public void onCompletion(AbsPlayer player) {
                removeCallbacks(mStartPlayRunnable);
                setProgressVisibility(View.GONE);
                setPlayButtonVisibility(View.VISIBLE);
                setThumbViewVisibility(View.VISIBLE);
            }
        });
        
        VideoModel videoModel = new VideoModel(mShareBean.getVideoUrl(), mShareBean.getBigImageUrl(getContext()));
        // The model loops, uses the shared mute flag and reads through the application's video
        // cache proxy; the big image URL is its second argument.
        videoModel.needMute(this.isMute).looping(true).cache(BaseApplication.appLike.getVideoCacheProxy());
        mVideoPlayer.setVideoModel(videoModel);
        mVideoView.setup((BaseActivity)getContext(), mVideoPlayer, null);
        mVideoView.startPlay();
    }
    
    /**
     * Only video shares own playback, so for images this does nothing.
     */
    public void stopPlayVideo() {
        if (isVideoShare()) {
            mVideoView.stopPlay();
        }
    }
    
    
    /**
     * Releases the player and deletes its model's cache file, so a later attempt does not reuse
     * that file, then shows the thumbnail and play button again.
     */
    private void playVideoError() {
        if (isVideoShare()) {
            if (mVideoPlayer != null) {
                mVideoPlayer.stopAndRelease();
                mVideoPlayer.getVideoModel().deleteCacheFile();
            }
            setProgressVisibility(View.GONE);
            setPlayButtonVisibility(View.VISIBLE);
            setThumbViewVisibility(View.VISIBLE);
        }
    }
    
    /**
     * The spinner and play-button helpers act only for video shares, while setThumbViewVisibility
     * works in either mode.
     */
    private void setProgressVisibility(int visibility) {
        if (isVideoShare()) {
            mVideoProgressView.setVisibility(visibility);
        }
    }
    
    private void setPlayButtonVisibility(int visibility) {
        if (isVideoShare()) {
            mPlayIconLayout.setVisibility(visibility);
        }
    }
    
    private void setThumbViewVisibility(int visibility) {
        mVideoThumbImageView.setVisibility(visibility);
    }

    /**
     * True only for a bound video share whose video view reports that it is playing.
     */
    public boolean isVideoPlaying() {
        return (isVideoShare() && mVideoView != null && mVideoView.isPlaying());
    }
    
    public boolean isVideoShare() {
        return (mShareBean != null && mShareBean.isVideo());
    }

    
    /**
     * Switches the child views between image mode and video mode; a share that is neither keeps
     * the earlier widget state. In image mode, taps on the thumbnail go to the double-click
     * listener. In video mode, taps on the play layout go there and the play icon itself starts
     * playback.
     */
    private void initViewAndListener() {
        if (mShareBean.isImage()) {
            findViewById(R.id.videoView_container).setVisibility(View.GONE);
            findViewById(R.id.play_layout).setVisibility(View.GONE);
            findViewById(R.id.circleProgressBar).setVisibility(View.GONE);
            findViewById(R.id.volumn).setVisibility(View.GONE);
            
            mVideoThumbImageView.setVisibility(View.VISIBLE);
            mVideoThumbImageView.setOnClickListener(null);
            ViewUtils.registerDoubleClickListener(mVideoThumbImageView, mShareThumbViewOnDoubleClickListener);
            
            mPlayIconLayout.setVisibility(View.GONE);
            mPlayIconView.setOnClickListener(null);
            mVolumeLayout.setVisibility(View.GONE);
            mVolumeCheckView.setOnCheckedChangeListener(null);
            mVolumeCheckView.setChecked(isMute ? false : true);
        } else if (mShareBean.isVideo()) {
            findViewById(R.id.circleProgressBar).setVisibility(View.GONE);
            findViewById(R.id.play_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.videoView_container).setVisibility(View.VISIBLE);
            findViewById(R.id.volumn).setVisibility(View.VISIBLE);
            
            mVideoThumbImageView.setVisibility(View.VISIBLE);
            mVideoThumbImageView.setOnClickListener(null);
            
            mPlayIconLayout.setVisibility(View.VISIBLE);
            ViewUtils.registerDoubleClickListener(mPlayIconLayout, mShareThumbViewOnDoubleClickListener);
            mPlayIconView.setOnClickListener(new OnNotFastClickListener() {
                
                @Override
                public void onSafeClickNotFast(View v) {
                    playVideo();
                }
            });
            mVolumeLayout.setVisibility(View.VISIBLE);
            // Detach, sync, reattach: the box shows !isMute without firing the callback, and later
            // user toggles update the flag again.
            mVolumeCheckView.setOnCheckedChangeListener(null);
            mVolumeCheckView.setChecked(isMute ? false : true);
            mVolumeCheckView.setOnCheckedChangeListener(mOnCheckedChangeListener);
        }
    }
    
    /**
     * In full view it sets the big image with the small one as its low-resolution image. Otherwise
     * it loads only the small image, and the device level limits where Fresco may take it from:
     * level 1 only from memory caches, level 2 from disk cache as well, level 3 may fetch from the
     * network, and any other level loads with no limit.
     */
    public void loadContentImage(boolean isFullView) {
        if (mShareBean == null) {
            return;
        }
        if (isFullView) {
            Uri newHighImage = UriUtils.parseUri(mShareBean.getBigImageUrl(getContext()));
            Uri newLowImage = UriUtils.parseUri(mShareBean.getSmallImageUrl());
            mVideoThumbImageView.setLowImageURI(newHighImage, newLowImage);
        } else {
            Uri newLowImage = UriUtils.parseUri(mShareBean.getSmallImageUrl());
            final int level = DeviceYearUtils.getDeviceLevel(getContext());
            if (level == 1) {
                mVideoThumbImageView.setImageURIWithRequestLevel(newLowImage, ImageRequest.RequestLevel.ENCODED_MEMORY_CACHE);
            } else if (level == 2) {
                mVideoThumbImageView.setImageURIWithRequestLevel(newLowImage, ImageRequest.RequestLevel.DISK_CACHE);
            } else if (level == 3) {
                mVideoThumbImageView.setImageURIWithRequestLevel(newLowImage, ImageRequest.RequestLevel.FULL_FETCH);
            } else {
                mVideoThumbImageView.setImageURI(newLowImage);
            }
        }
    }
    
    /**
     * Videos always get a square thumbnail. Images use width over height from getImageSize; for
     * example, 1080 by 1920 gives 0.5625, and a zero or negative dimension falls back to 1.0.
     * Multiplying by 1.0f forces float division, because 1080 / 1920 in int math would give 0.
     */
    public void setContentSize(ShareBean shareBean) {
        if (shareBean.isVideo()) {
            mVideoThumbImageView.setAspectRatio(1.0f);
        } else  {
            int[] imageSize = shareBean.getImageSize();
            if (imageSize[0] > 0 && imageSize[1] > 0) {
                mVideoThumbImageView.setAspectRatio(imageSize[0] * 1.0f / imageSize[1]);
            } else {
                mVideoThumbImageView.setAspectRatio(1.0f);
            }
        }
    }
    
    private OnShareViewListener mOnShareViewListener;
    
    /**
     * Receives taps routed through the double-click listener; each call passes this view and the
     * bound item.
     */
    public interface OnShareViewListener {
        public void onClickContent(View view, ShareBean shareBean);
        
        public void onClickLike(View view, ShareBean shareBean);
    }
    
    public void setOnShareViewListener(OnShareViewListener onShareViewListener) {
        mOnShareViewListener = onShareViewListener;
    }
    
    /**
     * Checked means sound on, so the shared flag becomes the inverse and is applied to the video
     * view right away.
     */
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            isMute = !isChecked;
            if (mVideoView != null) {
                mVideoView.setMute(isMute);
            }
        }
    };
    
    /**
     * A single tap reports a content click and a double tap reports a like; both do nothing until
     * a listener is set.
     */
    private ViewUtils.OnDoubleClickListener mShareThumbViewOnDoubleClickListener = new ViewUtils.OnDoubleClickListener() {

        @Override
        public void OnSingleClick(View v) {
            if (mOnShareViewListener != null) {
                mOnShareViewListener.onClickContent(ShareView.this, mShareBean);
            }
        }

        @Override
        public void OnDoubleClick(View v) {
            if (mOnShareViewListener != null) {
                mOnShareViewListener.onClickLike(ShareView.this, mShareBean);
            }
        }
    };
    
    
    /**
     * Picks a random heart image, then fades and scales it in from 0 to 1 over 200 ms. A second
     * alpha animator fades it out starting at 500 ms with the default 300 ms duration, so the
     * heart lasts about 800 ms in all. Visibility changes are posted to the view's queue: the
     * heart is shown at start and hidden on end or cancel.
     */
    public void showLikeAnim() {
        mLikeIconView.setImageResource(MainUtils.getInstance().getRandomHeartImageResource());

        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator alphaObjectAnimator1 = ObjectAnimator.ofFloat(mLikeIconView, "alpha", 1.0f, 0.0f);
        alphaObjectAnimator1.setStartDelay(500);
        animatorSet.playTogether(ObjectAnimator.ofFloat(mLikeIconView, "alpha", 0f, 1f).setDuration(200), 
                                 ObjectAnimator.ofFloat(mLikeIconView, "scaleX", 0f, 1f).setDuration(200),
                                 ObjectAnimator.ofFloat(mLikeIconView, "scaleY", 0f, 1f).setDuration(200),
                                 alphaObjectAnimator1);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            mLikeIconView.setVisibility(VISIBLE);
                        } catch (Exception e) {
                        }
                    }
                });
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            mLikeIconView.setVisibility(INVISIBLE);
                        } catch (Exception e) {
                        }
                    }
                });
            }
            @Override
            public void onAnimationCancel(Animator animation) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            mLikeIconView.setVisibility(INVISIBLE);
                        } catch (Exception e) {
                        }
                    }
                });
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            mLikeIconView.setVisibility(INVISIBLE);
                        } catch (Exception e) {
                        }
                    }
                });
            }

        });
        animatorSet.start();
    }
}
