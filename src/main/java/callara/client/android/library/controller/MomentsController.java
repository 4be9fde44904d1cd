/*
 * Gives the app's community circles feature a client API over HttpMomentsStore, where each public
 * method wraps one server request in a Controller that reports to the caller's Listener. Reads go
 * through runDataController with cache parameters made from a fixed key plus the request
 * arguments, and writes go through runCommandController. Several writes post EventBus events so
 * open screens can update. Join, like and unlike pair an event from onPreRun with an opposite
 * event from onPreError. Publishing replies and posts chains uploads through UploadController or
 * uploadImagesWithSize before the publish call on an HTTP worker. Post and topic search history
 * live in the account's HTTP cache store and are read from memory first, then from file.
 */
package callara.client.android.library.controller;

import android.net.Uri;
import android.text.TextUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.GetSearchPostsBean;
import callara.client.android.library.bean.GetSearchTopicBean;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.ImageUrlBean;
import callara.client.android.library.bean.KeywordsBean;
import callara.client.android.library.bean.MomentBean;
import callara.client.android.library.bean.MomentDetailBean;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.bean.TopicBean;
import callara.client.android.library.bean.TopicDetailBean;
import callara.client.android.library.bean.TopicListBean;
import callara.client.android.library.bean.UploadFileResultBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.MomentsJoinEvent;
import callara.client.android.library.events.MomentsPostDeleteEvent;
import callara.client.android.library.events.MomentsPostPublishCompleteEvent;
import callara.client.android.library.events.MomentsPostReviewDeleteEvent;
import callara.client.android.library.events.MomentsPostReviewReplyDeleteEvent;
import callara.client.android.library.events.MomentsQuitEvent;
import callara.client.android.library.events.MomentsTopicPublishCompleteEvent;
import callara.client.android.library.events.ShowNotifycationEvent;
import callara.client.android.library.events.TopicLikeEvent;
import callara.client.android.library.events.TopicUnlikeEvent;
import callara.client.android.library.http.bean.GetMomentRecommondPostListBean;
import callara.client.android.library.http.bean.GetMomentsListBean;
import callara.client.android.library.http.bean.GetMomentsPostListBean;
import callara.client.android.library.http.bean.GetMomentsPostReviewInfoBean;
import callara.client.android.library.http.bean.GetMomentsPostReviewListBean;
import callara.client.android.library.http.bean.GetMomentsPostReviewReplyListBean;
import callara.client.android.library.http.bean.GetTopicPostListBean;
import callara.client.android.library.http.bean.MomentAdPositionBeans;
import callara.client.android.library.http.bean.MomentsMainCirclesBean;
import callara.client.android.library.http.bean.MomentsPositionBean;
import callara.client.android.library.http.bean.ReviewMomentsPostBean;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.store.local.cache.CacheResult;
import callara.client.android.library.store.remote.HttpMomentsStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.support.EventBusUtil;
import callara.client.android.utils.BitmapUtils;
import dravidor.client.android.controller.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Declares no instance fields, so the one shared instance carries no per-call state. Everything a
 * call needs is captured by its anonymous runnables and listeners, which makes concurrent calls
 * from different screens independent of each other.
 */
public class MomentsController extends BaseControllers {

    /**
     * Returns the holder's instance. The JVM initializes SingletonHolder, and so builds the
     * controller, on the first call only, and it runs that class initialization once even when
     * several threads call here at the same time.
     */
    public static MomentsController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Nested holder class, kept apart so the instance is created only when getInstance first
     * touches it, not when MomentsController itself loads.
     */
    private static class SingletonHolder {
        public static final MomentsController INSTANCE = new MomentsController();
    }

    /**
     * Private, so getInstance is the only way to obtain a MomentsController.
     */
    private MomentsController() {
    }

    /**
     * 圈子首页信息
     *
     * @param account
     * @param enableCache
     * @param outResultListenr
     * @return
     */
    public Controller getMomentsHomePageList(final Account account, boolean enableCache, Listener<MomentsMainCirclesBean> outResultListenr) {
        // Both cache flags follow enableCache. The fixed key has no extra arguments, so there is a
        // single cached home page entry per account cache store.
        return runDataController(new ControllerCacheParams(enableCache, enableCache, "MomentsHomePageList_3_7"), account, outResultListenr, new
                ControllerRunnable<MomentsMainCirclesBean>() {

                    @Override
                    public MomentsMainCirclesBean run(Controller controller) {
                        MomentsMainCirclesBean result = account.getHttpStoreManager().getStore(
                                HttpMomentsStore.class).getMomentsHomePageList(controller.getTag());
                        return result;
                    }

                });
    }
    /**
     * 推荐帖子广场
     *
     * @param account
     * @param enableCache
     * @param page
     * @param size
     * @param outResultListenr
     * @return
     */
    public Controller getMomentsRecommendPostsList(final Account account, boolean enableCache,final int page, final int size, Listener<GetMomentRecommondPostListBean> outResultListenr) {
        // Page and size are passed with the key in the cache parameters, so each page of the
        // recommended feed is kept as its own cached entry rather than overwriting page 1.
        return runDataController(new ControllerCacheParams(enableCache, enableCache, "MomentsRecommendPostsList",page,size), account, outResultListenr, new
                ControllerRunnable<GetMomentRecommondPostListBean>() {

                    @Override
                    public GetMomentRecommondPostListBean run(Controller controller) {
                        GetMomentRecommondPostListBean result = account.getHttpStoreManager().getStore(
                                HttpMomentsStore.class).getMomentsRecommendPostsList(controller.getTag(),page,size);
                        // A null response is replaced by an empty bean, so the ad and post
                        // handling below can read postAds and posts without a separate null path,
                        // and the listener always receives a bean.
                        if (result == null){
                            result = new GetMomentRecommondPostListBean();
                        }
                        MomentAdPositionBeans momentAdPositionBeans = null;
                        // Ads are processed only for the first page. For page 2 and later,
                        // momentAdPositionBeans stays null and the posts are returned exactly as
                        // the server sent them.
                        if (page == 1) {
                            momentAdPositionBeans = updatePositionAdCacheSync(result.postAds);
                        }
                        // The returned bean never has a null posts list. A missing list becomes
                        // empty. A present list gets ads inserted only when it has entries and the
                        // filtered position list is not null.
                        if (result.posts == null) {
                            result.posts = new ArrayList<MomentPostBean>();
                        } else {
                            if (!result.posts.isEmpty() && momentAdPositionBeans != null && momentAdPositionBeans.positions != null) {
                                insertPositionAdInMoment(momentAdPositionBeans.positions, result.posts);
                            }
                        }
                        return result;
                    }

                });

    }

    /**
     * 获取未加入的圈子列表
     *
     * @param account
     * @param enableCache
     * @param size
     * @param outResultListenr
     * @return
     */
    public Controller getNotJoinList(final Account account, boolean enableCache, final int page, final int size, Listener<GetMomentsListBean> outResultListenr) {
        // Cached under its own key with page and size, separate from the joined list below, so the
        // two lists for the same page never share an entry.
        return runDataController(new ControllerCacheParams(enableCache, enableCache, "notJoinMomentsList", page, size), account, outResultListenr, new
                ControllerRunnable<GetMomentsListBean>() {

                    @Override
                    public GetMomentsListBean run(Controller controller) {
                        GetMomentsListBean result = account.getHttpStoreManager().getStore(
                                HttpMomentsStore.class).getNotJoinList(controller.getTag(), page, size);
                        return result;
                    }

                });
    }

