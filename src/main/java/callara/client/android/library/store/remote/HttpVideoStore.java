/*
 * Declares three list reads for the video editor, posted under VideoHttpProtocol's path.
 * parseAnswer takes each list's element type from the method's generic return type.
 */
package callara.client.android.library.store.remote;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.VideoMusicBean;
import callara.client.android.library.bean.VideoStickerBean;
import callara.client.android.library.bean.VideoStickerCategoryBean;
import callara.client.android.library.http.protocol.VideoHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

import java.util.List;

/**
 * The video editor's resources on the server: sticker categories, their stickers and the
 * background music.
 */
public interface HttpVideoStore {

    /**
     * Posts an empty JSON object, as getMusics does.
     */
    @ProtocolClazz(VideoHttpProtocol.class)
    List<VideoStickerCategoryBean> getStickerCategories(
            @ProtocolTag String tag
            ) throws ClientException;

    /**
     * categoryId is sent even when it is 0; it is an int here, while the other stores mostly pass
     * ids as long.
     */
    @ProtocolClazz(VideoHttpProtocol.class)
    List<VideoStickerBean> getStickers(
            @ProtocolTag String tag
            , @ProtocolParam(name = "categoryId") int categoryId
            ) throws ClientException;

    @ProtocolClazz(VideoHttpProtocol.class)
    List<VideoMusicBean> getMusics(
            @ProtocolTag String tag
            ) throws ClientException;
}
