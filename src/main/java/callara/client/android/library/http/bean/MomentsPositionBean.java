package callara.client.android.library.http.bean;

import java.io.Serializable;

/**
 * An ad placed at a 1-based position of the recommended post list, shown from beginTime to
 * endTime (epoch ms). Sorts by position, smallest first.
 */
public class MomentsPositionBean implements Serializable, Comparable<MomentsPositionBean> {
    private static final long serialVersionUID = 8839010236217346652L;

    public long id;
    public int position;
    public String icon;
    public long beginTime;
    public long endTime;
    public int openType;
    public String redirectUrl;

    @Override
    public int compareTo(MomentsPositionBean other) {
        return Integer.compare(position, other.position);
    }
}