    /**
     * 获取已加入的圈子列表
     *
     * @param account
     * @param enableCache
     * @param page
     * @param size
     * @param outResultListenr
     * @return
     */
    public Controller getMomentsJoinList(final Account account, boolean enableCache, final int page, final int size, Listener<GetMomentsListBean> outResultListenr) {
        // Same shape as getNotJoinList but under the "MomentsJoinList" key and the store's
        // joined-list request.
        return runDataController(new ControllerCacheParams(enableCache, enableCache, "MomentsJoinList", page, size), account, outResultListenr, new
                ControllerRunnable<GetMomentsListBean>() {

                    @Override
                    public GetMomentsListBean run(Controller controller) {
                        GetMomentsListBean result = account.getHttpStoreManager().getStore(
                                HttpMomentsStore.class).getMomentsJoinList(controller.getTag(), page, size);
                        return result;
                    }

                });
    }

    /**
     * 圈子详情
     *
     * @param account
     * @param enableCache
     * @param momentsId
     * @param outResultListenr
     * @return
     */
    public Controller getMomentsDetail(final Account account, boolean enableCache, final long momentsId, Listener<MomentDetailBean> outResultListenr) {
        // The circle id is part of the cache parameters, so each circle's detail is cached on its
        // own.
        return runDataController(new ControllerCacheParams(enableCache, enableCache, "MomentsDetail", momentsId), account, outResultListenr, new
                ControllerRunnable<MomentDetailBean>() {

                    @Override
                    public MomentDetailBean run(Controller controller) {
                        MomentDetailBean result = account.getHttpStoreManager().getStore(
                                HttpMomentsStore.class).getMomentsDetail(controller.getTag(), momentsId);
                        return result;
                    }

                });
    }

    /**
     * 加入圈子
     *
     * @param account
     * @param moments
     * @param circleIndex
     * @param outResultListenr
     * @return
     */
    public Controller joinMoments(final Account account, final MomentBean moments, final int circleIndex, Listener<Boolean> outResultListenr) {
        // Runs as a command rather than a data request, so no cache parameters are involved. The
        // string resource id is handed to runCommandController along with the task.
        return runCommandController(account, outResultListenr, new ControllerRunnable<Boolean>() {

            @Override
            public Boolean run(Controller controller) {
                // moments must not be null: its id is read here, and the object itself goes into
                // the join event.
                boolean result = account.getHttpStoreManager().getStore(HttpMomentsStore.class).joinMoments(controller.getTag(), moments.id);
                return result;
            }

            @Override
            public void onPreRun(Controller controller) {
                // Posts the join event with the circle and its index from the onPreRun hook.
                // Listeners can therefore show the circle as joined without waiting for the
                // server's answer.
                super.onPreRun(controller);
                EventBusUtil.getInstance().getCommonEventBus().post(new MomentsJoinEvent(moments, circleIndex));
            }

            @Override
            public void onPreError(Controller controller, ClientException exception) {
                // The undo for the event above: on error a quit event for the same circle id is
                // posted, so screens that showed the join remove it again.
                super.onPreError(controller, exception);
                EventBusUtil.getInstance().getCommonEventBus().post(new MomentsQuitEvent(moments.id));
            }

        }, R.string.pet_text_2283);
    }

    /**
     * 退出圈子
     *
     * @param account
     * @param moments
     * @param circleIndex
     * @param outResultListenr
     * @return
     */
    public Controller quitMoments(final Account account, final MomentBean moments, final int circleIndex, Listener<Boolean> outResultListenr) {
        return runCommandController(account, outResultListenr, new ControllerRunnable<Boolean>() {

            @Override
            public Boolean run(Controller controller) {
                // Unlike joinMoments, nothing is posted from onPreRun or onPreError. The only
                // event comes from onPostRun below.
                return account.getHttpStoreManager().getStore(HttpMomentsStore.class).quitMoments(controller.getTag(), moments.id);
            }

            @Override
            public void onPostRun(Controller controller, Boolean result) {
                super.onPostRun(controller, result);
                // Told once the server has the quit: the circle list reloads my circles on it, and
                // asked before, the server still had me in the circle.
                EventBusUtil.getInstance().getCommonEventBus().post(new MomentsQuitEvent(moments.id));
            }

        }, R.string.pet_text_2284);
    }

    /**
     * 帖子列表
     *
     * @param account
     * @param enableCache
     * @param momentsId
     * @param isFirst
     * @param tseq
     * @param size
     * @param outResultListenr
     * @return
     */
    public Controller getMomentsPostList(final Account account, boolean enableCache, final long momentsId, final int isFirst, final long tseq,
                                         final int size, Listener<GetMomentsPostListBean> outResultListenr) {
        // isFirst and tseq take part in the cache parameters along with circle id and size. A
        // first load and a load continuing from a given timestamp are kept in separate entries.
        return runDataController(new ControllerCacheParams(enableCache, enableCache, "MomentsPostList", momentsId, isFirst, tseq, size), account,
                outResultListenr, new ControllerRunnable<GetMomentsPostListBean>() {

                    @Override
                    public GetMomentsPostListBean run(Controller controller) {
                        GetMomentsPostListBean result = account.getHttpStoreManager().getStore(
                                HttpMomentsStore.class).getMomentsPostList(controller.getTag(), momentsId, isFirst, tseq, size);
                        return result;
                    }

                });
    }

    /**
     * 帖子详情
     *
     * @param account
     * @param enableCache
     * @param momentsPostId
     * @param outResultListenr
     * @return
     */
    public Controller getMomentsPostDetail(final Account account, boolean enableCache, final long momentsPostId, Listener<MomentPostBean> outResultListenr) {
        // Keyed by post id, so each post's detail has its own cache entry.
        return runDataController(new ControllerCacheParams(enableCache, enableCache, "MomentsPostDetail", momentsPostId), account, outResultListenr,
                new ControllerRunnable<MomentPostBean>() {

                    @Override
                    public MomentPostBean run(Controller controller) {
                        MomentPostBean result = account.getHttpStoreManager().getStore(
                                HttpMomentsStore.class).getMomentsPostDetail(controller.getTag(), momentsPostId);
                        return result;
                    }

                });
    }

    /**
     * 获取评论列表
     *
     * @param account
     * @param enableCache
     * @param postId
     * @param showOwner
     * @param tseq        时间戳
     * @param size        个数
     * @param outResultListenr
     * @return
     */
    public Controller getMomentsPostReviewList(final Account account, boolean enableCache, final long postId, final int showOwner, final long tseq, 
    		final int size, Listener<GetMomentsPostReviewListBean> outResultListenr) {
        // showOwner is part of the cache parameters as well, so the filtered and unfiltered review
        // lists of one post are cached apart.
        return runDataController(new ControllerCacheParams(enableCache, enableCache, "MomentsPostReviewList", postId, showOwner, tseq, size), account,
                outResultListenr, new ControllerRunnable<GetMomentsPostReviewListBean>() {

                    @Override
                    public GetMomentsPostReviewListBean run(Controller controller) {
                        GetMomentsPostReviewListBean result = account.getHttpStoreManager().getStore(
                                HttpMomentsStore.class).getMomentsPostReviewList(controller.getTag(), postId, showOwner, tseq, size);
                        return result;
                    }

                });
    }

