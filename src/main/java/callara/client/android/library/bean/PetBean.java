/*
 * Serializable pet profile in which every instance field is marked @Expose, so a Gson instance set
 * to honour that annotation includes each one. Coded fields are read through boolean helpers. The
 * icon URL is turned into Uri size variants through ImageDisplayer, and each variant falls back to
 * Uri.EMPTY.
 */
package callara.client.android.library.bean;

import android.net.Uri;

import com.google.gson.annotations.Expose;

import callara.client.android.support.GsonUtils;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.utils.java.UriUtils;

import java.io.Serializable;

/**
 * 宠物信息
 */
public class PetBean implements Serializable {
    private static final long serialVersionUID = -9020718794177486099L;

    @Expose
    public long id;
    @Expose
    public long uid;
    @Expose
    public String userName;
    @Expose
    public String name;
    @Expose
    public int gender;
    @Expose
    public String icon;
    @Expose
    public long birthday;
    @Expose
    public int sterilization;
    @Expose
    public int weight;
    @Expose
    public long goHomeTime;// 回家时间
    @Expose
    public long dieTime;// 死亡时间
    @Expose
    public PetBreedBean breed;
    @Expose
    public DeviceInfoBean deviceInfo;
    @Expose
    public long createTime;// 添加时间

    public boolean isBoy() {
        return gender == 1;
    }

    /**
     * Code 2 means sterilized and 0 means not. Any other value, such as 1, makes both helpers
     * false.
     */
    public boolean isSterilization() {
        return sterilization == 2;
    }

    public boolean isNoSterilization() {
        return sterilization == 0;
    }

    public String toJsonString() {
        return GsonUtils.getInstance().parseIfNull(this);
    }

    /**
     * Never returns null, because a failed parse becomes Uri.EMPTY; the two methods below follow
     * the same rule.
     */
    public Uri getSmallIconUri() {
        Uri uri = UriUtils.parseUri(ImageDisplayer.getS60PicUrl(icon));
        if (uri == null) {
            uri = Uri.EMPTY;
        }
        return uri;
    }

    public Uri getBigIconUri() {
        Uri uri = UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(icon));
        if (uri == null) {
            uri = Uri.EMPTY;
        }
        return uri;
    }

    public Uri getWebIconUri() {
        Uri uri = UriUtils.parseUri(ImageDisplayer.getS150PicUrl(icon));
        if (uri == null) {
            uri = Uri.EMPTY;
        }
        return uri;
    }

    public void setIcon(String url) {
        icon = url;
    }

    public String getIcon() {
        return icon;
    }

}
