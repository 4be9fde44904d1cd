package callara.client.android.support;

import com.google.gson.Gson;

/**
 * One shared Gson for turning beans into JSON and back.
 */
public class GsonUtils {

    private final Gson mGson;

    public static GsonUtils getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static final GsonUtils INSTANCE = new GsonUtils();
    }

    private GsonUtils() {
        mGson = new Gson();
    }

    /**
     * Parses json as clazz. Malformed json throws Gson's JsonSyntaxException.
     */
    public <T> T parse(Class<T> clazz, String json) {
        return mGson.fromJson(json, clazz);
    }

    /**
     * Turns object into JSON; a null object gives null.
     */
    public String parseIfNull(Object object) {
        if (object == null) {
            return null;
        }
        return mGson.toJson(object);
    }

    /**
     * Parses json as clazz; null, empty or malformed json gives null instead of throwing.
     */
    public <T> T parseIfNull(Class<T> clazz, String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return mGson.fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }
}
