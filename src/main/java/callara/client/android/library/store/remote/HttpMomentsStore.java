package callara.client.android.library.store.remote;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.GetSearchPostsBean;
import callara.client.android.library.bean.GetSearchTopicBean;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.ImageUrlBean;
import callara.client.android.library.bean.MomentDetailBean;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.bean.TopicDetailBean;
import callara.client.android.library.bean.TopicListBean;
import callara.client.android.library.http.HttpProtocolFactory;
import callara.client.android.library.http.bean.GetMomentRecommondPostListBean;
import callara.client.android.library.http.bean.GetMomentsListBean;
import callara.client.android.library.http.bean.GetMomentsPostListBean;
import callara.client.android.library.http.bean.GetMomentsPostReviewInfoBean;
import callara.client.android.library.http.bean.GetMomentsPostReviewListBean;
import callara.client.android.library.http.bean.GetMomentsPostReviewReplyListBean;
import callara.client.android.library.http.bean.GetTopicPostListBean;
import callara.client.android.library.http.bean.MomentsMainCirclesBean;
import callara.client.android.library.http.bean.ReviewMomentsPostBean;
import callara.client.android.library.http.protocol.MomentsHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolHost;
import callara.client.android.library.store.remote.core.ProtocolMethod;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

import java.util.List;

/**
 * 微社区相关协议访问类。
 */
public interface HttpMomentsStore {

