package callara.client.android.video.player;

import callara.client.android.video.player.model.VideoModel;

/** A video player: plays its VideoModel and reports to its YCPlayListeners. */
public interface IYCPlayer {

    void setVideoModel(VideoModel videoModel);

    VideoModel getVideoModel();

    void addYCPlayCallback(YCPlayListener listener);

    void clearYCPlayCallback();

    /** Prepares the model's video and starts it once prepared. */
    void start();

    void pause();

    boolean isPlaying();

    void setMute(boolean mute);

    void stopAndRelease();
}
