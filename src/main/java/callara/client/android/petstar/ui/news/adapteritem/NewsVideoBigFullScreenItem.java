/*
 * Renders a news entry with an inline video player as a full-screen-style list card and shares one
 * player per item across rebinds. onBindViews finds the views once, then onUpdateViews fills them
 * from a NewsBean and, when the entry has a video, points the reused player at it. The player's
 * callbacks hide the title bar and its mask while the video plays and show them again when
 * playback stops, completes or fails. Playback over mobile data waits for the user to confirm in a
 * dialog, and that choice is kept in a static flag on NewsFragment.
 */
package callara.client.android.petstar.ui.news.adapteritem;

import android.app.Activity;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.NewsBean;
import callara.client.android.library.utils.LanguageUtil;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.NewsFragment;
import callara.client.android.petstar.ui.main.share.autoplay.ListItem;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.video.player.AbsPlayer;
import callara.client.android.video.player.IJKMediaPlayerImpl;
import callara.client.android.video.player.IYCPlayer;
import callara.client.android.video.player.YCPlayListener;
import callara.client.android.video.player.model.VideoModel;
import callara.client.android.video.player.view.PlayerView;

/**
 * Subclasses supply startPlay, getActivity and onClickShare; getActivity must return a
 * PetstarActivity, because showPlayTipDialog casts it.
 */
public abstract class NewsVideoBigFullScreenItem extends AdapterItem<NewsBean> implements ListItem {
    /**
     * The title bar and its mask always change visibility together in the player callbacks.
     */
    private View mTitleLayout;
    private View mTitleLayoutMask;
    private TextView mTvTitle;
    private TextView mTvVideoDuration;
    private TextView mTvWatchTimes;
    private TextView mTvNewsTag;
    private TextView mTvShare;

