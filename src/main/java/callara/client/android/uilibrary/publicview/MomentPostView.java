/*
 * Shows one moment post either as a vertical list of images or, for a video post, as a cover image
 * with a play button, a loading indicator, a volume toggle and an inline player.
 * setupMomentPostBean binds the post, rebuilds the image list and switches the video controls on
 * or off. playVideo then creates or resets one player per view and attaches a listener whose
 * callbacks switch the progress, play-button and cover visibility. It then starts playback. The
 * mute choice is a static flag, so all instances share it, and a new view starts with the last
 * setting. Image taps are passed on by index through OnImageItemClickListener.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.drawee.drawable.ScalingUtils;

import callara.client.android.library.BaseActivity;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.ImageUrlBean;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.petstar.ui.video.PausePlayVideoView;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.CommonAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.uilibrary.widget.SimpleListView;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.ResourceUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;
import callara.client.android.video.player.AbsPlayer;
import callara.client.android.video.player.IJKMediaPlayerImpl;
import callara.client.android.video.player.IYCPlayer;
import callara.client.android.video.player.YCPlayListener;
import callara.client.android.video.player.model.VideoModel;

import java.util.List;

import dravidor.client.android.R;

public class MomentPostView extends RelativeLayout {

    private SimpleListView mVideoThumbRecycleView; //大图RecycleView
    private PetstarProgressBar mVideoProgressView; //视频等待loading图
    private PausePlayVideoView mVideoView; //播放视频的界面
    private View mPlayIconLayout; //播放图标外层布局
    private View mPlayIconView; //播放图标
    private View mVolumeIconLayout; //音量图标外层布局
    private CheckBox mVolumeCheckView; //音量图标
    /**
     * Last bound post. It is also compared by reference to skip rebinding the same object, and
     * isVideoShare reads it to gate every video call.
     */
    private MomentPostBean mMomentPostBean; //图片绑定数据
    /**
     * Static, so it is shared by all instances and kept across rebinding. The checkbox shows its
     * inverse, where checked means sound on, and the default true means videos start muted.
     */
    private static boolean isMute = true; //是否静音播放
    /**
     * Created on the first playVideo and reused afterwards; it is stopped and cleared before each
     * new start.
     */
    private IYCPlayer mVideoPlayer; //播放器
    private OnImageItemClickListener mOnImageItemClickListener;

    public MomentPostView(Context context) {
        super(context);
        // isInEditMode is true in the layout editor preview, where inflation and lookups are
        // skipped, so the fields stay null there.
        if (!isInEditMode()) {
            initView();
        }
    }

    public MomentPostView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
            initView();
        }
    }

    /**
     * Inflates the layout into this view and caches its children. It must run before the other
     * methods, which read these fields without null checks.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_moment_post_view, this);
        mVideoThumbRecycleView = findViewById(R.id.thumb_recyclerview);
        mVideoThumbRecycleView.setOrientation(LinearLayout.VERTICAL);
        mVideoProgressView = findViewById(R.id.circleProgressBar);
        mVideoView = findViewById(R.id.play_video_view);
        mPlayIconLayout = findViewById(R.id.play_layout);
        mPlayIconView = findViewById(R.id.play);
        mVolumeIconLayout = findViewById(R.id.volumn_layout);
        mVolumeCheckView = findViewById(R.id.volumn);
        mVolumeCheckView.setOnCheckedChangeListener(mOnCheckedChangeListener);
    }

    /**
     * Null hides the image list, play button and volume controls, detaches their listeners and
     * forgets the post, so isVideoShare turns false and later video calls return early. Passing
     * the same object that is already bound returns at once, because the check is by reference, so
     * changes made inside that same bean are not redrawn. Otherwise the list is rebuilt before the
     * controls are set up for image or video.
     */
    public void setupMomentPostBean(MomentPostBean momentPostBean) {
        if (momentPostBean == null) {
            mVideoThumbRecycleView.setVisibility(GONE);
            mVideoThumbRecycleView.setOnClickListener(null);
            mPlayIconLayout.setVisibility(GONE);
            mPlayIconLayout.setOnClickListener(null);
            mVolumeIconLayout.setVisibility(GONE);
            // The listener is removed before setChecked so that resyncing the box to the shared
            // flag does not call back into the video view.
            mVolumeCheckView.setOnCheckedChangeListener(null);
            mVolumeCheckView.setChecked(!isMute);
            mMomentPostBean = null;
            return;
        }
        if (mMomentPostBean != null && (mMomentPostBean == momentPostBean)
                ) {
            return;
        }
        mMomentPostBean = momentPostBean;
        loadContentImage();
        initViewAndListener();
    }

    //加载大图
    private void loadContentImage() {
        // A new adapter is built on every bind from the post's imageUrls. A tap passes only the
        // item index on, and only if an outside listener is set.
        if (mMomentPostBean != null) {
            mVideoThumbRecycleView.setVisibility(VISIBLE);
            ImageRecyclerAdapter adapter = new ImageRecyclerAdapter(mMomentPostBean.imageUrls);
            mVideoThumbRecycleView.setAdapter(adapter);
            mVideoThumbRecycleView.setOnItemClickListener(
                    new SimpleListView.OnItemClickListener<ImageUrlBean>() {
                        @Override
                        public void onItemClick(ImageUrlBean imageUrlBean, View view, int index) {
                            if (mOnImageItemClickListener != null) {
                                mOnImageItemClickListener.onClickImage(index);
                            }
                        }
                    });
        }
    }

    /**
     * Starts playback with the current shared mute setting.
     */
    public void playVideo() {
        playVideo(isMute);
    }

    //播放视频
    private void playVideo(boolean mute) {
        if (!isVideoShare()) {
            return;
        }
        if (isVideoPlaying()) {
            return;
        }
        isMute = mute;
        // If the checked state changes and the volume listener is attached, that listener writes
        // isMute back and forwards it to the video view.
        mVolumeCheckView.setChecked(!isMute);
        if (mVideoPlayer == null) {
            // The context must be a BaseActivity; the cast fails for any other context.
            mVideoPlayer = new IJKMediaPlayerImpl((BaseActivity) getContext());
        } else {
            mVideoPlayer.stopAndRelease();
            mVideoPlayer.clearYCPlayCallback();
            mVideoPlayer.setVideoModel(null);
        }
        mVideoPlayer.addYCPlayCallback(
                new YCPlayListener() {

                    // Hides the loading indicator, play button and cover together. It is posted
                    // after a delay in onStartPlaying and removed by each pause, stop, completion
                    // and error callback, so a late run cannot hide the cover after playback has
                    // ended.
                    private Runnable mStartPlayRunnable =
                            new Runnable() {
                                @Override
                                public void run() {
                                    setProgressVisibility(GONE);
                                    setPlayButtonVisibility(GONE);
                                    setThumbViewVisibility(GONE);
                                }
                            };

                    @Override
                    public void onStartPrepare(AbsPlayer player) {
                        // While preparing, the cover stays visible with the loading indicator over
                        // it and no play button.
                        setProgressVisibility(VISIBLE);
                        setPlayButtonVisibility(GONE);
                        setThumbViewVisibility(VISIBLE);
                    }

                    @Override
                    public void onVideoSizeChanged(AbsPlayer player, int width, int height) {}

                    @Override
                    public void onPrepared(AbsPlayer player) {}

                    @Override
                    public void onPrepareError(AbsPlayer player, Exception e) {
                        // Each error callback cancels the pending hide and goes through
                        // playVideoError.
                        removeCallbacks(mStartPlayRunnable);
                        playVideoError();
                    }

                    @Override
                    public void onBufferingUpdate(AbsPlayer player, int percent) {}

                    @Override
                    public void onInfo(int what, int extra) {}

                    @Override
                    public void onStartPlaying(AbsPlayer player) {
                        // Waits 200 ms before hiding the cover, so the image stays over the video
                        // view for a short time after playback starts.
                        postDelayed(mStartPlayRunnable, 200);
                    }

                    @Override
                    public void onPausePlaying(AbsPlayer player) {
                        // Pause, stop and completion all return to the idle look: cover and play
                        // button shown, loading hidden.
                        removeCallbacks(mStartPlayRunnable);
                        setProgressVisibility(GONE);
                        setPlayButtonVisibility(VISIBLE);
                        setThumbViewVisibility(VISIBLE);
                    }

                    @Override
                    public void onStartSeek(AbsPlayer player) {}

                    @Override
                    public void onStopPlaying(AbsPlayer player) {
                        removeCallbacks(mStartPlayRunnable);
                        setProgressVisibility(GONE);
                        setPlayButtonVisibility(VISIBLE);
                        setThumbViewVisibility(VISIBLE);
                    }

                    @Override
                    public void onSeekComplete(AbsPlayer player) {}

                    @Override
                    public void onCompletion(AbsPlayer player) {
                        removeCallbacks(mStartPlayRunnable);
                        setProgressVisibility(GONE);
                        setPlayButtonVisibility(VISIBLE);
                        setThumbViewVisibility(VISIBLE);
                    }

                    @Override
                    public void onPlayError(AbsPlayer player, int what, int extra) {
                        removeCallbacks(mStartPlayRunnable);
                        playVideoError();
                    }

                    @Override
                    public void onVideoModelError(AbsPlayer player) {
                        removeCallbacks(mStartPlayRunnable);
                        playVideoError();
                    }
                });
        // The model takes the video URL and the post's big image URL. Mute, looping and the app's
        // video cache proxy are set before the model goes to the player.
        VideoModel videoModel =
                new VideoModel(mMomentPostBean.getVideoUrl(), mMomentPostBean.getBigImageUrl(getContext()));
        videoModel.needMute(isMute).looping(true).cache(BaseApplication.appLike.getVideoCacheProxy());
        mVideoPlayer.setVideoModel(videoModel);
        mVideoView.setup((BaseActivity) getContext(), mVideoPlayer, null);
        mVideoView.startPlay();
    }

    /**
     * Acts only for a video post. It stops through the video view and leaves the player object in
     * place for the next playVideo to reuse.
     */
    public void stopPlayVideo() {
        if (!isVideoShare()) {
            return;
        }
        mVideoView.stopPlay();
    }

    /**
     * Stops and releases the player and deletes the model's cache file, then restores the idle
     * look, so the next play starts from a new download.
     */
    private void playVideoError() {
        if (!isVideoShare()) {
            return;
        }
        if (mVideoPlayer != null) {
            mVideoPlayer.stopAndRelease();
            mVideoPlayer.getVideoModel().deleteCacheFile();
        }
        setProgressVisibility(GONE);
        setPlayButtonVisibility(VISIBLE);
        setThumbViewVisibility(VISIBLE);
    }

    /**
     * This and setPlayButtonVisibility return early for a non-video post; setThumbViewVisibility
     * has no such check.
     */
    private void setProgressVisibility(int visibility) {
        if (!isVideoShare()) {
            return;
        }
        mVideoProgressView.setVisibility(visibility);
    }

    private void setPlayButtonVisibility(int visibility) {
        if (!isVideoShare()) {
            return;
        }
        mPlayIconLayout.setVisibility(visibility);
    }

    private void setThumbViewVisibility(int visibility) {
        mVideoThumbRecycleView.setVisibility(visibility);
    }

    //获取当前状态
    public boolean isVideoPlaying() {
        // True only for a bound video post whose video view reports playing. playVideo uses this
        // to ignore a repeated start.
        return isVideoShare() && mVideoView != null && mVideoView.isPlaying();
    }

    public boolean isVideoShare() {
        return mMomentPostBean != null && mMomentPostBean.isVideo();
    }

    //初始化视图和监听
    private void initViewAndListener() {
        if (mMomentPostBean.isImage()) { // 图片分享
            findViewById(R.id.videoView_container).setVisibility(View.GONE);
            findViewById(R.id.play_layout).setVisibility(View.GONE);
            findViewById(R.id.circleProgressBar).setVisibility(View.GONE);
            findViewById(R.id.volumn).setVisibility(View.GONE);
            mVideoThumbRecycleView.setVisibility(View.VISIBLE);
            mVideoThumbRecycleView.setOnClickListener(null);
            mPlayIconLayout.setVisibility(View.GONE);
            mPlayIconView.setOnClickListener(null);
            mVolumeIconLayout.setVisibility(View.GONE);
            mVolumeCheckView.setOnCheckedChangeListener(null);
            mVolumeCheckView.setChecked(!isMute);
        } else if (mMomentPostBean.isVideo()) { // 视频分享
            findViewById(R.id.circleProgressBar).setVisibility(View.GONE);
            findViewById(R.id.play_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.videoView_container).setVisibility(View.VISIBLE);
            findViewById(R.id.volumn).setVisibility(View.VISIBLE);
            mVideoThumbRecycleView.setVisibility(VISIBLE);
            mVideoThumbRecycleView.setOnClickListener(null);
            mPlayIconLayout.setVisibility(View.VISIBLE);
            mPlayIconView.setOnClickListener(mPlayIconOnClickListener);
            mVolumeIconLayout.setVisibility(View.VISIBLE);
            mVolumeCheckView.setOnCheckedChangeListener(null);
            mVolumeCheckView.setChecked(!isMute);
            mVolumeCheckView.setOnCheckedChangeListener(mOnCheckedChangeListener);
        }
    }

    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener =
            new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checked means sound on, so the flag is stored inverted and forwarded to the
                    // video view at once.
                    isMute = !isChecked;
                    if (mVideoView != null) {
                        mVideoView.setMute(isMute);
                    }
                }
            };

    private OnNotFastClickListener mPlayIconOnClickListener =
            new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    playVideo();
                }
            };

    public void setOnImageItemClickListener(OnImageItemClickListener onImageItemClickListener) {
        mOnImageItemClickListener = onImageItemClickListener;
    }

    public interface OnImageItemClickListener {
        void onClickImage(int index);
    }

    /**
     * Builds one image item per ImageUrlBean. It reads the outer mMomentPostBean, so items are
     * sized for the post that is bound when each item is updated.
     */
    private class ImageRecyclerAdapter extends CommonAdapter<ImageUrlBean> {

        protected ImageRecyclerAdapter(List<ImageUrlBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<ImageUrlBean> onCreateItem(int type) {
            return new AdapterItem<ImageUrlBean>() {
                private FrescoImageView img;

                @Override
                public int getLayoutResId() {
                    return R.layout.moments_post_detail_list_item_image_item;
                }

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    img = (FrescoImageView) root.findViewById(R.id.img);
                }

                @Override
                public void onUpdateViews(ImageUrlBean model, int position) {
                    super.onUpdateViews(model, position);
                    // size holds width then height; a zero in either is treated as unknown.
                    int[] size = model.getSize();
                    // For a video post the cover fills the width and is shown square.
                    if (mMomentPostBean.isVideo()) {
                        ViewGroup.LayoutParams layoutParams = img.getLayoutParams();
                        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        img.setAspectRatio(1f);
                        img.setLayoutParams(layoutParams);
                    } else {
                        // This cast needs the item's parent to give LinearLayout params.
                        LinearLayout.LayoutParams layoutParams =
                                (LinearLayout.LayoutParams) img.getLayoutParams();
                        // Without a size, the image gets a square 128 dp wide. If it is wider than
                        // the screen less 24 dp it fills the width; otherwise it keeps its own
                        // pixel width, with the ratio set to width over height. Example: a 400 by
                        // 200 image on a 1080 px screen at density 3 is compared with 1008, so it
                        // stays 400 px wide with ratio 2.
                        if (size[0] == 0 || size[1] == 0) {
                            layoutParams.width = ScreenUtils.dp2px(BaseApplication.app, 128);
                            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            img.setAspectRatio(1);
                        } else {
                            if (size[0] > ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 24)) {
                                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            } else {
                                layoutParams.width = size[0];
                                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            }
                            img.setAspectRatio(size[0] * 1f / size[1]);
                        }
                        // Only the first item sits flush at the top; each later one gets an 8 dp
                        // gap above it.
                        if (position == 0) {
                            layoutParams.topMargin = 0;
                        } else {
                            layoutParams.topMargin = ScreenUtils.dp2px(getContext(), 8);
                        }
                        img.setLayoutParams(layoutParams);
                    }
                    Uri uri;
                    // HTTP addresses are passed through ImageDisplayer.getWebPPicUrl before
                    // parsing; any other value is parsed as it is.
                    if (ResourceUtils.isHttpScheme(model.image)) {
                        uri = UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(model.image));
                    } else {
                        uri = UriUtils.parseUri(model.image);
                    }
                    setDefaultImage(size[0]);
                    img.setDraweeHierarchy(
                            ScalingUtils.ScaleType.FOCUS_CROP,
                            R.drawable.default_pic_s,
                            ScalingUtils.ScaleType.CENTER,
                            R.drawable.default_pic_s,
                            ScalingUtils.ScaleType.CENTER,
                            R.color.transparent);
                    img.setImageURI(uri);
                }

                private void setDefaultImage(int width) {
                    img.setDraweeHierarchy(
                            R.color.eeeeee,
                            ScalingUtils.ScaleType.FOCUS_CROP,
                            getDefaultImageResId(width),
                            ScalingUtils.ScaleType.CENTER,
                            getDefaultImageResId(width),
                            ScalingUtils.ScaleType.CENTER);
                }

                // Picks a placeholder by width. Above 360 gives large, 150 to 360 gives medium,
                // and 50 to 89 gives extra small. Everything else, including 90 to 149 and below
                // 50, keeps the small default. For example, 120 stays small and 70 gives extra
                // small. The width is logged at error level on each call.
                private int getDefaultImageResId(int width) {
                    //默认是小图
                    int resId = R.drawable.default_pic_s;
                    LogUtils.e("width : " + width);
                    if (width > 360) {
                        resId = R.drawable.default_pic_l;
                    } else if (width >= 150) {
                        resId = R.drawable.default_pic_m;
                    } else if (width < 90 && width >= 50) {
                        resId = R.drawable.default_pic_xs;
                    }
                    return resId;
                }

                @Override
                public void onClickItem(ImageUrlBean imageUrlBean, int position) {}

                @Override
                public void onLongClickItem(ImageUrlBean imageUrlBean, int position) {}
            };
        }
    }
}
