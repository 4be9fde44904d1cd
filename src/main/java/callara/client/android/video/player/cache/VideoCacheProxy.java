package callara.client.android.video.player.cache;

import java.io.File;

/**
 * The video cache: a video already downloaded into the cache directory is played from there,
 * any other straight from its url.
 */
public class VideoCacheProxy {

    private final File mDir;

    public VideoCacheProxy(File dir) {
        mDir = dir;
    }

    private File cacheFile(String url) {
        return new File(mDir, Integer.toHexString(url.hashCode()) + ".mp4");
    }

    public String getProxyUrl(String url) {
        File file = cacheFile(url);
        return file.exists() ? file.getAbsolutePath() : url;
    }

    public void deleteCacheFile(String url) {
        File file = cacheFile(url);
        if (file.exists()) {
            file.delete();
        }
    }
}
