/*
 * Has empty callbacks, so a listener overrides only the events it needs. IJKMediaPlayerImpl calls
 * them as onStartPrepare, onPrepared, onStartPlaying, then onPausePlaying, onCompletion,
 * onStopPlaying or an error callback.
 */
package callara.client.android.video.player;

/** The callbacks of a player, each a no-op until overridden. */
public class YCPlayListener {

    /** The model is missing or has no url. */
    public void onVideoModelError(AbsPlayer player) {
    }

    public void onStartPrepare(AbsPlayer player) {
    }

    public void onPrepared(AbsPlayer player) {
    }

    public void onPrepareError(AbsPlayer player, Exception e) {
    }

    public void onVideoSizeChanged(AbsPlayer player, int width, int height) {
    }

    public void onBufferingUpdate(AbsPlayer player, int percent) {
    }

    public void onInfo(int statusIndex, int what) {
    }

    public void onStartPlaying(AbsPlayer player) {
    }

    public void onPausePlaying(AbsPlayer player) {
    }

    public void onStopPlaying(AbsPlayer player) {
    }

    /**
     * From IJKMediaPlayerImpl these are MediaPlayer's what and extra codes, sent after the player
     * has been released.
     */
    public void onPlayError(AbsPlayer player, int playErrorType, int errorCode) {
    }

    public void onCompletion(AbsPlayer player) {
    }

    public void onStartSeek(AbsPlayer player) {
    }

    public void onSeekComplete(AbsPlayer player) {
    }
}
