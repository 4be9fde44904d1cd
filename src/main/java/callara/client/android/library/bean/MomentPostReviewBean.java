/*
 * Serializable review entry with text, images, author, reply count and replies. hasImage is true
 * only for a non-null, non-empty image list.
 */
package callara.client.android.library.bean;

import callara.client.android.library.http.bean.MomentsPostReviewReplyBean;

import java.io.Serializable;
import java.util.List;

public class MomentPostReviewBean implements Serializable {
    private static final long serialVersionUID = 5756765718419030900L;

    public long id;
    public int type;
    public long reviewTime;
    public int cell;
    public String content;
    public List<ImageUrlBean> imageUrls;
    public UserBean user;
    public int replyCount;

    public List<MomentsPostReviewReplyBean> replyList;

    public boolean hasImage() {
        return imageUrls != null && !imageUrls.isEmpty();
    }
}
