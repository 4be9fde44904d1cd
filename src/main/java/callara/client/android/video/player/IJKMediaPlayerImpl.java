/*
 * Drives one MediaPlayer through create, asynchronous prepare, play, pause and release, and
 * mirrors its state in mPlaying and mPrepared. Each step is reported to the listeners. Every
 * MediaPlayer callback first checks that it came from the current mMediaPlayer, so events from a
 * player already released are dropped. release() is the one place that clears the player and both
 * flags, and stopAndRelease and every error path go through it.
 */
package callara.client.android.video.player;

import android.app.Activity;
import android.media.MediaPlayer;

/**
 * The player over android.media.MediaPlayer (the name is the app's; no other decoder is used
 * here). start() prepares the model's url asynchronously and plays it when prepared; a muted model
 * plays at volume 0; a looping model loops.
 */
public class IJKMediaPlayerImpl extends AbsPlayer {

    /**
     * Null while idle. It is set before prepare begins, so a second start() during prepare returns
     * early.
     */
    private MediaPlayer mMediaPlayer;
    private boolean mPlaying;
    private boolean mPrepared;
    private boolean mMute;

    public IJKMediaPlayerImpl(Activity activity) {
    }

    @Override
    public void start() {
        // Returns while playing or while a prepare is still pending, so repeated taps never build
        // a second MediaPlayer.
        if (mMediaPlayer != null && (mPlaying || !mPrepared)) {
            return;
        }
        // The player is prepared but paused or completed, so it is resumed rather than rebuilt.
        if (mMediaPlayer != null && !mPlaying) {
            mMediaPlayer.start();
            mPlaying = true;
            for (YCPlayListener l : listeners()) {
                l.onStartPlaying(this);
            }
            return;
        }
        // Only getUrl is checked here, but getPlayUrl is what gets opened, and with a cache the
        // two may differ.
        if (mVideoModel == null || mVideoModel.getUrl() == null || mVideoModel.getUrl().isEmpty()) {
            for (YCPlayListener l : listeners()) {
                l.onVideoModelError(this);
            }
            return;
        }
        // Mute is re-read from the model on each fresh start; setMute also writes to the model, so
        // an earlier choice carries over.
        mMute = mVideoModel.isNeedMute();
        final MediaPlayer player = new MediaPlayer();
        // This is assigned before the listeners are set, so the identity checks in the callbacks
        // match this player.
        mMediaPlayer = player;
        for (YCPlayListener l : listeners()) {
            l.onStartPrepare(this);
        }
        try {
            player.setDataSource(mVideoModel.getPlayUrl());
            player.setLooping(mVideoModel.isLooping());
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Drops a prepare that completes after release() has dropped or replaced this
                    // player.
                    if (mp != mMediaPlayer) {
                        return;
                    }
                    mPrepared = true;
                    // Sets the volume from mMute once prepared, so a mute that changed during the
                    // prepare takes effect before the first frame.
                    applyVolume();
                    for (YCPlayListener l : listeners()) {
                        l.onPrepared(IJKMediaPlayerImpl.this);
                    }
                    // Listeners get onPrepared before playback starts, then onStartPlaying.
                    mp.start();
                    mPlaying = true;
                    for (YCPlayListener l : listeners()) {
                        l.onStartPlaying(IJKMediaPlayerImpl.this);
                    }
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (mp != mMediaPlayer) {
                        return;
                    }
                    // mPrepared stays true, so the next start() takes the resume branch on this
                    // same player. A looping MediaPlayer restarts itself and does not reach this
                    // point.
                    mPlaying = false;
                    for (YCPlayListener l : listeners()) {
                        l.onCompletion(IJKMediaPlayerImpl.this);
                    }
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    if (mp == mMediaPlayer) {
                        // The player is released before listeners are told, so they see isPlaying
                        // false and a start() from them builds a fresh player.
                        release();
                        for (YCPlayListener l : listeners()) {
                            l.onPlayError(IJKMediaPlayerImpl.this, what, extra);
                        }
                    }
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener.
                    return true;
                }
            });
            player.prepareAsync();
        } catch (Exception e) {
            // setDataSource or prepareAsync failed, for example on a bad path. The new player is
            // freed and the state reset before onPrepareError.
            release();
            for (YCPlayListener l : listeners()) {
                l.onPrepareError(this, e);
            }
        }
    }

    @Override
    public void pause() {
        // A pause while still preparing does nothing, and playback still begins when the prepare
        // ends.
        if (mMediaPlayer != null && mPlaying) {
            mMediaPlayer.pause();
            mPlaying = false;
            for (YCPlayListener l : listeners()) {
                l.onPausePlaying(this);
            }
        }
    }

    @Override
    public boolean isPlaying() {
        return mPlaying;
    }

    @Override
    public void setMute(boolean mute) {
        // Kept on the model as well, so the choice survives stopAndRelease and the next fresh
        // start reads it back.
        mMute = mute;
        if (mVideoModel != null) {
            mVideoModel.needMute(mute);
        }
        applyVolume();
    }

    public boolean isMute() {
        return mMute;
    }

    private void applyVolume() {
        if (mMediaPlayer != null) {
            float volume = mMute ? 0f : 1f;
            mMediaPlayer.setVolume(volume, volume);
        }
    }

    @Override
    public void stopAndRelease() {
        // onStopPlaying fires only when a player existed, even one still preparing; a repeated
        // call stays silent.
        boolean wasStarted = mMediaPlayer != null;
        release();
        if (wasStarted) {
            for (YCPlayListener l : listeners()) {
                l.onStopPlaying(this);
            }
        }
    }

    private void release() {
        MediaPlayer player = mMediaPlayer;
        // The fields are cleared before stop and release, so any callback raised meanwhile fails
        // its identity check.
        mMediaPlayer = null;
        mPlaying = false;
        mPrepared = false;
        if (player != null) {
            try {
                // stop throws IllegalStateException in states such as Idle or Initialized; release
                // still runs.
                player.stop();
            } catch (IllegalStateException e) {
                // not prepared yet: nothing to stop
            }
            player.release();
        }
    }
}
