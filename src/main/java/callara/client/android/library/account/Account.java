package callara.client.android.library.account;

import android.content.Context;

import com.google.gson.Gson;

import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.library.store.local.cache.HttpCacheStoreManager;
import callara.client.android.library.store.local.db.DBStoreManager;
import callara.client.android.library.store.local.file.FileStoreManager;
import callara.client.android.library.store.local.image.ImageCacheManager;
import callara.client.android.library.store.local.video.VideoResourceStoreManager;
import callara.client.android.library.store.remote.core.HttpStoreManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The account the app runs under: a signed-in user (uid, session token and the user's own
 * details) or a visitor (uid 0). Each account has its own stores.
 */
public class Account {

    long uid;
    String token;
    String code;
    String disable;
    String nickName;
    String icon;
    String signText;
    int level;
    List<PetBean> pets = new ArrayList<>();
    UserInfoBean space;

    private final HttpStoreManager mHttpStoreManager;
    private final HttpCacheStoreManager mHttpCacheStoreManager;
    private final DBStoreManager mDBStoreManager;
    private final ImageCacheManager mImageCacheManager;
    private final FileStoreManager mFileStoreManager;
    private final VideoResourceStoreManager mVideoResourceStoreManager;

    Account(Context context, long uid, String token) {
        this.uid = uid;
        this.token = token;
        mHttpStoreManager = new HttpStoreManager(this);
        mHttpCacheStoreManager = new HttpCacheStoreManager(new File(context.getCacheDir(), "http/" + uid));
        mDBStoreManager = new DBStoreManager(context);
        mImageCacheManager = new ImageCacheManager();
        mFileStoreManager = new FileStoreManager(context, uid);
        mVideoResourceStoreManager = new VideoResourceStoreManager(new File(context.getFilesDir(), "video/" + uid));
    }

    public long getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    /** The user's own public code, which share links carry. */
    public String getCode() {
        return code;
    }

    /** The user's avatar URL; empty when none is set. */
    public String getIcon() {
        return icon;
    }

    public boolean isVistor() {
        return uid <= 0;
    }

    /** How the user signed in: 1 by phone number, the only way there is; 0 for a visitor. */
    public int getLoginType() {
        return isVistor() ? 0 : 1;
    }

    /** Every sign-in is by phone number, so a signed-in user's phone is bound. */
    public boolean isBindPhone() {
        return !isVistor();
    }

    /** The account's key for its own local files and preferences. */
    public String getUuid() {
        return String.valueOf(uid);
    }

    /** The ids of features switched off for the account, comma-separated, as the server keeps them; "" for none. */
    public String getDisable() {
        return disable != null ? disable : "";
    }

    public boolean hasPet() {
        return !pets.isEmpty();
    }

    private int mVideoSharePlaySetting = 2;

    public List<PetBean> getPets() {
        return pets;
    }

    public PetBean getPet(long petId) {
        for (PetBean pet : pets) {
            if (pet.id == petId) {
                return pet;
            }
        }
        return null;
    }

    /** Whether the pet is one of the signed-in user's own. */
    public boolean isMyPet(long petId) {
        return getPet(petId) != null;
    }

    /** Autoplay of share videos: 0 never, 1 on any network, 2 (the default) on Wi-Fi only. */
    public int getVideoSharePlaySetting() {
        return mVideoSharePlaySetting;
    }

    public void setVideoSharePlaySetting(int setting) {
        mVideoSharePlaySetting = setting;
    }

    public UserBean makeUserBean() {
        UserBean user = new UserBean();
        user.uid = uid;
        user.nickName = nickName;
        user.icon = icon;
        user.signText = signText;
        user.pets = new ArrayList<>(pets);
        return user;
    }

    /** The user's level (parties may ask for a least level to post). */
    public int getLevel() {
        return level;
    }

    /** The user's small avatar. */
    public android.net.Uri getSmallIconUri() {
        return makeUserBean().getSmallIconUri();
    }

    /** The code others enter when invited by this user: the user's own code. */
    public String getInviteCode() {
        return code;
    }

    /** Remembers the own space as the server last answered it (its cover and counts). */
    public void setSpace(UserInfoBean space) {
        this.space = space;
    }

    /** The own space as far as the account knows it: the last answer, with the user and the pets. */
    public UserInfoBean makeUserInfoBean() {
        UserInfoBean info = space != null ? new Gson().fromJson(new Gson().toJson(space), UserInfoBean.class) : new UserInfoBean();
        info.user = makeUserBean();
        info.pets = new ArrayList<>(pets);
        return info;
    }

    public HttpStoreManager getHttpStoreManager() {
        return mHttpStoreManager;
    }

    public HttpCacheStoreManager getHttpCacheStoreManager() {
        return mHttpCacheStoreManager;
    }

    public DBStoreManager getDBStoreManager() {
        return mDBStoreManager;
    }

    public ImageCacheManager getImageCacheManager() {
        return mImageCacheManager;
    }

    public FileStoreManager getFileStoreManager() {
        return mFileStoreManager;
    }

    /** The video editor's stickers and music the account has downloaded. */
    public VideoResourceStoreManager getVideoResourceStoreManager() {
        return mVideoResourceStoreManager;
    }
}
