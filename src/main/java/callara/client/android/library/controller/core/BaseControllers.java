/*
 * Runs each controller's work off the main thread and posts every listener callback through one
 * main-looper handler. A controller's callbacks therefore arrive in the order they were posted,
 * starting with onStart. Data controllers can read the cache (memory first, then file) before
 * going to the network, and can save a non-null result afterwards. Command controllers skip the
 * cache and run onPreRun on the caller's thread. Both paths hand the listener only
 * ClientException, wrapping any RuntimeException. A cancel drops callbacks that are not yet
 * delivered, whether they are still to be posted or already queued.
 */
package callara.client.android.library.controller.core;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.ImageUrlBean;
import callara.client.android.library.bean.UploadFileResultBean;
import callara.client.android.library.controller.UploadController;
import callara.client.android.library.store.local.cache.CacheResult;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.utils.BitmapUtils;
import dravidor.client.android.controller.R;

import java.io.File;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The base of every controller: runs the work off the main thread and hands each callback to the
 * listener on the main thread, unless the controller was cancelled. Data controllers read and
 * save their result in the account's cache store.
 */
public class BaseControllers {

    /**
     * Every listener callback is posted here, so UI code in listeners runs on the main thread and
     * in posting order.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    /**
     * A cached pool starts a new thread whenever none is idle, so concurrent HTTP requests run in
     * parallel with no fixed upper bound.
     */
    private static final ThreadPoolExecutor sHttpExecutor = (ThreadPoolExecutor) Executors.newCachedThreadPool();
    /**
     * Each of these two queues has a single thread, so work submitted to one queue runs one task
     * at a time in submission order.
     */
    private static final ThreadPoolExecutor sIOQueue = newQueue();
    private static final ThreadPoolExecutor sDBQueue = newQueue();

