/*
 * Keeps one shared map from url to the FileDownloader task fetching it, so a url that is already
 * being fetched is not fetched again. download creates the task, records it under its url and
 * starts it. When the task completes, pauses or fails, its listener drops the entry through
 * finished. Only on completion and failure does it also call every DownloadListener that was added
 * with addListener.
 */
package callara.client.android.library.controller;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Downloads files (images such as a user's cover) through FileDownloader, one task per url at a
 * time, and tells the registered listeners how each task ends.
 */
public class DownloadController {

    /** The end of a download task. */
    public interface DownloadListener {
        void completed(BaseDownloadTask task);

        void error(BaseDownloadTask task, Throwable e);
    }

    /** A DownloadListener whose callbacks do nothing until overridden. */
    public static class BaseDownloadListener implements DownloadListener {
        @Override
        public void completed(BaseDownloadTask task) {
        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
        }
    }

    /**
     * Each callback walks this list without a lock. A copy-on-write list gives each loop a
     * snapshot, so a listener that removes itself inside completed or error does not disturb the
     * loop.
     */
    private final List<DownloadListener> mListeners = new CopyOnWriteArrayList<>();
    /**
     * Keyed by the url given to download. An entry lives from just before start until finished
     * removes it, and the map is only touched inside synchronized methods.
     */
    private final Map<String, BaseDownloadTask> mRunningTasks = new HashMap<>();

    public static DownloadController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Initialization-on-demand holder: the JVM creates INSTANCE once, when getInstance first
     * touches this class, without explicit locking.
     */
    private static class SingletonHolder {
        public static final DownloadController INSTANCE = new DownloadController();
    }

    private DownloadController() {
    }

    /** Where the account's copy of the image at url is kept. */
    public static File generateDownloadImageSaveFile(Account account, String url) {
        File dir = new File(BaseApplication.app.getCacheDir(), "download/" + account.getUid());
        dir.mkdirs();
        // The name is the url's hash in hex, so one url always maps to the same file for one
        // account. For example, a hash of 255 gives "ff", and a negative hash gives eight hex
        // digits.
        return new File(dir, Integer.toHexString(url.hashCode()));
    }

    public void addListener(DownloadListener listener) {
        // Null and an already registered listener are both ignored, so each listener is called at
        // most once per event.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(DownloadListener listener) {
        mListeners.remove(listener);
    }

    public synchronized BaseDownloadTask getRunningDownloadTask(String url) {
        return mRunningTasks.get(url);
    }

    /** Starts downloading url into file, unless a task for url is already running. */
    public synchronized void download(String url, File file) {
        // A second request for a url that is still running is dropped even if file differs, so its
        // path is not written.
        if (mRunningTasks.containsKey(url)) {
            return;
        }
        BaseDownloadTask task = FileDownloader.getImpl().create(url).setPath(file.getAbsolutePath())
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        // The entry is removed before the listeners run, so a listener may call
                        // download again for the same url and get a new task.
                        finished(task);
                        for (DownloadListener l : mListeners) {
                            l.completed(task);
                        }
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        // A pause frees the url for a new download but tells no DownloadListener.
                        finished(task);
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        finished(task);
                        for (DownloadListener l : mListeners) {
                            l.error(task, e);
                        }
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                    }
                });
        // Recorded before start, so finished always finds the entry to remove.
        mRunningTasks.put(url, task);
        task.start();
    }

    private synchronized void finished(BaseDownloadTask task) {
        // getUrl gives the url the task was created with, which is the key used in download.
        mRunningTasks.remove(task.getUrl());
    }
}
