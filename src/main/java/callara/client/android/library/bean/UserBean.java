/*
 * Holds a user profile and the relation between that user and the logged-in account. The relation
 * is an integer state that setAttention moves between values and that the attention predicates
 * read; UserController's special-user check makes attention true regardless of relation. Equality
 * and hash use only uid, so two beans with the same uid but different nicknames match in sets and
 * maps. The icon getters turn the icon url into a sized variant through ImageDisplayer and never
 * return null.
 */
package callara.client.android.library.bean;

import android.net.Uri;
import android.text.TextUtils;

import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.support.GsonUtils;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.utils.Helper;
import callara.client.android.utils.java.BitUtils;
import callara.client.android.utils.java.UriUtils;

import java.io.Serializable;
import java.util.List;

import dravidor.client.android.controller.R;

public class UserBean implements Serializable {
    private static final long serialVersionUID = -7777805041407328486L;

    public long uid;
    public int gender;
    public String icon;
    public int vip;
    public int authUserType;
    public int level;
    public String cityName;
    public int cityId;
    public String address;
    public long birthday;

    public String nickName;
    /**
     * Relation values read in this class are 0 none, 2 following, 3 fan and 4 friend; setAttention
     * also uses 1.
     */
    public int relation;
    private int isSpecial;
    public String signText;
    public String note;
    public List<PetBean> pets;

    public int expert;
    public int professionalType;
    public int chatPrivacy;
    public String authExplain;

    public boolean isSpecial() {
        return isSpecial == 1;
    }

    public void setSpecial(boolean special) {
        // Writes 2 for false, so only 1 reads as special.
        isSpecial = special ? 1 : 2;
    }

    public boolean isAuthFlag() {
        return authUserType == 1;
    }

    public boolean isRedskin() {
        return authUserType == 2;
    }

    public boolean isExpert() {
        return expert == 1;
    }

    public boolean isProfessional() {
        return professionalType == 1 || professionalType == 2;
    }

    public boolean isAuthFlagSpecial() {
        if(UserController.getInstance().isSpecialUser(uid)) {
            return true;
        }
        return isExpert();
    }

    /**
     * 是否显示客服消息
     */
    public boolean isShowMessageNotice() {
        // Reads bit 0 of the fourth byte that Helper.int2Bytes produces from chatPrivacy; the
        // notice is shown when BitUtils reports that bit as not set.
        byte[] bytes = Helper.int2Bytes(chatPrivacy);
        if(!BitUtils.checkBitValue(bytes[3], 0)) {
            return true;
        }
        return false;
    }

    public boolean isBoy() {
        return gender == 1;
    }

    public boolean isNoRelation() {
        return relation == 0;
    }

    public boolean isAttentionOrFriend() {
        return UserController.getInstance().isSpecialUser(uid) || relation == 2 || relation == 4;
    }

    public boolean isAttention() {
        return UserController.getInstance().isSpecialUser(uid) || relation == 2;
    }

    public boolean isFans() {
        return relation == 3;
    }

    public boolean isFriend() {
        return relation == 4;
    }

    public void setAttention(boolean isAttention) {
        // Unfollowing turns friend (4) into fan (3) and following (2) into 1; following turns 0 or
        // 1 into 2 and fan (3) into 4. Any other value is left unchanged.
        if(!isAttention) {
            if(relation == 4) {
                relation = 3;
            } else if(relation == 2) {
                relation = 1;
            }
        } else {
            if(relation == 1 || relation == 0) {
                relation = 2;
            } else if(relation == 3) {
                relation = 4;
            }
        }
    }

    public boolean isCanBeChat() {
        // Needs a positive uid and a non-empty display name, where note takes precedence over
        // nickName.
        return uid > 0 && !TextUtils.isEmpty(getDisplayName());
    }

    public boolean isMe() {
        if(AccountManager.getInstance().getLoginAccount().getUid() == uid) {
            return true;
        }
        return false;
    }

    public String getDisplayName() {
        if(TextUtils.isEmpty(note)) {
            return nickName;
        }
        return note;
    }

    public String toJsonString() {
        return GsonUtils.getInstance().parseIfNull(this);
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof  UserBean) {
            if(((UserBean) o).uid == uid) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds the two 32-bit halves of uid together, which keeps it consistent with equals
        // comparing only uid.
        return (int) (uid ^ (uid >>> 32));
    }

    /**
     * Builds a fixed helper user with uid 10001, a preset icon and a localized nickname; no other
     * field is set.
     */
    public static UserBean makeDraviDorHelper() {
        UserBean userBean = new UserBean();
        userBean.setIcon("http://img.example/sysicon/pet_help.jpg");
        userBean.uid = 10001;
        userBean.nickName = PetStringUtil.getString(R.string.dravidor_helper_nickname);
        return userBean;
    }

    public Uri getSmallIconUri() {
        Uri uri = UriUtils.parseUri(ImageDisplayer.getS60PicUrl(icon));
        // A null parse result becomes Uri.EMPTY, so callers can pass the Uri on without a null
        // check.
        if(uri == null) {
            uri = Uri.EMPTY;
        }
        return uri;
    }

    public Uri getBigIconUri() {
        Uri uri = UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(icon));
        if(uri == null) {
            uri = Uri.EMPTY;
        }
        return uri;
    }

    public Uri getWebIconUri() {
        Uri uri = UriUtils.parseUri(ImageDisplayer.getS150PicUrl(icon));
        if(uri == null) {
            uri = Uri.EMPTY;
        }
        return uri;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
