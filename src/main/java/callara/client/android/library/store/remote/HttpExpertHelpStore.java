package callara.client.android.library.store.remote;

import callara.client.android.exception.ClientException;
import callara.client.android.library.http.bean.CategoryListBean;
import callara.client.android.library.http.bean.GetExpertHelpListBean;
import callara.client.android.library.http.protocol.ExpertHelpHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

/**
 * Expert help calls: the categories and the questions of a category.
 */
public interface HttpExpertHelpStore {

    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    CategoryListBean getCategoryList(
            @ProtocolTag String tag
            ) throws ClientException;

    /**
     * @param raceId 0 for every pet race
     * @param time   0 for the first page, else the createTime of the last question of the page
     *               before: the page holds the questions older than it
     */
    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    GetExpertHelpListBean getAllHelpList(
            @ProtocolTag String tag
            , @ProtocolParam(name = "type") int type
            , @ProtocolParam(name = "raceId", autoFilter = true) long raceId
            , @ProtocolParam(name = "time") long time
            , @ProtocolParam(name = "pageSize") int pageSize
            ) throws ClientException;
}