    /**
     * 获取微社区主页列表
     * @param tag
     * @return
     * @throws ClientException
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    MomentsMainCirclesBean getMomentsHomePageList(
            @ProtocolTag String tag
            ) throws ClientException;

    /**
     * 获取某个微社区详情
     * @param tag
     * @param circleId
     * @return
     * @throws ClientException
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    MomentDetailBean getMomentsDetail(
            @ProtocolTag String tag
            , @ProtocolParam(name = "circleId") long circleId
            ) throws ClientException;

    /**
     * 获取未加入的圏子列表
     * @param tag
     * @param pageNum
     * @param pageSize
     * @return
     * @throws ClientException
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    GetMomentsListBean getNotJoinList(
            @ProtocolTag String tag
            , @ProtocolParam(name = "pageNum") int pageNum
            , @ProtocolParam(name = "pageSize") int pageSize
            ) throws ClientException;

    /**
     * 获取微社区加入列表(微社区的发现列表)
     * @param tag
     * @param pageNum
     * @param pageSize
     * @return
     * @throws ClientException
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    GetMomentsListBean getMomentsJoinList(
            @ProtocolTag String tag
            , @ProtocolParam(name = "pageNum") int pageNum
            , @ProtocolParam(name = "pageSize") int pageSize
            ) throws ClientException;

    /**
     * 获取微社区圈子动态
     * @param tag
     * @param circleId
     * @param type
     * @param time
     * @param pageSize
     * @return
     * @throws ClientException
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    GetMomentsPostListBean getMomentsPostList(
            @ProtocolTag String tag
            , @ProtocolParam(name = "circleId") long circleId
            , @ProtocolParam(name = "type") int type
            , @ProtocolParam(name = "time") long time
            , @ProtocolParam(name = "pageSize") int pageSize
            ) throws ClientException;

    /**
     * 获取某个圈子帖子详情
     * @param tag
     * @param postId
     * @return
     * @throws ClientException
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    MomentPostBean getMomentsPostDetail(
            @ProtocolTag String tag
            , @ProtocolParam(name = "postId") long postId
            ) throws ClientException;

    /**
     * 获取某个帖子评论列表
     * @param tag
     * @param postId
     * @param showOwner
     * @param time 用 0 表示现在的时间
     * @param pageSize
     * @return
     * @throws ClientException
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    GetMomentsPostReviewListBean getMomentsPostReviewList(
            @ProtocolTag String tag
            , @ProtocolParam(name = "postId") long postId
            , @ProtocolParam(name = "showOwner") int showOwner
            , @ProtocolParam(name = "time") long time
            , @ProtocolParam(name = "pageSize") int pageSize
    ) throws ClientException;

    /**
     * 获取某个帖子一条评论信息
     * @param tag
     * @param reviewId
     * @param postId
     * @return
     * @throws ClientException
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    GetMomentsPostReviewInfoBean getMomentsPostReviewInfo(
            @ProtocolTag String tag
            , @ProtocolParam(name = "reviewId") long reviewId
            , @ProtocolParam(name = "postId") long postId
    ) throws ClientException;

    /**
     * 获取帖子中的推荐帖子列表
     * @param tag
     * @param pageNum
     * @param pageSize
     * @return
     * @throws ClientException
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    GetMomentRecommondPostListBean getMomentsRecommendPostsList(
            @ProtocolTag String tag
            , @ProtocolParam(name = "pageNum") int pageNum
            , @ProtocolParam(name = "pageSize") int pageSize
    ) throws ClientException;

    /**
     * 删除帖子
     * @param tag
     * @param postId
     * @throws ClientException
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    void deleteMomentsPost(
            @ProtocolTag String tag
            , @ProtocolParam(name = "postId") long postId
    ) throws ClientException;

    /**
     * 删除某个帖子的一条评论
     * @param tag
     * @param reviewId
     * @throws ClientException
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    void deleteMomentsPostReview(
            @ProtocolTag String tag
            , @ProtocolParam(name = "reviewId") long reviewId
    ) throws ClientException;


    /**
     * 删除某个帖子的一条评论回复
     * @param tag
     * @param replyId
     * @throws ClientException
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    void deleteMomentsPostReply(
            @ProtocolTag String tag
            , @ProtocolParam(name = "replyId") long replyId
    ) throws ClientException;

    /**
     * 发布微社区普通帖子
     * @param tag
     * @param circleId
     * @param petId 发布者宠物id，可为0
     * @param content
     * @param cityId
     * @param lat
     * @param lng
     * @param address
     * @param type
     * @param postPutType
     * @param topicIds  例如 1,2,3 或 1;2;3
     * @return
     * @throws ClientException
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    @ProtocolMethod(value = "publishPost")
    IdBean publishPost(
            @ProtocolTag String tag
            , @ProtocolParam(name = "circleId", autoFilter = true) long circleId
            , @ProtocolParam(name = "petId", autoFilter = true) long petId
            , @ProtocolParam(name = "content") String content
            , @ProtocolParam(name = "cityId") int cityId
            , @ProtocolParam(name = "lat") long lat
            , @ProtocolParam(name = "lng") long lng
            , @ProtocolParam(name = "address") String address
            , @ProtocolParam(name = "type") int type
            , @ProtocolParam(name = "postPutType") long postPutType
            , @ProtocolParam(name = "topicIds") String topicIds
    ) throws ClientException;

    /**
     * 发布微社区图片帖子
     * @param tag
     * @param circleId
     * @param petId 发布者宠物id，可为0
     * @param content
     * @param imageUrls
     * @param cityId
     * @param lat
     * @param lng
     * @param address
     * @param type
     * @param postPutType
     * @param topicIds 例如 1,2,3 或 1;2;3
     * @return
     * @throws ClientException
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    @ProtocolMethod(value = "publishPost")
    IdBean publishImagesPost(
            @ProtocolTag String tag
            , @ProtocolParam(name = "circleId", autoFilter = true) long circleId
            , @ProtocolParam(name = "petId", autoFilter = true) long petId
            , @ProtocolParam(name = "content") String content
            , @ProtocolParam(name = "imageUrls") List<ImageUrlBean> imageUrls
            , @ProtocolParam(name = "cityId") int cityId
            , @ProtocolParam(name = "lat") long lat
            , @ProtocolParam(name = "lng") long lng
            , @ProtocolParam(name = "address") String address
            , @ProtocolParam(name = "type") int type
            , @ProtocolParam(name = "postPutType") long postPutType
            , @ProtocolParam(name = "topicIds") String topicIds
    ) throws ClientException;


    /**
     * 发布微社区视频帖子
     * @param tag
     * @param circleId
     * @param petId 发布者宠物id，可为0
     * @param content
     * @param imageUrls
     * @param cityId
     * @param lat
     * @param lng
     * @param address
     * @param type
     * @param vid
     * @param isLocalVideo
     * @param postPutType
     * @param topicIds 例如 1,2,3 或 1;2;3
     * @return
     * @throws ClientException
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    @ProtocolMethod(value = "publishPost")
    IdBean publishVideoPost(
            @ProtocolTag String tag
            , @ProtocolParam(name = "circleId", autoFilter = true) long circleId
            , @ProtocolParam(name = "petId", autoFilter = true) long petId
            , @ProtocolParam(name = "content") String content
            , @ProtocolParam(name = "imageUrls") List<ImageUrlBean> imageUrls
            , @ProtocolParam(name = "cityId") int cityId
            , @ProtocolParam(name = "lat") long lat
            , @ProtocolParam(name = "lng") long lng
            , @ProtocolParam(name = "address") String address
            , @ProtocolParam(name = "type") int type
            , @ProtocolParam(name = "attachment") String vid
            , @ProtocolParam(name = "isLocalVideo", autoFilter = true) int isLocalVideo
            , @ProtocolParam(name = "postPutType") long postPutType
            , @ProtocolParam(name = "topicIds") String topicIds
    ) throws ClientException;

    /**
     * 评论一个帖子
     * @param tag
     * @param postId
     * @param imageUrls
     * @param content
     * @return
     * @throws ClientException
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    ReviewMomentsPostBean reviewMomentsPost(
            @ProtocolTag String tag
            , @ProtocolParam(name = "postId") long postId
            , @ProtocolParam(name = "imageUrls") List<ImageUrlBean> imageUrls
            , @ProtocolParam(name = "content") String content
            ) throws ClientException;

    /**
     * 回复一个帖子的评论
     * @param tag
     * @param postId
     * @param reviewId
     * @param type
     * @param atUid
     * @param replyId
     * @param content
     * @return
     * @throws ClientException
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    ReviewMomentsPostBean replyMomentsPost(
            @ProtocolTag String tag
            , @ProtocolParam(name = "postId") long postId
            , @ProtocolParam(name = "reviewId") long reviewId
            , @ProtocolParam(name = "type") int type
            , @ProtocolParam(name = "atUid") long atUid
            , @ProtocolParam(name = "replyId") long replyId
            , @ProtocolParam(name = "content") String content
        ) throws ClientException;

    /**
     * 圈子加入功能
     * @param tag
     * @param circleId
     * @return
     * @throws ClientException
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    boolean joinMoments(
            @ProtocolTag String tag
            , @ProtocolParam(name = "circleId") long circleId
            ) throws ClientException;

    /**
     * 圈子退出功能
     * @param tag
     * @param circleId
     * @return
     * @throws ClientException
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    boolean quitMoments(
            @ProtocolTag String tag
            , @ProtocolParam(name = "circleId") long circleId
            ) throws ClientException;


    /**
     * 获取搜索话题列表
     * @param tag
     * @param circleId
     * @param keyword
     * @param pageNum
     * @param pageSize
     * @return
     * @throws ClientException
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    GetSearchTopicBean searchTopic(
            @ProtocolTag String tag
            , @ProtocolParam(name = "circleId") long circleId
            , @ProtocolParam(name = "keyword") String keyword
            , @ProtocolParam(name = "pageNum") int pageNum
            , @ProtocolParam(name = "pageSize") int pageSize
            ) throws ClientException;

    /**
     * 获取推荐话题列表
     * @return
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    TopicListBean getHotTopicList(
            @ProtocolTag String tag
            , @ProtocolParam(name = "circleId") long circleId
            , @ProtocolParam(name = "pageNum") long pageNum
            , @ProtocolParam(name = "pageSize") int pageSize
            ) throws ClientException;

    /**
     * 获取话题详情
     * @param tag
     * @param topicId
     * @return
     * @throws ClientException
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    TopicDetailBean getTopicDetail(
            @ProtocolTag String tag
            , @ProtocolParam(name = "topicId") long topicId
            ) throws ClientException;

    /**
     * 获取话题动态(话题帖子列表)
     * @param tag
     * @param topicId
     * @param time
     * @param pageSize
     * @return
     * @throws ClientException
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    GetTopicPostListBean getTopicPostList(
            @ProtocolTag String tag
            , @ProtocolParam(name = "topicId") long topicId
            , @ProtocolParam(name = "time") long time
            , @ProtocolParam(name = "pageSize") int pageSize
    ) throws ClientException;

    /**
     * 喜欢话题
     * @param tag
     * @param topicId
     * @return
     * @throws ClientException
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    boolean likeTopic(
            @ProtocolTag String tag
            , @ProtocolParam(name = "topicId") long topicId
            ) throws ClientException;

    /**
     * 取消喜欢话题
     * @param tag
     * @param topicId
     * @return
     * @throws ClientException
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    boolean unlikeTopic(
            @ProtocolTag String tag
            , @ProtocolParam(name = "topicId") long topicId
            ) throws ClientException;

    /**
     * 获取某个帖子评论的回复列表
     * @param tag
     * @param reviewId
     * @param pageSize
     * @param time 用 0 表示现在的时间 secs
     * @return
     * @throws ClientException
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    GetMomentsPostReviewReplyListBean getPostReviewReplyList(
            @ProtocolTag String tag
            , @ProtocolParam(name = "reviewId") long reviewId
            , @ProtocolParam(name = "pageSize") int pageSize
            , @ProtocolParam(name = "time") long time
            ) throws ClientException;


    /**
     * 帖子搜索
     * @param tag
     * @param keyword
     * @param pageNum
     * @param pageSize
     * @return
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    GetSearchPostsBean searchPosts(
            @ProtocolTag String tag
            , @ProtocolParam(name = "keyword") String keyword
            , @ProtocolParam(name = "pageNum") int pageNum
            , @ProtocolParam(name = "pageSize") int pageSize
            ) throws ClientException;
}
