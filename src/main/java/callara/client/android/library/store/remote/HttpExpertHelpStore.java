package callara.client.android.library.store.remote;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.library.bean.ExpertHelpReviewBean;
import callara.client.android.library.http.bean.CategoryListBean;
import callara.client.android.library.http.bean.GetExpertHelpDetailBean;
import callara.client.android.library.http.bean.GetExpertHelpListBean;
import callara.client.android.library.http.protocol.ExpertHelpHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

/**
 * Expert help calls: the categories, the questions of a category, a question with its answers,
 * asking, answering and deleting.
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

    /**
     * @param petId           0 when the question is about no pet
     * @param professionalUid the expert asked, 0 for every expert
     */
    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    ExpertHelpBean publishHelp(
            @ProtocolTag String tag
            , @ProtocolParam(name = "type") int type
            , @ProtocolParam(name = "petId", autoFilter = true) long petId
            , @ProtocolParam(name = "professionalUid", autoFilter = true) long professionalUid
            , @ProtocolParam(name = "title") String title
            , @ProtocolParam(name = "content") String content
            ) throws ClientException;

    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    GetExpertHelpDetailBean getHelpDetail(
            @ProtocolTag String tag
            , @ProtocolParam(name = "helpId") long helpId
            ) throws ClientException;

    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    ExpertHelpReviewBean addHelpReview(
            @ProtocolTag String tag
            , @ProtocolParam(name = "helpId") long helpId
            , @ProtocolParam(name = "content") String content
            ) throws ClientException;

    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    boolean deleteHelp(
            @ProtocolTag String tag
            , @ProtocolParam(name = "helpId") long helpId
            ) throws ClientException;
}
