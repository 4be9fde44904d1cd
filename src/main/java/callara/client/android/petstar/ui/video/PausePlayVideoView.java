/*
 * Wraps the player view of a share row and adds a mute switch that is passed on to the current
 * player.
 */
package callara.client.android.petstar.ui.video;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import callara.client.android.video.player.IYCPlayer;
import callara.client.android.video.player.view.PlayerView;

/** The video view of a share row: plays, stops and mutes its player. */
public class PausePlayVideoView extends PlayerView {

    public PausePlayVideoView(Context context) {
        super(context);
    }

    public PausePlayVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setup(Activity activity, IYCPlayer player, YCPlayerViewCallback callback) {
        // Only hands on to the base view.
        super.setup(activity, player, callback);
    }

    public void setMute(boolean mute) {
        // With no player set up yet, the call does nothing.
        if (getPlayer() != null) {
            getPlayer().setMute(mute);
        }
    }
}
