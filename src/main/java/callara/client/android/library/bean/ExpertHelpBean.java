/*
 * Holds one question-style post and implements Poster with type code 1, showing title rather than
 * content as its text. Several flags arrive as integers and are read through boolean accessors,
 * each true only at 1. The two setters write different false values back: 0 for isAccepted and 2
 * for isCollect. Coded pet fields map to localized strings and give empty text for unknown codes.
 */
package callara.client.android.library.bean;

import callara.client.android.library.utils.PetStringUtil;

import java.io.Serializable;
import java.util.List;

import dravidor.client.android.controller.R;

public class ExpertHelpBean implements Serializable, Poster {
    private static final long serialVersionUID = 3672623298630380344L;

    public static int TYPE_All = 0;

    public long id;
    public int type;
    public int isHot;
    public int isTop;
    public int isEssence;
    //最新
    public int isNew;
    public String title;
    public String content;
    public int hasImage;
    public int reviewCount;
    public List<String> imageUrls;
    public long createTime;
    public long newReplyTime;
    public UserBean user;
    /**
     * isCollected treats only 1 as collected, while setCollected(false) writes 2, so both the
     * default 0 and 2 read as not collected.
     */
    private int isCollect;

    private int sterilization;
    private int inDisinfestation;
    private int outDisinfestation;
    private int immunity;
    /**
     * Only 1 reads as accepted, and setAccepted(false) writes 0.
     */
    private int isAccepted;

    public boolean isAccepted() {
        return isAccepted == 1;
    }

    public void setAccepted(boolean isAccept) {
        isAccepted = isAccept ? 1 : 0;
    }

    /**
     * Only codes 1 and 2 are mapped here, whereas AdoptDetailBean also maps 3. Any other value
     * gives an empty string.
     */
    public String getSterilization() {
        return sterilization == 1 ? PetStringUtil.getString(R.string.pet_text_618) : sterilization == 2 ? PetStringUtil.getString(R.string.pet_text_1399) : "";
    }

    public String getImmunity() {
        return immunity == 1 ? PetStringUtil.getString(R.string.pet_text_2211) : immunity == 2 ? PetStringUtil.getString(R.string.pet_text_2212) : "";
    }

    public String getInDisinfestation() {
        return inDisinfestation == 1 ? PetStringUtil.getString(R.string.pet_text_2217) : inDisinfestation == 2 ? PetStringUtil.getString(R.string.pet_text_2218) : "";
    }

    public String getOutDisinfestation() {
        return outDisinfestation == 1 ? PetStringUtil.getString(R.string.none_pet_out_disinfestation) : outDisinfestation == 2 ? PetStringUtil.getString(R.string.already_pet_out_disinfestation) : "";
    }

    public boolean isCollected() {
        return isCollect == 1;
    }

    public void setCollected(boolean isCollected) {
        this.isCollect = isCollected ? 1 : 2;
    }

    public boolean isHot() {
        return isHot == 1;
    }

    public boolean isTop() {
        return isTop == 1;
    }

    public boolean isEssence() {
        return isEssence == 1;
    }

    public boolean isNew() {
        return isNew == 1;
    }

    @Override
    public long getSourceId() {
        return 0;
    }

    @Override
    public boolean isSmallImageText() {
        return false;
    }

    /**
     * True whenever the server flag is 1, even if imageUrls is null or empty. For that reason
     * getImageUrl and getImageNum check the list again: a flag of 1 with a null list yields null
     * and 0.
     */
    @Override
    public boolean hasImage() {
        return hasImage == 1 || (imageUrls != null && !imageUrls.isEmpty());
    }

    @Override
    public String getImageUrl() {
        return hasImage() && imageUrls != null && !imageUrls.isEmpty() ? imageUrls.get(0) : null;
    }

    @Override
    public int getImageNum() {
        return hasImage() && imageUrls != null ? imageUrls.size() : 0;
    }

    @Override
    public boolean isVideo() {
        return false;
    }

    /**
     * The title, not content, is the text this Poster shows.
     */
    @Override
    public String getContent() {
        return title;
    }

    @Override
    public long getCreateTime() {
        return createTime;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public int getType() {
        return 1;
    }
}
