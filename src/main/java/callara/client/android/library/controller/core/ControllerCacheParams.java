package callara.client.android.library.controller.core;

/**
 * Whether a data controller reads its cached result first and saves the new one, and the cache
 * key: a name plus the query parameters.
 */
public class ControllerCacheParams {

    public final boolean readCache;
    public final boolean saveCache;
    public final Object[] keys;

    public ControllerCacheParams(boolean readCache, boolean saveCache, Object... keys) {
        this.readCache = readCache;
        this.saveCache = saveCache;
        this.keys = keys;
    }
}