    protected <T> Controller runDataController(final ControllerCacheParams cacheParams, final Account account, Listener<T> listener,
                                               final ControllerRunnable<T> runnable) {
        final Controller controller = new Controller(account, listener);
        // onStart is posted before the work is submitted. The main handler is FIFO, so onStart is
        // delivered before any cache, result or error callback.
        callStart(controller);
        // Resolved on the calling thread from the runnable's generic superclass, so the cache
        // readers know what type to rebuild; new ControllerRunnable<WalkBean>(){} yields WalkBean.
        final Type type = resultType(runnable);
        runToAsyncThreadWithHttp(new Runnable() {
            @Override
            public void run() {
                // The cache is read on the worker before the network call, so a cached result
                // reaches the listener first. A miss reports onCacheFail, and the request
                // continues either way.
                if (cacheParams != null && cacheParams.readCache) {
                    CacheResult<T> cache = readCache(account, type, cacheParams.keys);
                    if (cache != null) {
                        callCacheComplete(controller, cache.result);
                    } else {
                        callCacheFail(controller);
                    }
                }
                try {
                    T result = runnable.run(controller);
                    runnable.onPostRun(controller, result);
                    // A null result is still delivered to onNext, but it is never saved to the
                    // cache.
                    if (cacheParams != null && cacheParams.saveCache && result != null) {
                        account.getHttpCacheStoreManager().saveCache(result, cacheParams.keys);
                    }
                    // On success the listener gets onNext and then onComplete. On the error path
                    // it gets onError and no onComplete.
                    callNext(controller, result);
                    callComplete(controller);
                } catch (ClientException e) {
                    runnable.onPreError(controller, e);
                    callError(controller, e);
                } catch (RuntimeException e) {
                    ClientException error = new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail));
                    error.setException(e);
                    runnable.onPreError(controller, error);
                    callError(controller, error);
                }
            }
        });
        return controller;
    }

    /**
     * Uses the generic get-data failure text when the caller names no message of its own.
     */
    protected <T> Controller runCommandController(Account account, Listener<T> listener, final ControllerRunnable<T> runnable) {
        return runCommandController(account, listener, runnable, R.string.exception_getdata_fail);
    }

    /**
     * A write: onPreRun first, then the work; an error that is not the server's own is reported
     * with the message failTextId.
     */
    protected <T> Controller runCommandController(Account account, Listener<T> listener, final ControllerRunnable<T> runnable,
                                                  final int failTextId) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        // Runs synchronously on the caller's thread before the work is submitted. If the caller is
        // the main thread, this runs before the posted onStart is delivered.
        runnable.onPreRun(controller);
        runToAsyncThreadWithHttp(new Runnable() {
            @Override
            public void run() {
                try {
                    T result = runnable.run(controller);
                    runnable.onPostRun(controller, result);
                    callNext(controller, result);
                    callComplete(controller);
                } catch (ClientException e) {
                    runnable.onPreError(controller, e);
                    callError(controller, e);
                } catch (RuntimeException e) {
                    ClientException error = new ClientException(PetStringUtil.getString(failTextId));
                    error.setException(e);
                    runnable.onPreError(controller, error);
                    callError(controller, error);
                }
            }
        });
        return controller;
    }

    /**
     * The file cache is tried only on a memory miss. A ClientException while reading the file
     * counts as a miss, so null means neither cache holds the keys.
     */
    private <T> CacheResult<T> readCache(Account account, Type type, Object[] keys) {
        CacheResult<T> cache = account.getHttpCacheStoreManager().getMemoryCache(type, keys);
        if (cache == null) {
            try {
                cache = account.getHttpCacheStoreManager().getFileCache(type, keys);
            } catch (ClientException e) {
                cache = null;
            }
        }
        return cache;
    }

    /**
     * Only the direct superclass is examined. When it is not parameterized, Object.class is
     * returned.
     */
    private static Type resultType(ControllerRunnable<?> runnable) {
        Type superType = runnable.getClass().getGenericSuperclass();
        if (superType instanceof ParameterizedType) {
            return ((ParameterizedType) superType).getActualTypeArguments()[0];
        }
        return Object.class;
    }

    /**
     * Uploads the images one after the other and adds each one's URL with its "width,height" to
     * imageUrls; success runs when all are up, fail at the first that is not.
     */
    protected void uploadImagesWithSize(final Account account, final LinkedList<Uri> imageUris, final List<ImageUrlBean> imageUrls,
                                        final Runnable success, final Runnable fail) {
        // Uploads run on the HTTP pool, so success and fail run on that worker thread, not on the
        // main thread.
        runToAsyncThreadWithHttp(new Runnable() {
            @Override
            public void run() {
                try {
                    // Uploads go one at a time. At the first ClientException the loop stops, and
                    // URLs already added stay in imageUrls.
                    for (Uri uri : imageUris) {
                        String path = uri.getPath();
                        UploadFileResultBean result = UploadController.getInstance().uploadFileSync(account, 1, 0, path);
                        // The size is read from the local file: a 640 by 480 image is stored as
                        // "640,480".
                        int[] size = BitmapUtils.getBitmapSize(new File(path));
                        imageUrls.add(new ImageUrlBean(result.url, size[0] + "," + size[1]));
                    }
                } catch (ClientException e) {
                    fail.run();
                    return;
                }
                success.run();
            }
        });
    }

    protected void callStart(final Controller controller) {
        runToMainThread(controller, new Runnable() {
            @Override
            public void run() {
                controller.getListener().onStart(controller);
            }
        });
    }

    protected void callCacheComplete(final Controller controller, final Object result) {
        runToMainThread(controller, new Runnable() {
            @Override
            public void run() {
                controller.getListener().onCacheComplete(controller, result);
            }
        });
    }

    protected void callCacheFail(final Controller controller) {
        runToMainThread(controller, new Runnable() {
            @Override
            public void run() {
                controller.getListener().onCacheFail(controller);
            }
        });
    }

    /**
     * With no extras the two-argument onNext is called. Otherwise the three-argument form is
     * called, and by default it forwards to the two-argument one.
     */
    protected void callNext(final Controller controller, final Object result, final Object... extras) {
        runToMainThread(controller, new Runnable() {
            @Override
            public void run() {
                if (extras.length == 0) {
                    controller.getListener().onNext(controller, result);
                } else {
                    controller.getListener().onNext(controller, result, extras);
                }
            }
        });
    }

    protected void callError(final Controller controller, final ClientException error) {
        runToMainThread(controller, new Runnable() {
            @Override
            public void run() {
                controller.getListener().onError(controller, error);
            }
        });
    }

    protected void callComplete(final Controller controller) {
        runToMainThread(controller, new Runnable() {
            @Override
            public void run() {
                controller.getListener().onComplete(controller);
            }
        });
    }

    /**
     * Cancel is checked twice: a callback is not posted if the controller is already cancelled or
     * has no listener, and a posted callback is dropped if a cancel comes before it runs. After
     * cancel() returns on the main thread, no further callback is delivered.
     */
    private void runToMainThread(final Controller controller, final Runnable runnable) {
        if (controller.getListener() == null || controller.isCancel()) {
            return;
        }
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!controller.isCancel()) {
                    runnable.run();
                }
            }
        });
    }

    /** A queue that runs its work one at a time, in order. */
    private static ThreadPoolExecutor newQueue() {
        // One thread both core and max, with an unbounded queue, so submissions are never rejected
        // and run strictly FIFO. The zero keep-alive does not stop the core thread.
        return new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    }

    /**
     * For network work that may run in parallel with other requests.
     */
    protected void runToAsyncThreadWithHttp(Runnable runnable) {
        sHttpExecutor.execute(runnable);
    }

    /**
     * For file work that must not overlap and must keep its order.
     */
    protected void runToAsyncCommandQueueWithIO(Runnable runnable) {
        sIOQueue.execute(runnable);
    }

    /**
     * For database work that must not overlap and must keep its order.
     */
    protected void runToAsyncCommandQueueWithDB(Runnable runnable) {
        sDBQueue.execute(runnable);
    }
}
