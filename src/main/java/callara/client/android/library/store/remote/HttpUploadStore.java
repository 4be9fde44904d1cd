/*
 * Declares the file upload, which HttpStoreManager posts under UploadHttpProtocol's path.
 */
package callara.client.android.library.store.remote;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.UploadFileResultBean;
import callara.client.android.library.http.protocol.UploadHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

import java.io.File;

/**
 * 文件上传协议访问类。
 */
public interface HttpUploadStore {

    /**
     * The file is read whole into memory and sent as one Base64 string under "file" in the JSON
     * body. A read failure becomes a ClientException before any connection opens.
     */
    @ProtocolClazz(UploadHttpProtocol.class)
    UploadFileResultBean uploadFile(
            @ProtocolTag String tag
            , @ProtocolParam(name = "type") int type
            , @ProtocolParam(name = "duration") int duration
            , @ProtocolParam(name = "name") String name
            , @ProtocolParam(name = "file") File file
            ) throws ClientException;
}
