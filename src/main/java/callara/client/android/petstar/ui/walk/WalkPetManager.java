package callara.client.android.petstar.ui.walk;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.TrackLocationBean;
import callara.client.android.library.bean.WalkBean;
import callara.client.android.library.bean.WalkpetImageUrlBean;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.support.EventBusUtil;

import java.util.List;

import dravidor.client.android.map.MapUtils;

/**
 * The walk kept on the device while it runs: started with the chosen pets, points and photos
 * added, ended and cleared. It survives the app being closed, so an interrupted walk can be
 * resumed or finished later. Every change is posted as a WalkUpdateEvent on the common bus.
 */
public class WalkPetManager {

    /** A walk untouched for longer than this can no longer be resumed. */
    static final long RESUME_MILLIS = 30 * 60 * 1000L;
    /** Nor can one whose last point is farther than this (m) from where the user is now. */
    static final float RESUME_DISTANCE = 2000;

    private final Gson mGson = new Gson();

    /** The walk of this account changed. */
    public static class WalkUpdateEvent {
        public final WalkBean walkBean;

        WalkUpdateEvent(WalkBean walkBean) {
            this.walkBean = walkBean;
        }
    }

    public static WalkPetManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static final WalkPetManager INSTANCE = new WalkPetManager();
    }

    private WalkPetManager() {
    }

    private SharedPreferences preferences() {
        return BaseApplication.app.getSharedPreferences("walk_pet", Context.MODE_PRIVATE);
    }

    public synchronized WalkBean getWalkingCacheBean(Account account) {
        return mGson.fromJson(preferences().getString("walk_" + account.getUid(), null), WalkBean.class);
    }

    private void save(Account account, WalkBean walkBean) {
        preferences().edit().putString("walk_" + account.getUid(), mGson.toJson(walkBean)).commit();
        EventBusUtil.getInstance().getCommonEventBus().post(new WalkUpdateEvent(walkBean));
    }

    /** A new walk with these pets replaces any kept one. */
    public synchronized WalkBean startWalk(Account account, List<PetBean> pets) {
        WalkBean walkBean = new WalkBean();
        walkBean.pets = pets;
        walkBean.user = account.makeUserBean();
        walkBean.createTime = walkBean.startTime = walkBean.lastAddTime = System.currentTimeMillis();
        save(account, walkBean);
        return walkBean;
    }

    /** Adds where the user is now to the running walk, with the distance from the last point. */
    public synchronized WalkBean addNewLocation(Account account, ClientLatLng clientLatLng) {
        WalkBean walkBean = getWalkingCacheBean(account);
        if (walkBean == null || walkBean.isStop() || clientLatLng == null) {
            return walkBean;
        }
        List<TrackLocationBean> track = walkBean.getTrackLocationList();
        if (!track.isEmpty()) {
            TrackLocationBean last = track.get(track.size() - 1);
            walkBean.updataWalkDistance(MapUtils.calculateLineDistance(last.lat, last.lng,
                    clientLatLng.latitude, clientLatLng.longitude));
        }
        walkBean.addLocation(clientLatLng.latitude, clientLatLng.longitude);
        walkBean.updataWalkTime();
        save(account, walkBean);
        return walkBean;
    }

    /** A photo taken on the running walk. */
    public synchronized WalkBean addImage(Account account, String image) {
        WalkBean walkBean = getWalkingCacheBean(account);
        if (walkBean != null && !walkBean.isStop()) {
            WalkpetImageUrlBean imageUrlBean = new WalkpetImageUrlBean();
            imageUrlBean.image = image;
            walkBean.getImageUrls().add(imageUrlBean);
            save(account, walkBean);
        }
        return walkBean;
    }

    /** Ends the running walk; it stays kept until it is stored on the server and cleared. */
    public synchronized WalkBean stopWalk(Account account) {
        WalkBean walkBean = getWalkingCacheBean(account);
        if (walkBean != null && !walkBean.isStop()) {
            walkBean.updataWalkTime();
            walkBean.setIsStop(true);
            save(account, walkBean);
        }
        return walkBean;
    }

    /** The kept walk can go on: not ended, touched lately and not left far behind. */
    public boolean isValidWalking(WalkBean walkBean, ClientLatLng clientLatLng) {
        if (walkBean == null || walkBean.isStop()
                || System.currentTimeMillis() - walkBean.lastAddTime > RESUME_MILLIS) {
            return false;
        }
        List<TrackLocationBean> track = walkBean.getTrackLocationList();
        if (clientLatLng == null || track.isEmpty()) {
            return true;
        }
        TrackLocationBean last = track.get(track.size() - 1);
        return MapUtils.calculateLineDistance(last.lat, last.lng, clientLatLng.latitude,
                clientLatLng.longitude) <= RESUME_DISTANCE;
    }

    /** The kept walk is worth finishing: it has a route of two points or more. */
    public boolean isValidWalk(WalkBean walkBean) {
        return walkBean != null && walkBean.pets != null && walkBean.getTrackLocationList().size() >= 2;
    }

    public synchronized void clearLastWalkPetBean(Account account) {
        preferences().edit().remove("walk_" + account.getUid()).commit();
        EventBusUtil.getInstance().getCommonEventBus().post(new WalkUpdateEvent(null));
    }
}
