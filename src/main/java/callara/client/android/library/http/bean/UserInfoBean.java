package callara.client.android.library.http.bean;

import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.bean.UserBean;

import java.io.Serializable;
import java.util.List;

/**
 * A user's space as the viewer sees it: the user (with the viewer's relation), the pets, the
 * cover, the counts, whether the viewer blacklisted the user, and the profile details.
 */
public class UserInfoBean implements Serializable {
    private static final long serialVersionUID = 5064418722391920866L;

    public UserBean user;
    public List<PetBean> pets;
    public String cover;
    public int likeNum;
    public int charmValue;
    public int fansNum;
    public int attNum;
    /** 1 when the viewer blacklisted this user. */
    public int isBlack;
    public String authExplain;
    /** 1-based index into the affective states, 0 unset. */
    public int affective;
    /** 1-based index into the horoscopes, 0 unset. */
    public int horoscope;
    public long occupation;
    public String haunts;
    public String interest;
    public List<PetBreedBean> wantBreeds;
    /** How long the user has kept pets, in months. */
    public int petLife;

    public boolean isMe() {
        return user != null && user.isMe();
    }

    public boolean isAttention() {
        return user != null && user.isAttentionOrFriend();
    }

    public boolean isBlack() {
        return isBlack == 1;
    }

    public void setBlack(boolean black) {
        isBlack = black ? 1 : 0;
    }
}
