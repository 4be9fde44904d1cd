/*
 * Reads the server's sticker categories, the stickers of a category and the music through the
 * account's HttpVideoStore as data controllers. It also downloads a single sticker or music as a
 * command. The command asks the account's VideoResourceStoreManager whether the item is already
 * kept; if not, it opens the item's URL over HttpURLConnection and hands the stream to the store
 * to save. Any IOException on the way, including a null URL or a non-200 answer, becomes a
 * ClientException carrying the download-failed string. The class is a lazily built singleton
 * through its holder.
 */
package callara.client.android.library.controller;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.VideoMusicBean;
import callara.client.android.library.bean.VideoStickerBean;
import callara.client.android.library.bean.VideoStickerCategoryBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.store.local.video.VideoResourceStoreManager;
import callara.client.android.library.store.remote.HttpVideoStore;
import callara.client.android.library.utils.PetStringUtil;
import dravidor.client.android.controller.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * The video editor's resources: the sticker categories, their stickers and the background music
 * the server lists, and the download of a sticker or a music into the account's
 * VideoResourceStoreManager (kept ones are not downloaded again).
 */
public class VideoResourceController extends BaseControllers {

    public static VideoResourceController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static final VideoResourceController INSTANCE = new VideoResourceController();
    }

    private VideoResourceController() {
    }

    public Controller getStickerCategories(final Account account, Listener<List<VideoStickerCategoryBean>> listener) {
        // Both flags are false here, while UserController's reads set the first one to true or
        // take it from needCache.
        return runDataController(new ControllerCacheParams(false, false, "videoStickerCategories"), account, listener,
                new ControllerRunnable<List<VideoStickerCategoryBean>>() {
                    @Override
                    public List<VideoStickerCategoryBean> run(Controller controller) throws ClientException {
                        return account.getHttpStoreManager().getStore(HttpVideoStore.class).getStickerCategories(controller.getTag());
                    }
                });
    }

    public Controller getStickers(final Account account, final int categoryId, Listener<List<VideoStickerBean>> listener) {
        // The category id is the only parameter in the key, so each category's stickers are keyed
        // apart.
        return runDataController(new ControllerCacheParams(false, false, "videoStickers", categoryId), account, listener,
                new ControllerRunnable<List<VideoStickerBean>>() {
                    @Override
                    public List<VideoStickerBean> run(Controller controller) throws ClientException {
                        return account.getHttpStoreManager().getStore(HttpVideoStore.class).getStickers(controller.getTag(), categoryId);
                    }
                });
    }

    public Controller getMusics(final Account account, Listener<List<VideoMusicBean>> listener) {
        return runDataController(new ControllerCacheParams(false, false, "videoMusics"), account, listener,
                new ControllerRunnable<List<VideoMusicBean>>() {
                    @Override
                    public List<VideoMusicBean> run(Controller controller) throws ClientException {
                        return account.getHttpStoreManager().getStore(HttpVideoStore.class).getMusics(controller.getTag());
                    }
                });
    }

    public Controller downloadSticker(final Account account, final VideoStickerBean sticker, Listener<VideoStickerBean> listener) {
        // runCommandController also gets the string resource that downloadFailed puts in its
        // exceptions.
        return runCommandController(account, listener, new ControllerRunnable<VideoStickerBean>() {
            @Override
            public VideoStickerBean run(Controller controller) throws ClientException {
                VideoResourceStoreManager store = account.getVideoResourceStoreManager();
                // A kept sticker is not fetched again, and the same bean comes back either way.
                if (!store.hasSticker(sticker)) {
                    try {
                        InputStream in = open(sticker.url);
                        // The inner finally closes the stream whether the save returns or throws;
                        // an IOException from open, save or close falls to the outer catch.
                        try {
                            store.saveSticker(sticker, in);
                        } finally {
                            in.close();
                        }
                    } catch (IOException e) {
                        throw downloadFailed(e);
                    }
                }
                return sticker;
            }
        }, R.string.video_resource_download_fail);
    }

    public Controller downloadMusic(final Account account, final VideoMusicBean music, Listener<VideoMusicBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<VideoMusicBean>() {
            @Override
            public VideoMusicBean run(Controller controller) throws ClientException {
                VideoResourceStoreManager store = account.getVideoResourceStoreManager();
                // Same flow as for the sticker, with the music's own has and save calls.
                if (!store.hasMusic(music)) {
                    try {
                        InputStream in = open(music.url);
                        try {
                            store.saveMusic(music, in);
                        } finally {
                            in.close();
                        }
                    } catch (IOException e) {
                        throw downloadFailed(e);
                    }
                }
                return music;
            }
        }, R.string.video_resource_download_fail);
    }

    private static InputStream open(String url) throws IOException {
        // A null URL fails as an IOException, so the caller reports it like any other failed
        // download.
        if (url == null) {
            throw new IOException("no url");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Timeouts are in milliseconds: 15 s to connect and 30 s between reads.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        // getResponseCode sends the request. Only 200 counts, so a 204 or 206 answer, for example,
        // also fails here.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
        }
        // The caller owns the returned stream and closes it.
        return connection.getInputStream();
    }

    private static ClientException downloadFailed(IOException e) {
        // The message is the localised download-failed string, and setException keeps the
        // IOException with it.
        ClientException error = new ClientException(PetStringUtil.getString(R.string.video_resource_download_fail));
        error.setException(e);
        return error;
    }
}
