package callara.client.android.library.bean;

import android.net.Uri;

import callara.client.android.support.ImageDisplayer;
import callara.client.android.utils.java.UriUtils;

import java.io.Serializable;

/**
 * An expert who answers help questions: professionalType 1 is a master, 2 an expert; isAnswer 1
 * when the expert takes questions now.
 */
public class ProfessionalBean implements Serializable {
    private static final long serialVersionUID = -1875301968044932061L;

    public long uid;
    public String name;
    public String title;
    public String icon;
    public int professionalType;
    public int isAnswer;

    public boolean isAnswer() {
        return isAnswer == 1;
    }

    public Uri getBigIconUri() {
        Uri uri = UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(icon));
        return uri == null ? Uri.EMPTY : uri;
    }
}
