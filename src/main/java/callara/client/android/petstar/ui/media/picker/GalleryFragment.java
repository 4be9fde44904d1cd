package callara.client.android.petstar.ui.media.picker;

import android.support.v4.app.Fragment;

import callara.client.android.library.entity.Media;

import java.io.Serializable;

/**
 * The picker's gallery page, in its plainest form: what callers use of it is ChoiceMedia, one
 * picked photo or video as the picker hands it back (result extra "datas").
 */
public class GalleryFragment extends Fragment {

    public static class ChoiceMedia implements Serializable {

        private static final long serialVersionUID = 2093740580611563925L;

        public Media media;
        /** The photo's uri as it is used: the picked file's, or its edited (cropped) copy's. */
        public String croppedUri;
        /** A video picked from the device, not one just recorded. */
        public boolean isLocalVideo;

        public ChoiceMedia(Media media) {
            this.media = media;
        }
    }
}
