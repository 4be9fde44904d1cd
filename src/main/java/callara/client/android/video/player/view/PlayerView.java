package callara.client.android.video.player.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import callara.client.android.video.player.AbsPlayer;
import callara.client.android.video.player.IYCPlayer;
import callara.client.android.video.player.YCPlayListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

/**
 * A video view with its thumbnail: a tap plays (when the callback allows it) or pauses; the
 * thumbnail covers the view until the video plays, and again once it stops.
 */
public class PlayerView extends FrameLayout {

    /** Asked before playing a url, and for the thumbnail shown over the view. */
    public interface YCPlayerViewCallback {
        boolean canPlay(String videoUrl);

        View getThumbView();
    }

    private IYCPlayer mPlayer;
    private YCPlayerViewCallback mCallback;
    private View mThumbView;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mPlayer != null && mPlayer.isPlaying()) {
                    mPlayer.pause();
                } else {
                    startPlay();
                }
            }
        });
    }

    public void setup(Activity activity, IYCPlayer player, YCPlayerViewCallback callback) {
        mPlayer = player;
        mCallback = callback;
        if (mThumbView != null) {
            removeView(mThumbView);
        }
        mThumbView = callback == null ? null : callback.getThumbView();
        if (mThumbView != null) {
            addView(mThumbView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            final View thumbView = mThumbView;
            // Also follows a stop made on the player itself, not through this view.
            player.addYCPlayCallback(new YCPlayListener() {
                @Override
                public void onStartPlaying(AbsPlayer p) {
                    thumbView.setVisibility(View.GONE);
                }

                @Override
                public void onStopPlaying(AbsPlayer p) {
                    thumbView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onPlayError(AbsPlayer p, int playErrorType, int errorCode) {
                    thumbView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    public IYCPlayer getPlayer() {
        return mPlayer;
    }

    /** Plays the player's video, unless the callback refuses its url. */
    public void startPlay() {
        if (mPlayer == null || mPlayer.getVideoModel() == null) {
            return;
        }
        String url = mPlayer.getVideoModel().getUrl();
        if (mCallback != null && !mCallback.canPlay(url == null ? "" : url)) {
            return;
        }
        mPlayer.start();
    }

    public void stopPlay() {
        if (mPlayer != null) {
            mPlayer.stopAndRelease();
        }
    }

    public boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }
}
