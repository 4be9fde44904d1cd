package callara.client.android.library.store.local.sharepre;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.http.bean.PetLocationBean;

/**
 * The tracker screens' choices kept on the device, per signed-in user: the pet last chosen on each
 * screen, each pet's fence radius and fence switch, and the last tracker position each screen
 * received (shown when a new one cannot be had).
 */
public class HardwarePreferencesStore {

    private HardwarePreferencesStore() {
    }

    private static SharedPreferences preferences(Account account) {
        return BaseApplication.app.getSharedPreferences("hardware_" + account.getUid(), Context.MODE_PRIVATE);
    }

    private static long getLong(Account account, String key) {
        return preferences(account).getLong(key, -1);
    }

    private static void saveLong(Account account, String key, long value) {
        preferences(account).edit().putLong(key, value).apply();
    }

    private static PetLocationBean getLocation(Account account, String key) {
        return new Gson().fromJson(preferences(account).getString(key, null), PetLocationBean.class);
    }

    /** An answer that comes late (an HTTP one after a push) doesn't replace a newer position. */
    private static synchronized void saveLocation(Account account, String key, PetLocationBean location) {
        PetLocationBean saved = getLocation(account, key);
        if (saved == null || saved.lastLocationTime <= location.lastLocationTime) {
            preferences(account).edit().putString(key, new Gson().toJson(location)).apply();
        }
    }

    public static long getLastChoiceWalkPet(Account account) {
        return getLong(account, "walk_pet");
    }

    public static void saveLastChoiceWalkPet(Account account, long petId) {
        saveLong(account, "walk_pet", petId);
    }

    public static long getLastChoiceLocationPet(Account account) {
        return getLong(account, "location_pet");
    }

    public static void saveLastChoiceLocationPet(Account account, long petId) {
        saveLong(account, "location_pet", petId);
    }

    public static long getLastChoiceTrackPet(Account account) {
        return getLong(account, "track_pet");
    }

    public static void saveLastChoiceTrackPet(Account account, long petId) {
        saveLong(account, "track_pet", petId);
    }

    /** The fence radius (m), -1 when never set. */
    public static int getFenceByPetId(Account account, long petId) {
        return (int) getLong(account, "fence_" + petId);
    }

    public static void saveFenceByPetId(Account account, long petId, int radius) {
        saveLong(account, "fence_" + petId, radius);
    }

    public static boolean getFenceEnableByPetId(Account account, long petId) {
        return preferences(account).getBoolean("fence_enable_" + petId, false);
    }

    public static void saveFenceEnableByPetId(Account account, long petId, boolean enable) {
        preferences(account).edit().putBoolean("fence_enable_" + petId, enable).apply();
    }

    /** The last position the location screen received for the pet, or null. */
    public static PetLocationBean getLastLocaPetLocation(Account account, long petId) {
        return getLocation(account, "loca_location_" + petId);
    }

    public static void saveLastLocaPetLocation(Account account, PetLocationBean location) {
        saveLocation(account, "loca_location_" + location.petId, location);
    }

    /** The last position the fence screen received for the pet, or null. */
    public static PetLocationBean getLastWalkPetLocation(Account account, long petId) {
        return getLocation(account, "walk_location_" + petId);
    }

    public static void saveLastWalkPetLocation(Account account, PetLocationBean location) {
        saveLocation(account, "walk_location_" + location.petId, location);
    }
}
