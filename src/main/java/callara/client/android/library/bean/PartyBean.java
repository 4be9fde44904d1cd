package callara.client.android.library.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A party (photo/video event). replyType 1 accepts photos only, 2 videos only, any other value
 * both; levelLimit is the lowest user level that may take part; isSubscribe 1 means subscribed.
 */
public class PartyBean implements Serializable {
    private static final long serialVersionUID = -897116305337442117L;

    public long id;
    public String title;
    public String content;
    public String icon;
    public int levelLimit;
    public int replyType;
    public int isSubscribe;
    public List<ShareBean> shares;
}
