package callara.client.android.uilibrary.droppy;

import android.view.View;

/** Told which entry of a drop-down menu was picked: the entry's view and its id (or index). */
public interface DroppyClickCallbackInterface {
    void call(View v, int id);
}
