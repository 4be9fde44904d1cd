/*
 * Holds one FrescoCacheManager, built with this manager and returned on every call.
 */
package callara.client.android.library.store.local.image;

/** The account's image caches. */
public class ImageCacheManager {

    private final FrescoCacheManager mFrescoCacheManager = new FrescoCacheManager();

    public FrescoCacheManager getFrescoCacheManager() {
        return mFrescoCacheManager;
    }
}
