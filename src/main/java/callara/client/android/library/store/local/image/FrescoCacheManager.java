package callara.client.android.library.store.local.image;

import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequest;

/** Fresco's image caches. */
public class FrescoCacheManager {

    /** Fetches the image into the disk cache only, for a later DISK_CACHE load. */
    public void prefetchToDiskCache(String url) {
        Fresco.getImagePipeline().prefetchToDiskCache(ImageRequest.fromUri(Uri.parse(url)), null);
    }

    /** Drops the image from the memory cache (it stays on disk). */
    public void evictFromMemoryCache(String url) {
        Fresco.getImagePipeline().evictFromMemoryCache(Uri.parse(url));
    }
}