    @Override
    public int getLayoutResId() {
        return R.layout.item_news_video_full_screen;
    }
    /**
     * Created on the first bind that has a video and kept afterwards, so later binds reuse the
     * same player instance.
     */
    private IYCPlayer mYCPlayer;
    protected PlayerView playerView;

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        mTitleLayout=root.findViewById(R.id.layout_top);
        mTitleLayoutMask=root.findViewById(R.id.layout_bottom_mask);
        mTvTitle = (TextView) root.findViewById(R.id.tv_news_title);
        playerView = (PlayerView) root.findViewById(R.id.video_player);
        mTvVideoDuration = (TextView) root.findViewById(R.id.tv_video_duration);
        mTvWatchTimes = (TextView) root.findViewById(R.id.tv_video_watch_counts);
        mTvShare = (TextView) root.findViewById(R.id.tv_share);
        mTvNewsTag=(TextView)root.findViewById(R.id.tv_news_tag);
        // Only the share label gets mOnClickListener; the row's own click listeners are set in
        // onSetViews.
        mTvShare.setOnClickListener(mOnClickListener);
            // The title color is looked up in the current skin by name, with the bundled color
            // resource passed as the default.
            mTvTitle.setTextColor(SkinManager.getInstance().getColor("skin_news_video_title", R.color.skin_news_video_title));
          mTvEssence=(TextView)root.findViewById(R.id.tv_essence);
        mTvAuthor=(TextView)root.findViewById(R.id.tv_author);
        mTvTop=(TextView)root.findViewById(R.id.tv_top);


    }
    /**
     * Playing hides the title layer; stop, completion and each error callback show it again, so
     * the title is back whenever the video is not running.
     */
    YCPlayListener mYCPlayListener = new YCPlayListener() {

        @Override
        public void onVideoModelError(AbsPlayer player) {
            mTitleLayout.setVisibility(View.VISIBLE);
            mTitleLayoutMask.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStartPrepare(AbsPlayer player) {
            // The start of preparation is where the subclass receives the player through
            // startPlay.
            startPlay(player);
        }

        @Override
        public void onPrepared(AbsPlayer player) {
        }

        @Override
        public void onPrepareError(AbsPlayer player, Exception e) {
            mTitleLayout.setVisibility(View.VISIBLE);
            mTitleLayoutMask.setVisibility(View.VISIBLE);
        }

        @Override
        public void onVideoSizeChanged(AbsPlayer player, int width, int height) {
        }

        @Override
        public void onBufferingUpdate(AbsPlayer player, int percent) {
        }

        @Override
        public void onInfo(int statusIndex, int what) {

        }

        @Override
        public void onStartPlaying(AbsPlayer player) {
            mTitleLayout.setVisibility(View.GONE);
            mTitleLayoutMask.setVisibility(View.GONE);
        }

        @Override
        public void onPausePlaying(AbsPlayer player) {
        }

        @Override
        public void onStopPlaying(AbsPlayer player) {
            mTitleLayout.setVisibility(View.VISIBLE);
            mTitleLayoutMask.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPlayError(AbsPlayer player, int playErrorType, int errorCode) {
            mTitleLayout.setVisibility(View.VISIBLE);
            mTitleLayoutMask.setVisibility(View.VISIBLE);
        }

        @Override
        public void onCompletion(AbsPlayer player) {
            mTitleLayout.setVisibility(View.VISIBLE);
            mTitleLayoutMask.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStartSeek(AbsPlayer player) {
        }

        @Override
        public void onSeekComplete(AbsPlayer player) {
        }
    };


    /**
     * The confirm button sets the static NewsFragment flag and then starts this item's player, so
     * canPlay stops asking in every item while the flag stays true. The other button gets a null
     * callback, so nothing in this item reacts to it.
     */
    private void showPlayTipDialog() {
        ((PetstarActivity) getActivity()).getDialogModule().showTwoButtonDialog(PetStringUtil.getString(R.string.using_mobil_net_are_u_sure), PetStringUtil.getString(R.string.continue_play), PetStringUtil.getString(R.string.stop_play), new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                NewsFragment.isPlayVideoInMobileNet = true;
                playerView.startPlay();
            }
        }, null);
    }




    @Override
    public void onUpdateViews(final NewsBean model, int position) {
        super.onUpdateViews(model, position);
        mTvTitle.setText(model.title);
        if (model.video != null) {
            mTvVideoDuration.setText(PetTimeUtils.getPlayTime(model.video.videoTime));
            mTvWatchTimes.setText(LanguageUtil.getNewsUnitString(model.video.videoPlayTimes));
            mTvEssence.setVisibility(model.isEssence()?View.VISIBLE:View.GONE);
            mTvTop.setVisibility(model.isTop()?View.VISIBLE:View.GONE);
            mTvAuthor.setText(model.authorName);
            // The category tag shows only when videoType equals 2. Any other value hides it, so a
            // recycled card never keeps an earlier entry's tag.
            if(model.video.videoType==2){
                mTvNewsTag.setVisibility(View.VISIBLE);
                mTvNewsTag.setText(model.categoryName);

            } else
            {
                mTvNewsTag.setVisibility(View.GONE);

            }
            // The same card is rebound to different entries. A reused player is stopped and
            // released and its callbacks cleared before mYCPlayListener is added back and the new
            // VideoModel is set.
            if(mYCPlayer!=null){
                mYCPlayer.stopAndRelease();
                mYCPlayer.clearYCPlayCallback();
            } else {
                mYCPlayer = new IJKMediaPlayerImpl(getActivity());
            }
            mYCPlayer.addYCPlayCallback(mYCPlayListener);

            // The model carries the URL, thumbnail and title, and loads through the application's
            // video cache proxy.
            VideoModel videoModel= new VideoModel( model.video.videoUrl, model.video.videoThumb);
            videoModel.title(model.title)
                    .cache(BaseApplication.appLike.getVideoCacheProxy());
            mYCPlayer.setVideoModel(videoModel);
            playerView.setVisibility(View.VISIBLE);
           playerView.setup(getActivity(), mYCPlayer, new PlayerView.YCPlayerViewCallback() {
                @Override
                public boolean canPlay(String videoUrl) {
                    // Streaming over mobile data needs the user's confirmation first
                    if (videoUrl.startsWith("http") && NetworkUtils.isMobileConnected(getActivity()) && !NewsFragment.isPlayVideoInMobileNet) {
                        // Returning false cancels this attempt; if the user confirms, the dialog
                        // restarts playback itself. A URL that does not start with "http", such as
                        // a local path, skips the check.
                        showPlayTipDialog();
                        return false;
                    }
                    return true;
                }

                @Override
                public View getThumbView() {
                    // Each call builds a new image view at aspect ratio 1.8, loading the URL that
                    // ImageDisplayer.getWebPPicUrl derives from videoThumb.
                    FrescoImageView thumbView = new FrescoImageView(playerView.getContext());
                    thumbView.setAspectRatio(1.8f);
                    thumbView.setImageURI(Uri.parse(ImageDisplayer.getWebPPicUrl(model.video.videoThumb)));
                    return thumbView;
                }
            });
        } else {
            // With no video, the player and tag are hidden, duration and counts are cleared, and
            // author and badges come from this item.
            playerView.setVisibility(View.GONE);
            mTvNewsTag.setVisibility(View.GONE);
            mTvVideoDuration.setText("");
            mTvWatchTimes.setText("");
            mTvEssence.setVisibility(model.isEssence()?View.VISIBLE:View.GONE);
            mTvTop.setVisibility(model.isTop()?View.VISIBLE:View.GONE);
            mTvAuthor.setText(model.authorName);

        }
    }

    @Override
    public void onSetViews() {

        // model and position are read when the click fires, not when the listener is set, so it
        // reports whichever entry is bound at that moment.
        root.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onClickItem(model, position);
            }
        });

        root.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                onLongClickItem(model, position);
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

    }

    /**
     * These are no-op defaults; subclasses override them to react to row taps.
     */
    @Override
    public void onClickItem(NewsBean model, int position) {}

    @Override
    public void onLongClickItem(NewsBean model, int position) {}

    public  abstract void onClickShare(NewsBean model, int position);


    /**
     * The check on v keeps the share action tied to the share label, the only view this listener
     * is attached to.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {

        @Override
        public void onSafeClickNotFast(View v) {
            if (v == mTvShare) {
                onClickShare(model,  position);
            }
        }
    };


    /**
     * Called from onStartPrepare with the player that is about to prepare.
     */
    public abstract void startPlay(IYCPlayer player);
    /**
     * Must be non-null by the first bind with a video, since it constructs the player and drives
     * the network check and the dialog.
     */
    public abstract Activity getActivity();
    /**
     * The essence, author and top labels are bound in onBindViews and refreshed in both branches
     * of onUpdateViews.
     */
    private TextView mTvEssence;

    private TextView mTvAuthor;
    private TextView mTvTop;

}
