package callara.client.android.library.store.local.cache;

/** A result read from the cache, with the time it was saved. */
public class CacheResult<T> {

    public T result;
    public long time;

    public CacheResult(T result, long time) {
        this.result = result;
        this.time = time;
    }
}
