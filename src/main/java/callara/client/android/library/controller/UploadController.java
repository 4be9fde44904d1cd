/*
 * Checks that a local path names a file and sends it through the account's HttpUploadStore, either
 * as a queued command whose result reaches a Listener or directly on the calling thread. Both
 * paths meet in upload, which turns a missing file or a null answer into a ClientException. The
 * class is a lazily built singleton through its holder.
 */
package callara.client.android.library.controller;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.UploadFileResultBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.store.remote.HttpUploadStore;

import java.io.File;

/**
 * Uploads a local file; the server keeps it and answers the URL it is served back under.
 */
public class UploadController extends BaseControllers {

    public static UploadController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static final UploadController INSTANCE = new UploadController();
    }

    private UploadController() {
    }

    /**
     * @param type     1 an image, 3 a video
     * @param duration a video's length in seconds, else 0
     */
    public Controller uploadFile(final Account account, final int type, final int duration, final String path,
                                 Listener<UploadFileResultBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<UploadFileResultBean>() {
            @Override
            public UploadFileResultBean run(Controller controller) throws ClientException {
                // The controller's tag goes along with the request; the synchronous path has no
                // controller and sends a null tag.
                return upload(account, controller.getTag(), type, duration, path);
            }
        });
    }

    /** The same upload, on the calling thread. */
    public UploadFileResultBean uploadFileSync(Account account, int type, int duration, String path) throws ClientException {
        return upload(account, null, type, duration, path);
    }

    private UploadFileResultBean upload(Account account, String tag, int type, int duration, String path) throws ClientException {
        File file = new File(path);
        // isFile is false both for a missing path and for a directory, so either one ends here
        // before any request.
        if (!file.isFile()) {
            throw new ClientException("文件不存在");
        }
        // The file's own name is sent next to its contents.
        UploadFileResultBean result = account.getHttpStoreManager().getStore(HttpUploadStore.class)
                .uploadFile(tag, type, duration, file.getName(), file);
        // A null answer from the store becomes a ClientException with no message.
        if (result == null) {
            throw new ClientException();
        }
        return result;
    }
}
