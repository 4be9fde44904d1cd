/*
 * Hands Runnables to one process-wide thread pool; the holder class creates the single instance on
 * the first getInstance call.
 */
package callara.client.android.utils.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the main thread on a shared pool.
 */
public class AsyncExecutor {

    /**
     * A cached pool reuses idle threads and starts new ones when none are free, so tasks never
     * wait behind each other; nothing here shuts it down.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    public static AsyncExecutor getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static final AsyncExecutor INSTANCE = new AsyncExecutor();
    }

    private AsyncExecutor() {
    }

    public void execute(Runnable runnable) {
        mExecutor.execute(runnable);
    }
}
