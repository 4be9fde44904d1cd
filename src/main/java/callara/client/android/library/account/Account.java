package callara.client.android.library.account;

import android.content.Context;

import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.store.local.cache.HttpCacheStoreManager;
import callara.client.android.library.store.local.db.DBStoreManager;
import callara.client.android.library.store.local.image.ImageCacheManager;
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
    String nickName;
    String icon;
    List<PetBean> pets = new ArrayList<>();

    private final HttpStoreManager mHttpStoreManager;
    private final HttpCacheStoreManager mHttpCacheStoreManager;
    private final DBStoreManager mDBStoreManager;
    private final ImageCacheManager mImageCacheManager;

    Account(Context context, long uid, String token) {
        this.uid = uid;
        this.token = token;
        mHttpStoreManager = new HttpStoreManager(this);
        mHttpCacheStoreManager = new HttpCacheStoreManager(new File(context.getCacheDir(), "http/" + uid));
        mDBStoreManager = new DBStoreManager(context);
        mImageCacheManager = new ImageCacheManager();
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

    public boolean isVistor() {
        return uid <= 0;
    }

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

    public UserBean makeUserBean() {
        UserBean user = new UserBean();
        user.uid = uid;
        user.nickName = nickName;
        user.icon = icon;
        user.pets = new ArrayList<>(pets);
        return user;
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
}
