/*
 * Adapts the main Looper to the Executor interface, so code that takes an Executor can deliver
 * work onto the UI thread. One shared instance is made on the first getInstance call.
 */
package callara.client.android.utils.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Runs work on the main thread, after what is already queued there.
 */
public class MainThreadExecutor implements Executor {

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static MainThreadExecutor getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static final MainThreadExecutor INSTANCE = new MainThreadExecutor();
    }

    private MainThreadExecutor() {
    }

    @Override
    public void execute(Runnable command) {
        // post always queues, even when called from the main thread, so the command never runs
        // inline before execute returns.
        mHandler.post(command);
    }
}