    /**
     * 回复帖子
     *
     * @param account
     * @param momentsPostId
     * @param mediaPath
     * @param text
     * @param outResultListenr
     * @return
     */
    public Controller reviewMomentsPost(final Account account, final long momentsPostId, final String mediaPath, final String text, final
    	Listener<ReviewMomentsPostBean> outResultListenr) {
        // Built and started by hand instead of through runCommandController, because the reply can
        // be two steps (upload, then review) that both report to this one controller. callStart
        // fires before any work begins.
        final Controller reviewController = new Controller(account, outResultListenr);
        callStart(reviewController);
        // An empty or null mediaPath takes the text-only branch below, and no upload is made.
        if (!TextUtils.isEmpty(mediaPath)) {
            // Uploads the attachment first. An upload error is forwarded to the review controller
            // as is, and a successful upload's URL feeds the review request.
            UploadController.getInstance().uploadFile(account, 1, 0, mediaPath, new Listener<UploadFileResultBean>() {

                @Override
                public void onError(Controller controller, ClientException error) {
                    callError(reviewController, error);
                }

                @Override
                public void onNext(Controller controller, final UploadFileResultBean result) {

                    // Moves off the upload callback to an HTTP worker, because the bitmap file
                    // read and the review request below block.
                    runToAsyncThreadWithHttp(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                // Checks cancellation only after the upload finishes. A controller
                                // cancelled by then gets no further callback at all: no next, no
                                // complete and no error.
                                if (!reviewController.isCancel()) {
                                    // Reads the local file's bitmap size and joins its two values
                                    // with a comma. For example, 1080 and 720 give the size string
                                    // "1080,720" stored with the uploaded URL.
                                    int[] size = BitmapUtils.getBitmapSize(new File(mediaPath));
                                    ImageUrlBean imageUrlBean = new ImageUrlBean(result.url, size[0] + "," + size[1]);
                                    List<ImageUrlBean> imageUrls = new ArrayList<ImageUrlBean>();
                                    imageUrls.add(imageUrlBean);
                                    ReviewMomentsPostBean reviewResult = account.getHttpStoreManager().getStore(
                                            HttpMomentsStore.class).reviewMomentsPost(reviewController.getTag(), momentsPostId, imageUrls, text);
                                    // The store returning null is treated as failure. The
                                    // ClientException thrown here is caught just below and
                                    // delivered through callError.
                                    if (reviewResult == null) {
                                        throw new ClientException();
                                    }
                                    // The uploaded image is set on the returned bean, and it is
                                    // also passed as an extra value to callNext. The listener
                                    // therefore receives it in both places.
                                    reviewResult.imageUrl = imageUrlBean;
                                    // Posts a notification event built from the same string
                                    // resource for all three of its fields.
                                    EventBusUtil.getInstance().getCommonEventBus().post(
                                            new ShowNotifycationEvent(PetStringUtil.getString(R.string.pet_text_2275), PetStringUtil.getString(R.string
                                                    .pet_text_2275), PetStringUtil.getString(R.string.pet_text_2275)));
                                    // Next then complete, in that order, only after the
                                    // notification has been posted.
                                    callNext(reviewController, reviewResult, imageUrlBean);
                                    callComplete(reviewController);
                                }
                            } catch (ClientException e) {
                                callError(reviewController, e);
                            } catch (Exception e) {
                                // Any non-ClientException failure, such as an unreadable file, is
                                // reported with one fixed message instead of the original
                                // exception.
                                callError(reviewController, new ClientException(PetStringUtil.getString(R.string.pet_text_2276)));
                            }
                        }
                    });
                }

            });
        } else {
            // Text-only reply: the review request runs directly on an HTTP worker, passing null as
            // the image list.
            runToAsyncThreadWithHttp(new Runnable() {

                @Override
                public void run() {
                    try {
                        ReviewMomentsPostBean result = account.getHttpStoreManager().getStore(
                                HttpMomentsStore.class).reviewMomentsPost(reviewController.getTag(), momentsPostId, null, text);
                        if (result == null) {
                            throw new ClientException();
                        }
                        EventBusUtil.getInstance().getCommonEventBus().post(
                                new ShowNotifycationEvent(PetStringUtil.getString(R.string.pet_text_2275), PetStringUtil.getString(R.string.pet_text_2275),
                                        PetStringUtil.getString(R.string.pet_text_2275)));
                        // Here callNext gets only the result, with no image bean, since nothing
                        // was uploaded.
                        callNext(reviewController, result);
                        callComplete(reviewController);
                    } catch (ClientException e) {
                        callError(reviewController, e);
                    } catch (Exception e) {
                        callError(reviewController, new ClientException(PetStringUtil.getString(R.string.pet_text_2276)));
                    }
                }
            });
        }
        return reviewController;
    }

    /**
     * 回复帖子评论
     *
     * @param account
     * @param momentsPostId
     * @param momentsPostReviewId
     * @param reviewReplyLeveId
     * @param text
     * @param outResultListenr
     * @return
     */
    public Controller replyMomentsPost(final Account account, final long momentsPostId,
                                       final long momentsPostReviewId, final int replyType, final long atUserId, 
                                       final long reviewReplyLeveId, final String text,
    		                           Listener<ReviewMomentsPostBean> outResultListenr) {
        // A plain command, since replies to reviews carry no media. The notification event is
        // posted from onPostRun, the same hook quitMoments uses for its event.
        return runCommandController(account, outResultListenr, new ControllerRunnable<ReviewMomentsPostBean>() {

            @Override
            public ReviewMomentsPostBean run(Controller controller) {
                ReviewMomentsPostBean result = account.getHttpStoreManager()
                        .getStore(HttpMomentsStore.class)
                        .replyMomentsPost(controller.getTag(), momentsPostId, momentsPostReviewId, replyType, atUserId, reviewReplyLeveId, text);
                return result;
            }

            @Override
            public void onPostRun(Controller controller, ReviewMomentsPostBean result) {
                super.onPostRun(controller, result);
                EventBusUtil.getInstance().getCommonEventBus()
                        .post(new ShowNotifycationEvent(PetStringUtil.getString(R.string.pet_text_2275), PetStringUtil.getString(R.string.pet_text_2275),
                                PetStringUtil.getString(R.string.pet_text_2275)));
            }
        }, R.string.pet_text_2277);
    }


    /**
     * 删除帖子
     *
     * @param account
     * @param momentsPostId
     * @param outResultListenr
     * @return
     */
    public Controller deleteMomentsPost(final Account account, final long momentsPostId, final List<TopicBean> topicIds, Listener<Boolean> outResultListenr) {
        // Deleting posts its event from onPreRun with the topic list, so views can drop the post
        // and update its topics. There is no onPreError override here, so unlike joinMoments no
        // event is posted to undo it on failure.
        return runCommandController(account, outResultListenr, new ControllerRunnable<Boolean>() {

            @Override
            public Boolean run(Controller controller) {
                // The store's return value, if any, is not used. The command reports true whenever
                // the call finishes without throwing.
                account.getHttpStoreManager().getStore(HttpMomentsStore.class).deleteMomentsPost(controller.getTag(), momentsPostId);
                return true;
            }

            @Override
            public void onPreRun(Controller controller) {
                super.onPreRun(controller);
                EventBusUtil.getInstance().getCommonEventBus().post(new MomentsPostDeleteEvent(momentsPostId, topicIds));
            }
        }, R.string.pet_text_1256);
    }

    /**
     * 删除评论
     *
     * @param account
     * @param momentsPostId
     * @param momentsPostReviewId
     * @param outResultListenr
     * @return
     */
    public Controller deleteMomentsPostReview(final Account account, final long momentsPostId, final long momentsPostReviewId, Listener<Boolean> outResultListenr) {
        // Same pattern as deleteMomentsPost: the delete event carries both post id and review id,
        // so the matching post can adjust its review list.
        return runCommandController(account, outResultListenr, new ControllerRunnable<Boolean>() {

            @Override
            public Boolean run(Controller controller) {
                // Only the review id goes to the server. momentsPostId is used just for the event.
                account.getHttpStoreManager().getStore(HttpMomentsStore.class).deleteMomentsPostReview(controller.getTag(), momentsPostReviewId);
                return true;
            }

            @Override
            public void onPreRun(Controller controller) {
                super.onPreRun(controller);
                EventBusUtil.getInstance().getCommonEventBus().post(new MomentsPostReviewDeleteEvent(momentsPostId, momentsPostReviewId));
            }

        }, R.string.pet_text_1256);
    }

    /**
     * 删除回复
     *
     * @param account
     * @param momentsPostId
     * @param momentsPostReviewId
     * @param momentsPostReviewReplyId
     * @param outResultListenr
     * @return
     */
    public Controller deleteMomentsPostReply(final Account account, final long momentsPostId, final long momentsPostReviewId, final long momentsPostReviewReplyId, Listener<Boolean>
        outResultListenr) {
        final Controller reviewController = new Controller(account, outResultListenr);
        // Only the reply id is sent to the server. The post and review ids are carried by the
        // delete event from onPreRun, so listeners can find the reply.
        return runCommandController(account, outResultListenr, new ControllerRunnable<Boolean>() {

            @Override
            public Boolean run(Controller controller) {
                account.getHttpStoreManager().getStore(HttpMomentsStore.class).deleteMomentsPostReply(controller.getTag(), momentsPostReviewReplyId);
                return true;
            }

            @Override
            public void onPreRun(Controller controller) {
                super.onPreRun(controller);
                EventBusUtil.getInstance().getCommonEventBus().post(new MomentsPostReviewReplyDeleteEvent(momentsPostId, momentsPostReviewId, momentsPostReviewReplyId));
            }

        }, R.string.pet_text_1256);
    }

    /**
     * 获取帖子评论详情
     *
     * @param account
     * @param commentId
     * @param outResultListenr
     * @return
     */
    public Controller getMomentsPostReviewInfo(final Account account, final long commentId, final long postId, Listener<GetMomentsPostReviewInfoBean>
        outResultListenr) {
        // Ignores any caller preference and always enables both cache flags, keyed by comment id
        // and post id.
        return runDataController(new ControllerCacheParams(true, true, "MomentsPostReviewInfo", commentId, postId), account, outResultListenr, new
                ControllerRunnable<GetMomentsPostReviewInfoBean>() {

                    @Override
                    public GetMomentsPostReviewInfoBean run(Controller controller) {
                        GetMomentsPostReviewInfoBean result = account.getHttpStoreManager().getStore(
                                HttpMomentsStore.class).getMomentsPostReviewInfo(controller.getTag(), commentId, postId);
                        return result;
                    }

                });
    }

    /**
     * 获取帖子回复列表
     *
     * @param account 账户
     * @param enableCache 是否开启缓存
     * @param commentId 帖子评论id
     * @param tseq 时间戳
     * @param size 数量
     * @param outResultListenr 回调监听
     * @return Controller controller 控制器
     */
    public Controller getPostReviewReptyList(final Account account, boolean enableCache, final long commentId, final long tseq, final int size,
                                             Listener<GetMomentsPostReviewReplyListBean> outResultListenr) {
        // Size comes before tseq both in the cache parameters and in the store call, unlike the
        // other list methods that put tseq first.
        return runDataController(new ControllerCacheParams(enableCache, enableCache, "PostReviewReptyList", commentId, size, tseq), account, outResultListenr,
                new ControllerRunnable<GetMomentsPostReviewReplyListBean>() {

                    @Override
                    public GetMomentsPostReviewReplyListBean run(Controller controller) {
                        GetMomentsPostReviewReplyListBean result = account.getHttpStoreManager().getStore(
                                HttpMomentsStore.class).getPostReviewReplyList(controller.getTag(), commentId, size, tseq);
                        return result;
                    }

                });
    }

    /**
     * 添加文字帖
     *
     * @param account
     * @param launchType
     * @param momentId
     * @param topicId
     * @param topicIds
     * @param currentClientLocation
     * @param currentClientLatLng
     * @param petId
     * @param content
     * @param outResultListenr
     * @return
     */
    public Controller addPost(final Account account, final int launchType, final long momentId, final String topicId, final List<TopicBean> topicIds,
            final ClientLocation currentClientLocation, final ClientLatLng currentClientLatLng, final long petId, final String content,
            Listener<IdBean> outResultListenr) {
        // Created and started by hand so the whole publish, including the location lookup and
        // events, reports through one controller.
        final Controller addPostController = new Controller(account, outResultListenr);
        callStart(addPostController);
        // All work, including the fallback location lookup, runs on an HTTP worker, and the
        // controller is returned at once.
        runToAsyncThreadWithHttp(new Runnable() {

            @Override
            public void run() {
                try {
                    // A controller cancelled before the worker starts gets no callback, and
                    // nothing is published.
                    if (!addPostController.isCancel()) {
                        ClientLocation nClientLocation = currentClientLocation;
                        // Falls back to the last stored location only when the caller gave neither
                        // a location nor coordinates. A caller that passes only coordinates keeps
                        // them and gets no city or address.
                        if (currentClientLocation == null && currentClientLatLng == null) {
                            nClientLocation = ClientLocationStore.getInstance().getLastClientLocation();
                        }
                        // Location precedence is the same for every field. For example, with
                        // currentClientLocation null and coordinates given, city id is 0, latitude
                        // and longitude come from the coordinates, and the address is "". With
                        // nothing available at all, both coordinates are 0. The 1 marks a text
                        // post, matching bean.type below.
                        IdBean result = account
                                .getHttpStoreManager()
                                .getStore(HttpMomentsStore.class)
                                .publishPost(addPostController.getTag(), momentId, petId, content, nClientLocation == null ? 0 : nClientLocation.getCityId(),
                                        nClientLocation == null ? (currentClientLatLng == null ? 0 : currentClientLatLng.getLongLat()) : nClientLocation
                                                .getLongLat(),
                                        nClientLocation == null ? (currentClientLatLng == null ? 0 : currentClientLatLng.getLongLng()) : nClientLocation
                                                .getLongLng(), nClientLocation == null ? "" : nClientLocation.toString(), 1,
                                        launchType, topicId);
                        // A null response becomes a ClientException, so callError fires and no
                        // publish event is posted.
                        if (result == null) {
                            throw new ClientException();
                        }
                        // Builds a post bean locally from the inputs plus the server's new id.
                        // Listeners of the publish events get a complete post to show, with both
                        // timestamps set to the device's current time.
                        MomentPostBean bean = new MomentPostBean();
                        bean.id = result.id;
                        bean.type = 1;
                        bean.content = content;
                        bean.lat = nClientLocation == null ? (currentClientLatLng == null ? 0 : currentClientLatLng.getLongLat()) : nClientLocation
                                .getLongLat();
                        bean.lng = nClientLocation == null ? (currentClientLatLng == null ? 0 : currentClientLatLng.getLongLng()) : nClientLocation
                                .getLongLng();
                        bean.address = nClientLocation == null ? "" : nClientLocation.toString();
                        bean.createTime = System.currentTimeMillis();
                        bean.replyTime = System.currentTimeMillis();
                        // The pet comes from the account by petId, and the user bean from the
                        // account itself, so the shown author matches the signed-in account.
                        bean.pet = account.getPet(petId);
                        bean.topics = new ArrayList<TopicBean>();
                        // topicIds must not be null here. addAll on null throws, and the generic
                        // catch below then reports the fixed failure message even though the
                        // server has already accepted the post.
                        bean.topics.addAll(topicIds);
                        UserBean user = account.makeUserBean();
                        bean.user = user;
                        // launchType 1 posts a circle event for momentId and records the topics in
                        // that circle's search history. launchType 2 posts a topic event keyed by
                        // topicId. Any other value posts no event.
                        if (launchType == 1) {
                            EventBusUtil.getInstance().getCommonEventBus().post(new MomentsPostPublishCompleteEvent(momentId, bean));
                            saveMomentSearchTopicHistory(account, momentId, topicIds);// 保存话题历史
                        } else if (launchType == 2) {
                            EventBusUtil.getInstance().getCommonEventBus().post(new MomentsTopicPublishCompleteEvent(topicId, bean));
                        }
                        callNext(addPostController, result);
                        callComplete(addPostController);
                    }
                } catch (ClientException e) {
                    callError(addPostController, e);
                } catch (Exception e) {
                    // Exceptions other than ClientException are reported with one fixed
                    // publish-failure message.
                    callError(addPostController, new ClientException(PetStringUtil.getString(R.string.pet_text_2285)));
                }
            }
        });
        return addPostController;
    }

    /**
     * 添加图文帖
     *
     * @param account 帐号
     * @param launchType 发帖进入途径
     * @param momentId 圈子id
     * @param topicId 话题id
     * @param topicIds 话题列表
     * @param currentClientLocation 当前位置
     * @param currentClientLatLng 当前坐标
     * @param petId 宠物id
     * @param imageUris 图片列表
     * @param content 内容
     * @param outResultListenr 回调监听
     * @return Controller controller 控制器
     */
    public Controller addImagesPost(final Account account, final int launchType, final long momentId, final String topicId, final List<TopicBean> topicIds,
            final ClientLocation currentClientLocation, final ClientLatLng currentClientLatLng, final long petId, final LinkedList<Uri> imageUris,
            final String content, Listener<IdBean> outResultListenr) {
        final Controller addPostController = new Controller(account, outResultListenr);
        callStart(addPostController);

        // Filled by uploadImagesWithSize and read in the publish step, so it must be shared
        // between both runnables. That is why it is created here, before the upload starts.
        final List<ImageUrlBean> imageUrls = new ArrayList<ImageUrlBean>();
        
        // The first runnable publishes with the uploaded imageUrls. The second reports the failure
        // with a fixed message and publishes nothing.
        uploadImagesWithSize(account, imageUris, imageUrls, new Runnable() {

            @Override
            public void run() {
                runToAsyncThreadWithHttp(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // Cancellation is checked after the uploads, so images may already be
                            // on the server when a cancelled controller stops here.
                            if (!addPostController.isCancel()) {
                                ClientLocation nClientLocation = currentClientLocation;
                                if (currentClientLocation == null && currentClientLatLng == null) {
                                    nClientLocation = ClientLocationStore.getInstance().getLastClientLocation();
                                }
                                // Same location rules as addPost. The uploaded image list goes in
                                // with the content, and 1 is passed as the type, as for text
                                // posts.
                                IdBean result = account
                                        .getHttpStoreManager()
                                        .getStore(HttpMomentsStore.class)
                                        .publishImagesPost(
                                                addPostController.getTag(),
                                                momentId,
                                                petId,
                                                content,
                                                imageUrls,
                                                nClientLocation == null ? 0 : nClientLocation.getCityId(),
                                                nClientLocation == null ? (currentClientLatLng == null ? 0 : currentClientLatLng.getLongLat())
                                                        : nClientLocation.getLongLat(),
                                                nClientLocation == null ? (currentClientLatLng == null ? 0 : currentClientLatLng.getLongLng())
                                                        : nClientLocation.getLongLng(), nClientLocation == null ? "" : nClientLocation.toString(),
                                                1, launchType, topicId);
                                if (result == null) {
                                    throw new ClientException();
                                }
                                MomentPostBean bean = new MomentPostBean();
                                bean.id = result.id;
                                bean.type = 1;
                                bean.content = content;
                                bean.lat = nClientLocation == null ? (currentClientLatLng == null ? 0 : currentClientLatLng.getLongLat()) : nClientLocation
                                        .getLongLat();
                                bean.lng = nClientLocation == null ? (currentClientLatLng == null ? 0 : currentClientLatLng.getLongLng()) : nClientLocation
                                        .getLongLng();
                                bean.address = nClientLocation == null ? "" : nClientLocation.toString();
                                bean.createTime = System.currentTimeMillis();
                                bean.replyTime = System.currentTimeMillis();
                                bean.pet = account.getPet(petId);
                                bean.topics = new ArrayList<TopicBean>();
                                bean.topics.addAll(topicIds);
                                UserBean user = account.makeUserBean();
                                bean.user = user;
                                // imageUrls is set on the local bean only when at least one image
                                // was uploaded. Otherwise the field keeps whatever a new
                                // MomentPostBean starts with.
                                if (!imageUrls.isEmpty()) {
                                    bean.imageUrls = imageUrls;
                                }
                                if (launchType == 1) {
                                    EventBusUtil.getInstance().getCommonEventBus().post(new MomentsPostPublishCompleteEvent(momentId, bean));
                                    saveMomentSearchTopicHistory(account, momentId, topicIds); // 保存话题历史
                                } else if (launchType == 2) {
                                    EventBusUtil.getInstance().getCommonEventBus().post(new MomentsTopicPublishCompleteEvent(topicId, bean));
                                }
                                callNext(addPostController, result);
                                callComplete(addPostController);
                            }
                        } catch (ClientException e) {
                            callError(addPostController, e);
                        } catch (Exception e) {
                            callError(addPostController, new ClientException(PetStringUtil.getString(R.string.pet_text_2285)));
                        }
                    }
                });
            }
        }, new Runnable() {

            @Override
            public void run() {
                callError(addPostController, new ClientException(PetStringUtil.getString(R.string.pet_text_2242)));
            }
        });
        
        return addPostController;
    }

    /**
     * 添加视频帖
     *
     * @param account 帐号
     * @param launchType 发帖进入途径
     * @param momentId 圈子id
     * @param topicId 话题id
     * @param topicIds 话题列表
     * @param currentClientLocation 当前位置
     * @param currentClientLatLng 当前坐标
     * @param petId 宠物id
     * @param videoPath 视频路径
     * @param content 视频描述
     * @param isLocalVideo 是否本地视频
     * @param outResultListenr 回调监听
     * @return Controller controller 控制器
     */
    public Controller addVideoPost(final Account account, final int launchType, final long momentId, final String topicId, final List<TopicBean> topicIds,
            final ClientLocation currentClientLocation, final ClientLatLng currentClientLatLng, final long petId, final String videoPath,
            final String videoThumbPath, final String content, final boolean isLocalVideo, Listener<IdBean> outResultListenr) {
        // Three stages share this controller: the video upload, the thumbnail upload, and the
        // publish. Each stage starts from the previous one's success callback.
        final Controller addPostController = new Controller(account, outResultListenr);
        callStart(addPostController);
        // The video is uploaded first. Its error is passed straight to the post controller, and
        // its URL becomes the post attachment.
        UploadController.getInstance().uploadFile(account, 3, 0, videoPath, new
                Listener<UploadFileResultBean>() {

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        callError(addPostController, error);
                    }

                    @Override
                    public void onNext(Controller controller, final UploadFileResultBean url) {
                        // First cancellation check: a controller cancelled during the video upload
                        // skips the thumbnail upload and publishing, and gets no further callback.
                        if (!addPostController.isCancel()) {
                            LinkedList<Uri> imageUris = new LinkedList<Uri>();
                            // videoThumbPath is wrapped as a file Uri and uploaded as the post's
                            // single image through the same helper the image posts use.
                            imageUris.add(Uri.fromFile(new File(videoThumbPath)));
                            final List<ImageUrlBean> imageUrls = new ArrayList<ImageUrlBean>();

                            uploadImagesWithSize(account, imageUris, imageUrls, new Runnable() {

                                @Override
                                public void run() {

                                    runToAsyncThreadWithHttp(new Runnable() {

                                        @Override
                                        public void run() {
                                            try {
                                                // Second cancellation check, after the thumbnail
                                                // upload, before publishing.
                                                if (!addPostController.isCancel()) {
                                                    ClientLocation nClientLocation = currentClientLocation;
                                                    if (currentClientLocation == null && currentClientLatLng == null) {
                                                        nClientLocation = ClientLocationStore.getInstance().getLastClientLocation();
                                                    }
                                                    // 3 marks a video post, matching bean.type below.
                                                    // The video URL is sent separately from the
                                                    // thumbnail list, and isLocalVideo is sent as 1 for
                                                    // true and 0 for false.
                                                    IdBean result = account
                                                            .getHttpStoreManager()
                                                            .getStore(HttpMomentsStore.class)
                                                            .publishVideoPost(
                                                                    addPostController.getTag(),
                                                                    momentId,
                                                                    petId,
                                                                    content,
                                                                    imageUrls,
                                                                    nClientLocation == null ? 0 : nClientLocation.getCityId(),
                                                                    nClientLocation == null ? (currentClientLatLng == null ? 0 : currentClientLatLng
                                                                            .getLongLat()) : nClientLocation.getLongLat(),
                                                                    nClientLocation == null ? (currentClientLatLng == null ? 0 : currentClientLatLng
                                                                            .getLongLng()) : nClientLocation.getLongLng(),
                                                                    nClientLocation == null ? "" : nClientLocation.toString(),
                                                                    3, url.url, isLocalVideo ? 1 : 0, launchType, topicId);
                                                    if (result == null) {
                                                        throw new ClientException();
                                                    }
                                                    MomentPostBean bean = new MomentPostBean();
                                                    bean.id = result.id;
                                                    bean.type = 3;
                                                    bean.content = content;
                                                    bean.lat = nClientLocation == null ? (currentClientLatLng == null ? 0 : currentClientLatLng
                                                            .getLongLat()) : nClientLocation.getLongLat();
                                                    bean.lng = nClientLocation == null ? (currentClientLatLng == null ? 0 : currentClientLatLng
                                                            .getLongLng()) : nClientLocation.getLongLng();
                                                    bean.address = nClientLocation == null ? "" : nClientLocation.toString();
                                                    // The uploaded video URL becomes the attachment, so
                                                    // listeners can play the new post before any
                                                    // refresh.
                                                    bean.attachment = url.url;
                                                    bean.createTime = System.currentTimeMillis();
                                                    bean.replyTime = System.currentTimeMillis();
                                                    bean.pet = account.getPet(petId);
                                                    bean.topics = new ArrayList<TopicBean>();
                                                    bean.topics.addAll(topicIds);
                                                    UserBean user = account.makeUserBean();
                                                    bean.user = user;
                                                    if (!imageUrls.isEmpty()) {
                                                        bean.imageUrls = imageUrls;
                                                    }
                                                    if (launchType == 1) {
                                                        EventBusUtil.getInstance().getCommonEventBus().post(new MomentsPostPublishCompleteEvent(momentId, bean));
                                                        saveMomentSearchTopicHistory(account, momentId, topicIds); // 保存话题历史
                                                    } else if (launchType == 2) {
                                                        EventBusUtil.getInstance().getCommonEventBus().post(new MomentsTopicPublishCompleteEvent(topicId, bean));
                                                    }
                                                    callNext(addPostController, result);
                                                    callComplete(addPostController);
                                                }
                                            } catch (ClientException e) {
                                                callError(addPostController, e);
                                            } catch (Exception e) {
                                                // Unlike the text and image posts, unexpected
                                                // failures here use a different fixed message
                                                // resource.
                                                callError(addPostController, new ClientException(PetStringUtil.getString(R.string.pet_text_1423)));
                                            }
                                        }
                                    });

                                }
                            }, new Runnable() {

                                @Override
                                public void run() {
                                    callError(addPostController, new ClientException(PetStringUtil.getString(R.string.pet_text_2242)));
                                }
                            });

                        }
                    }

                });
        return addPostController;
    }

    /**
     * 话题详情
     *
     * @param account
     * @param enableCache
     * @param topicId
     * @param outResultListenr
     * @return
     */
    public Controller getTopicDetail(final Account account, boolean enableCache, final long topicId, Listener<TopicDetailBean> outResultListenr) {
        // Keyed by topic id, so each topic's detail is cached on its own.
        return runDataController(new ControllerCacheParams(enableCache, enableCache, "TopicDetailBean", topicId), account, outResultListenr, new
                ControllerRunnable<TopicDetailBean>() {

                    @Override
                    public TopicDetailBean run(Controller controller) {
                        TopicDetailBean result = account.getHttpStoreManager().getStore(HttpMomentsStore.class).getTopicDetail(controller.getTag(), topicId);
                        return result;
                    }

                });
    }

    /**
     * 关注话题
     *
     * @param account
     * @param topic
     * @param outResultListenr
     * @return
     */
    public Controller likeTopic(final Account account, final TopicBean topic, Listener<Boolean> outResultListenr) {
        // Passes no string resource to runCommandController, unlike the circle join and quit
        // commands.
        return runCommandController(account, outResultListenr, new ControllerRunnable<Boolean>() {

            @Override
            public Boolean run(Controller controller) {
                boolean result = account.getHttpStoreManager().getStore(HttpMomentsStore.class).likeTopic(controller.getTag(), topic.id);
                return result;
            }

            @Override
            public void onPreRun(Controller controller) {
                super.onPreRun(controller);
                // Posts the like event from onPreRun so views can show the topic as liked at once.
                // The onPreError override below posts the unlike event for the same topic as an
                // undo.
                EventBusUtil.getInstance().getCommonEventBus().post(new TopicLikeEvent(topic, 0));
            }

            @Override
            public void onPreError(Controller controller, ClientException exception) {
                super.onPreError(controller, exception);
                EventBusUtil.getInstance().getCommonEventBus().post(new TopicUnlikeEvent(topic.id));
            }

        });
    }

    /**
     * 取消关注话题
     *
     * @param account
     * @param topic
     * @param outResultListenr
     * @return
     */
    public Controller unlikeTopic(final Account account, final TopicBean topic, Listener<Boolean> outResultListenr) {
        return runCommandController(account, outResultListenr, new ControllerRunnable<Boolean>() {

            @Override
            public Boolean run(Controller controller) {
                // Mirror of likeTopic: the onPreRun event marks the topic unliked, and the error
                // hook restores it with a like event.
                boolean result = account.getHttpStoreManager().getStore(HttpMomentsStore.class).unlikeTopic(controller.getTag(), topic.id);
                return result;
            }

            @Override
            public void onPreRun(Controller controller) {
                super.onPreRun(controller);
                EventBusUtil.getInstance().getCommonEventBus().post(new TopicUnlikeEvent(topic.id));
            }

            @Override
            public void onPreError(Controller controller, ClientException exception) {
                super.onPreError(controller, exception);
                EventBusUtil.getInstance().getCommonEventBus().post(new TopicLikeEvent(topic, 0));
            }

        });
    }

    /**
     * 获取话题下帖子列表
     *
     * @param account
     * @param enableCache
     * @param topicId
     * @param tseq
     * @param size
     * @param outResultListenr
     * @return
     */
    public Controller getTopicPostList(final Account account, boolean enableCache, final long topicId, final long tseq, final int size,
                                       Listener<GetTopicPostListBean> outResultListenr) {
        // Topic id, tseq and size all take part in the cache parameters, so each page position of
        // a topic's post list is cached separately.
        return runDataController(new ControllerCacheParams(enableCache, enableCache, "TopicPostList", topicId, tseq, size), account, outResultListenr,
                new ControllerRunnable<GetTopicPostListBean>() {

                    @Override
                    public GetTopicPostListBean run(Controller controller) {
                        GetTopicPostListBean result = account.getHttpStoreManager().getStore(
                                HttpMomentsStore.class).getTopicPostList(controller.getTag(), topicId, tseq, size);
                        return result;
                    }

                });
    }

    /**
     * 搜索帖子
     *
     * @param account
     * @param keyWord
     * @param size
     * @param outResultListenr
     * @return
     */
    public Controller searchPosts(final Account account, final String keyWord, final int page, final int size, Listener<GetSearchPostsBean> outResultListenr) {
        // Passes null instead of cache parameters, unlike the list methods above, so keyword
        // searches get no ControllerCacheParams entry.
        return runDataController(null, account, outResultListenr, new ControllerRunnable<GetSearchPostsBean>() {

            @Override
            public GetSearchPostsBean run(Controller controller) {
                GetSearchPostsBean result = account.getHttpStoreManager().getStore(
                        HttpMomentsStore.class).searchPosts(controller.getTag(), keyWord, page, size);
                return result;
            }

        });
    }

    /**
     * 搜索话题
     *
     * @param account
     * @param keyWord
     * @param size
     * @param outResultListenr
     * @return
     */
    public Controller searchTopic(final Account account, final long circleId, final String keyWord, final int page, final int size,
                                  Listener<GetSearchTopicBean> outResultListenr) {
        // Same as searchPosts, with the search limited by circleId and again no cache parameters.
        return runDataController(null, account, outResultListenr, new ControllerRunnable<GetSearchTopicBean>() {

            @Override
            public GetSearchTopicBean run(Controller controller) {
                GetSearchTopicBean result = account.getHttpStoreManager().getStore(
                        HttpMomentsStore.class).searchTopic(controller.getTag(), circleId, keyWord, page, size);
                return result;
            }

        });
    }

    /**
     * 获取热门话题
     *
     * @param account
     * @param enableCache
     * @param cirlceId
     * @param page
     * @param size
     * @param outResultListenr
     * @return
     */
    public Controller getHotTopicList(final Account account, boolean enableCache, final long cirlceId, final long page, final int size, Listener<TopicListBean> outResultListenr) {
        // page is a long here, unlike the int page of the other list methods, and it is passed
        // with circle id and size into the cache parameters.
        return runDataController(new ControllerCacheParams(enableCache, enableCache, "HotTopicList", cirlceId, page, size), account, outResultListenr, new
                ControllerRunnable<TopicListBean>() {

                    @Override
                    public TopicListBean run(Controller controller) {
                        TopicListBean result = account.getHttpStoreManager().getStore(
                                HttpMomentsStore.class).getHotTopicList(controller.getTag(), cirlceId, page, size);
                        return result;
                    }

                });
    }

    /**
     * 保存帖子搜索历史
     *
     * @param account 帐号
     * @param mKeywordsBean 历史
     */
    public void saveMomentSearchPostHistory(Account account, final KeywordsBean mKeywordsBean) {
        // Saves the whole bean under one fixed key on the IO command queue, so each call replaces
        // the previous post search history as a whole. The caller is expected to have already
        // merged it.
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                account.getHttpCacheStoreManager().saveCache(mKeywordsBean, "MomentSearchPostHistory");
            }
        });
    }

    /**
     * 获取帖子搜索历史
     *
     * @param account 帐号
     * @param outResultListenr 回调监听
     * @return Controller
     */
    public Controller getMomentSearchPostHistory(Account account, Listener<KeywordsBean> outResultListenr) {
        // Reads the saved post search history from memory first, then from file. Results arrive
        // through the cache callbacks, not through next.
        final Controller controller = new Controller(account, outResultListenr);
        callStart(controller);
        AtomicBoolean isCallCache = new AtomicBoolean(false);
        CacheResult<KeywordsBean> cache;
        cache = account.getHttpCacheStoreManager().getMemoryCache(KeywordsBean.class, "MomentSearchPostHistory");
        // A memory hit calls callCacheComplete on the caller's thread before this method returns,
        // so the listener may fire before the caller has the controller.
        if (cache != null) {
            callCacheComplete(controller, cache.result);
            isCallCache.set(true);
        }
        if (!isCallCache.get()) {
            // Only on a memory miss is the file read, on the IO command queue. A missing file
            // reports callCacheFail, and a read error reports callError.
            runToAsyncCommandQueueWithIO(new Runnable() {
                @Override
                public void run() {
                    try {
                        CacheResult<KeywordsBean> cache;
                        cache = account.getHttpCacheStoreManager().getFileCache(KeywordsBean.class, "MomentSearchPostHistory");
                        if (cache != null) {
                            callCacheComplete(controller, cache.result);
                        } else {
                            callCacheFail(controller);
                        }
                    } catch (ClientException e) {
                        callError(controller, e);
                    } catch (Exception e) {
                        callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
                    }
                }
            });
        }
        return controller;
    }

    /**
     * 保存动态话题搜索搜索历史
     *
     * @param account 帐号
     * @param topicIds 历史
     */
    public void saveMomentSearchTopicHistory(final Account account, final long momentId, final List<TopicBean> topicIds) {
        // Merges newly used topics into the circle's saved topic history on the IO queue. It first
        // reads the current history through getMomentSearchTopicHistory and writes the merged list
        // from that call's cache callbacks.
        runToAsyncCommandQueueWithIO(new Runnable() {

            @Override
            public void run() {
                getMomentSearchTopicHistory(account, momentId, new Listener<TopicListBean>() {

                    // A fresh list per save call, because the listener object is created anew each
                    // time. Merges from different calls do not share it.
                    List<TopicBean> tempList = new ArrayList<TopicBean>();

                    @Override
                    public void onCacheComplete(Controller controller, TopicListBean result) {
                        super.onCacheComplete(controller, result);
                        // An empty or null topic list leaves the stored history untouched.
                        if (topicIds == null || topicIds.isEmpty()) {
                            return;
                        }
                        if (result != null && result.topics != null && !result.topics.isEmpty()) {
                            tempList.addAll(result.topics);
                        }
                        // Each new topic moves to the front. If it already exists (same id), the
                        // old entry is removed first. If it is new and the list already has 6, the
                        // last entry is dropped. Example: history [A,B,C,D,E,F] with new [B,G]
                        // becomes [B,A,C,D,E,F], then [G,B,A,C,D,E].
                        for (TopicBean newTopic : topicIds) {
                            TopicBean tempBean = null;
                            for (int i = 0; i < tempList.size(); i++) {
                                if (tempList.get(i).id == newTopic.id) {
                                    tempBean = tempList.get(i);
                                    break;
                                }
                            }
                            if (tempBean != null) {// 存在之前删除
                                tempList.remove(tempBean);
                                tempList.add(0, newTopic);
                            } else {// 不存在 最多6个话题
                                if (tempList.size() >= 6) {// 删除末尾一个添加到头部
                                    tempList.remove(tempList.size() - 1);
                                    tempList.add(0, newTopic);
                                } else {// 直接添加到头部
                                    tempList.add(0, newTopic);
                                }
                            }
                        }
                        TopicListBean topicListBean = new TopicListBean();
                        topicListBean.topics = tempList;
                        // The merged list replaces the stored history for this circle, keyed by
                        // momentId.
                        account.getHttpCacheStoreManager().saveCache(topicListBean, "MomentSearchTopicHistory", momentId);
                    }

                    @Override
                    public void onCacheFail(Controller controller) {
                        super.onCacheFail(controller);
                        if (topicIds == null || topicIds.isEmpty()) {
                            return;
                        }
                        // With no stored history, the given topics are saved in their given order,
                        // and the six-entry limit used above is not applied to this first write.
                        tempList.addAll(0, topicIds);
                        TopicListBean topicListBean = new TopicListBean();
                        topicListBean.topics = tempList;
                        account.getHttpCacheStoreManager().saveCache(topicListBean, "MomentSearchTopicHistory", momentId);
                    }

                });
            }
        });
    }

    /**
     * 获取动态话题搜索搜索历史
     *
     * @param account 帐号
     * @param outResultListenr 回调监听
     * @return Controller
     */
    public Controller getMomentSearchTopicHistory(Account account, long momentId, Listener<TopicListBean> outResultListenr) {
        // Same memory-then-file read as getMomentSearchPostHistory, but keyed additionally by
        // momentId, so each circle has its own topic history.
        final Controller controller = new Controller(account, outResultListenr);
        callStart(controller);
        AtomicBoolean isCallCache = new AtomicBoolean(false);
        CacheResult<TopicListBean> cache;
        cache = account.getHttpCacheStoreManager().getMemoryCache(TopicListBean.class, "MomentSearchTopicHistory", momentId);
        // A memory hit is delivered synchronously. saveMomentSearchTopicHistory therefore merges
        // on its own IO task in that case.
        if (cache != null) {
            callCacheComplete(controller, cache.result);
            isCallCache.set(true);
        }
        if (!isCallCache.get()) {
            runToAsyncCommandQueueWithIO(new Runnable() {
                @Override
                public void run() {
                    try {
                        CacheResult<TopicListBean> cache;
                        cache = account.getHttpCacheStoreManager().getFileCache(TopicListBean.class, "MomentSearchTopicHistory", momentId);
                        if (cache != null) {
                            callCacheComplete(controller, cache.result);
                        } else {
                            callCacheFail(controller);
                        }
                    } catch (ClientException e) {
                        callError(controller, e);
                    } catch (Exception e) {
                        callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
                    }
                }
            });
        }
        return controller;
    }

    /**
     * 更新广告信息
     * @param positions
     */
    private MomentAdPositionBeans updatePositionAdCacheSync(List<MomentsPositionBean> positions) {
        // Returns null when the server sent no ad positions. Otherwise it returns a wrapper around
        // the same list object, which is changed in place.
        MomentAdPositionBeans momentAdPositionBeans = null;
        momentAdPositionBeans = positions == null || positions.isEmpty() ? null : new MomentAdPositionBeans();
        if (momentAdPositionBeans != null) {
            momentAdPositionBeans.positions = positions;
            List<MomentsPositionBean> temp = new ArrayList<MomentsPositionBean>();
            // Collects positions whose endTime is already before the device's current time. Null
            // entries are skipped by this test but are not removed.
            for (MomentsPositionBean bean : momentAdPositionBeans.positions) {
                if (bean != null && bean.endTime < System.currentTimeMillis()) {
                    temp.add(bean);
                }
            }
            if (!temp.isEmpty()) {
                // Removes the expired ads from the list taken from the response, so result.postAds
                // also loses them. The list can end up empty, which insertPositionAdInMoment
                // treats as having no ads.
                momentAdPositionBeans.positions.removeAll(temp);
            }
            // Sorts with the positions' natural ordering, so MomentsPositionBean must be
            // Comparable. Ascending order matters for insertion, because each inserted ad shifts
            // the later indices.
            Collections.sort(momentAdPositionBeans.positions); // 数值从小到大排列
        }
        return momentAdPositionBeans;
    }

    /**
     * 插入广告数据
     *
     * @param momentPositionListBean
     */
    private List<MomentPostBean> insertPositionAdInMoment(List<MomentsPositionBean> momentPositionListBean, List<MomentPostBean> posts) {
        // Changes posts in place and returns the same list. It does nothing when either list is
        // null or empty.
        if (posts != null && !posts.isEmpty() && momentPositionListBean != null && !momentPositionListBean.isEmpty()) {
            for (final MomentsPositionBean momentsPositionBean : momentPositionListBean) {
                // position is 1-based, and an ad goes at index position - 1. Because positions are
                // sorted ascending and each insert grows the list, later positions count the ads
                // already added. Example: five posts with ads at 2 and 4 put the ads at index 1,
                // then index 3 of the six-item list, so they end up as the 2nd and 4th items.
                if (momentsPositionBean.position - 1 <= posts.size()) {
                    for (int i = 0; i < posts.size(); i++) {
                        if (momentsPositionBean.position - 1 == i) {
                            // The ad is shown as a post: it takes the ad's id, uses its begin time
                            // as the creation time, shows its icon as a single image, and carries
                            // its open type and redirect URL.
                            MomentPostBean adBean = new MomentPostBean();
                            adBean.id = momentsPositionBean.id;
                            adBean.imageUrls = new ArrayList<ImageUrlBean>();
                            ImageUrlBean imageUrlBean = new ImageUrlBean();
                            adBean.createTime = momentsPositionBean.beginTime;
                            imageUrlBean.image = momentsPositionBean.icon;
                            adBean.imageUrls.add(imageUrlBean);
                            adBean.openType = momentsPositionBean.openType;
                            adBean.redirectUrl = momentsPositionBean.redirectUrl;
                            // isPostAds marks this entry as an ad rather than a user post, so list
                            // code can tell the two apart.
                            adBean.isPostAds = true;
                            posts.add(i, adBean);
                            // Stops scanning once the matching index is found. Without the break,
                            // the loop would keep walking the list that has just grown.
                            break;
                        }
                    }
                }
            }
        }
        return posts;
    }
}
