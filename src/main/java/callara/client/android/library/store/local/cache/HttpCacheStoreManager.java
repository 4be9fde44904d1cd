package callara.client.android.library.store.local.cache;

import android.text.TextUtils;

import com.google.gson.Gson;

import de.greenrobot.common.io.FileUtils;

import callara.client.android.exception.ClientException;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * The account's cache of server answers and local histories: kept in memory and as JSON files
 * in the account's cache folder, under a key joined from a name and the query parameters.
 */
public class HttpCacheStoreManager {

    private final File mFolder;
    private final Gson mGson = new Gson();
    private final Map<String, CacheResult<String>> mMemory = new HashMap<>();

    public HttpCacheStoreManager(File folder) {
        mFolder = folder;
    }

    public void saveCache(Object bean, Object... keys) {
        String key = makeKey(keys);
        String json = mGson.toJson(bean);
        long time = System.currentTimeMillis();
        synchronized (mMemory) {
            mMemory.put(key, new CacheResult<String>(json, time));
        }
        mFolder.mkdirs();
        try {
            FileUtils.writeUtf8(new File(mFolder, key), json);
        } catch (IOException e) {
            // the memory copy still serves this run
        }
    }

    public <T> CacheResult<T> getMemoryCache(Type type, Object... keys) {
        CacheResult<String> cache;
        synchronized (mMemory) {
            cache = mMemory.get(makeKey(keys));
        }
        if (cache == null) {
            return null;
        }
        T result = mGson.fromJson(cache.result, type);
        return new CacheResult<T>(result, cache.time);
    }

    public <T> CacheResult<T> getFileCache(Type type, Object... keys) throws ClientException {
        String key = makeKey(keys);
        File file = new File(mFolder, key);
        if (!file.isFile()) {
            return null;
        }
        try {
            String json = FileUtils.readUtf8(file);
            synchronized (mMemory) {
                mMemory.put(key, new CacheResult<String>(json, file.lastModified()));
            }
            T result = mGson.fromJson(json, type);
            return new CacheResult<T>(result, file.lastModified());
        } catch (IOException | RuntimeException e) {
            throw new ClientException(e.getMessage());
        }
    }

    /** Drops the cached result of the keys from memory and disk (type: the bean class cached). */
    public void clearCache(Type type, Object... keys) {
        String key = makeKey(keys);
        synchronized (mMemory) {
            mMemory.remove(key);
        }
        new File(mFolder, key).delete();
    }

    private static String makeKey(Object... keys) {
        String key = TextUtils.join("_", keys);
        return key.replaceAll("[^A-Za-z0-9_.-]", "-");
    }
}
