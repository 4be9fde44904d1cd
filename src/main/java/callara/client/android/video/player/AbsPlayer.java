/*
 * The base for players: it holds the current VideoModel and a listener list, and subclasses fire
 * callbacks by looping over listeners().
 */
package callara.client.android.video.player;

import callara.client.android.video.player.model.VideoModel;

import java.util.ArrayList;
import java.util.List;

/** The model and listeners of a player, and the dispatch of its callbacks (all on the main thread). */
public abstract class AbsPlayer implements IYCPlayer {

    protected VideoModel mVideoModel;
    private final List<YCPlayListener> mListeners = new ArrayList<>();

    @Override
    public void setVideoModel(VideoModel videoModel) {
        mVideoModel = videoModel;
    }

    @Override
    public VideoModel getVideoModel() {
        return mVideoModel;
    }

    @Override
    public void addYCPlayCallback(YCPlayListener listener) {
        // Null and already-added listeners are skipped, so each listener receives each callback at
        // most once.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    @Override
    public void clearYCPlayCallback() {
        mListeners.clear();
    }

    protected List<YCPlayListener> listeners() {
        // Returns a copy, so a listener that adds or clears listeners during a callback does not
        // disturb the subclass's loop.
        return new ArrayList<>(mListeners);
    }
}
