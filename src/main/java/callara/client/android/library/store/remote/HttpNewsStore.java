/*
 * Declares the news requests bound to NewsHttpProtocol; getNewsCates and saveNewsCates both answer
 * with a NewsCatesListBean, so the categories shown can be refreshed from either call.
 */
package callara.client.android.library.store.remote;

import callara.client.android.exception.ClientException;
import callara.client.android.library.http.bean.NewsCatesListBean;
import callara.client.android.library.http.bean.NewsListBean;
import callara.client.android.library.http.protocol.NewsHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

import java.util.List;

/** The news calls: the categories (and the user's own strip of them) and a category's list. */
public interface HttpNewsStore {

    @ProtocolClazz(NewsHttpProtocol.class)
    NewsCatesListBean getNewsCates(
            @ProtocolTag String tag
    ) throws ClientException;

    /**
     * pageNextNo goes as a long next to categoryId, with pageSize bounding how many items one call
     * asks for.
     */
    @ProtocolClazz(NewsHttpProtocol.class)
    NewsListBean getNewsList(
            @ProtocolTag String tag
            , @ProtocolParam(name = "categoryId") long categoryId
            , @ProtocolParam(name = "pageNextNo") long pageNextNo
            , @ProtocolParam(name = "pageSize") int pageSize
    ) throws ClientException;

    /**
     * Sends the whole chosen set of category ids in one List<Long> and answers with the same bean
     * type as getNewsCates.
     */
    @ProtocolClazz(NewsHttpProtocol.class)
    NewsCatesListBean saveNewsCates(
            @ProtocolTag String tag
            , @ProtocolParam(name = "categoryIds") List<Long> categoryIds
    ) throws ClientException;
}
