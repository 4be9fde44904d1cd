/*
 * Serves share screens through a lazily created singleton, sending every request to HttpShareStore
 * from the given account's store manager along with the controller's tag. Results return through
 * the listener, while changes that other screens must see go out on the common event bus. Like and
 * unlike mirror each other: the event one posts up front is the event the other posts to roll
 * back. Publishing chains synchronous uploads through UploadController before each share is added,
 * so it runs as a single command.
 */
package callara.client.android.library.controller;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.AttentionsBean;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.ShareReviewBean;
import callara.client.android.library.bean.TagBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.entity.Media;
import callara.client.android.library.events.share.ShareDelReviewEvent;
import callara.client.android.library.events.share.ShareDeleteEvent;
import callara.client.android.library.events.share.ShareLikeEvent;
import callara.client.android.library.events.share.SharePublishEvent;
import callara.client.android.library.events.share.ShareReviewEvent;
import callara.client.android.library.events.share.ShareUnLikeEvent;
import callara.client.android.library.http.bean.ChoiceSharesBean;
import callara.client.android.library.http.bean.GetPartyShareListBean;
import callara.client.android.library.http.bean.GetRecommendPetList;
import callara.client.android.library.http.bean.GetShareLikesBean;
import callara.client.android.library.http.bean.GetShareReviewsBean;
import callara.client.android.library.store.remote.HttpShareStore;
import callara.client.android.support.EventBusUtil;
import callara.client.android.utils.BitmapUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Entry point for shares: the choice and recommend lists, a share's detail, reviews and likers,
 * like/unlike, reviewing, deleting, and a party's shares. Reads go through runDataController with
 * a cache key of a name plus the query; writes through runCommandController. Like, unlike and
 * review deletion post their events before the request (and the opposite event on failure), so
 * the lists change at once; a new review, a deleted share and published shares are posted once
 * the server agreed.
 */
public class ShareController extends BaseControllers {

    public static ShareController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The holder class is initialized on first access, so the instance is created once, lazily,
     * under the JVM's class-initialization locking.
     */
    private static class SingletonHolder {
        public static final ShareController INSTANCE = new ShareController();
    }

    private ShareController() {
    }

    /**
     * The store is looked up per call from the passed account, so requests go out under whichever
     * account the caller supplies.
     */
    private static HttpShareStore store(Account account) {
        return account.getHttpStoreManager().getStore(HttpShareStore.class);
    }

    public Controller getChoiceShares(final Account account, boolean needCache, final int tagType, final long pageNextNo,
                                      final int pageSize, Listener<ChoiceSharesBean> listener) {
        // The key holds only tagType, so all pages of a tag share one entry, and the second flag
        // is true only for the first page (pageNextNo 0).
        return runDataController(new ControllerCacheParams(needCache, pageNextNo == 0, "ChoiceShares", tagType), account, listener,
                new ControllerRunnable<ChoiceSharesBean>() {
                    @Override
                    public ChoiceSharesBean run(Controller controller) throws ClientException {
                        return store(account).getChoiceShares(controller.getTag(), tagType, pageNextNo, pageSize);
                    }
                });
    }

    public Controller getChoiceTags(final Account account, boolean needCache, Listener<List<TagBean>> listener) {
        return runDataController(new ControllerCacheParams(needCache, true, "ChoiceTags"), account, listener,
                new ControllerRunnable<List<TagBean>>() {
                    @Override
                    public List<TagBean> run(Controller controller) throws ClientException {
                        return store(account).getChoiceTags(controller.getTag());
                    }
                });
    }

    /**
     * The key has no coordinates, so results for different locations share the one entry this call
     * writes.
     */
    public Controller getRecommendAttentions(final Account account, boolean needCache, final long lat, final long lng,
                                             Listener<AttentionsBean> listener) {
        // The card shows another batch on each call, so the cache is written but never read.
        return runDataController(new ControllerCacheParams(false, needCache, "RecommendAttentions"), account, listener,
                new ControllerRunnable<AttentionsBean>() {
                    @Override
                    public AttentionsBean run(Controller controller) throws ClientException {
                        return store(account).getRecommendAttentions(controller.getTag(), lat, lng);
                    }
                });
    }

    public Controller getRecommedPetList(final Account account, boolean needCache, final long lng, final long lat,
                                         Listener<GetRecommendPetList> listener) {
        // lng comes before lat here and is passed to the store in the same order; the key also
        // leaves out the coordinates.
        return runDataController(new ControllerCacheParams(needCache, true, "RecommendPetList"), account, listener,
                new ControllerRunnable<GetRecommendPetList>() {
                    @Override
                    public GetRecommendPetList run(Controller controller) throws ClientException {
                        return store(account).getRecommendPetList(controller.getTag(), lng, lat);
                    }
                });
    }

    public Controller likeShare(final Account account, final ShareBean share, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) throws ClientException {
                return store(account).likeShare(controller.getTag(), share.id);
            }

            @Override
            public void onPreRun(Controller controller) {
                // The same ShareBean instance goes into both this event and the rollback event, so
                // receivers can match the rollback to the change they applied.
                EventBusUtil.getInstance().getCommonEventBus().post(new ShareLikeEvent(share));
            }

            @Override
            public void onPreError(Controller controller, ClientException exception) {
                EventBusUtil.getInstance().getCommonEventBus().post(new ShareUnLikeEvent(share));
            }
        });
    }

    public Controller unlikeShare(final Account account, final ShareBean share, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) throws ClientException {
                return store(account).unlikeShare(controller.getTag(), share.id);
            }

            @Override
            public void onPreRun(Controller controller) {
                // This is the mirror of likeShare: the unlike shows at once, and a like event
                // restores it if the request fails.
                EventBusUtil.getInstance().getCommonEventBus().post(new ShareUnLikeEvent(share));
            }

            @Override
            public void onPreError(Controller controller, ClientException exception) {
                EventBusUtil.getInstance().getCommonEventBus().post(new ShareLikeEvent(share));
            }
        });
    }

    public Controller getShareDetail(final Account account, boolean needCache, final long shareId, Listener<ShareBean> listener) {
        return runDataController(new ControllerCacheParams(needCache, true, "ShareDetail", shareId), account, listener,
                new ControllerRunnable<ShareBean>() {
                    @Override
                    public ShareBean run(Controller controller) throws ClientException {
                        return store(account).getShareDetail(controller.getTag(), shareId);
                    }
                });
    }

    public Controller getShareReviews(final Account account, boolean needCache, final long shareId, final int pageNum,
                                      final int pageSize, Listener<GetShareReviewsBean> listener) {
        // The key leaves out pageNum and pageSize, and pageNum <= 1 means both 0 and 1 count as
        // the first page for the second flag.
        return runDataController(new ControllerCacheParams(needCache, pageNum <= 1, "ShareReviews", shareId), account, listener,
                new ControllerRunnable<GetShareReviewsBean>() {
                    @Override
                    public GetShareReviewsBean run(Controller controller) throws ClientException {
                        return store(account).getShareReviews(controller.getTag(), shareId, pageNum, pageSize);
                    }
                });
    }

    /** type 1 reviews the share, type 2 replies to atUser. */
    public Controller reviewShare(final Account account, final ShareBean share, final int type, final UserBean atUser,
                                  final String content, Listener<IdBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<IdBean>() {
            @Override
            public IdBean run(Controller controller) throws ClientException {
                // A plain review (type 1) passes no atUser, which is sent as uid 0.
                return store(account).reviewShare(controller.getTag(), share.id, type, atUser == null ? 0 : atUser.uid, content);
            }

            @Override
            public void onPostRun(Controller controller, IdBean result) {
                // The server returns only the new id, so the review that screens receive is
                // assembled locally from the inputs and the account's own user; a null result
                // gives id 0.
                ShareReviewBean review = new ShareReviewBean();
                review.id = result == null ? 0 : result.id;
                review.user = account.makeUserBean();
                review.atUser = atUser;
                review.content = content;
                EventBusUtil.getInstance().getCommonEventBus().post(new ShareReviewEvent(share, review));
            }
        });
    }

    public Controller deleteShare(final Account account, final ShareBean share, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) throws ClientException {
                return store(account).deleteShare(controller.getTag(), share.id);
            }

            @Override
            public void onPostRun(Controller controller, Boolean result) {
                // Posted only after the request returns, so lists drop the share only once the
                // server has accepted the delete.
                EventBusUtil.getInstance().getCommonEventBus().post(new ShareDeleteEvent(share));
            }
        });
    }

    public Controller deleteShareReview(final Account account, final ShareBean share, final ShareReviewBean review,
                                        Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) throws ClientException {
                return store(account).deleteShareReview(controller.getTag(), share.id, review.id);
            }

            @Override
            public void onPreRun(Controller controller) {
                EventBusUtil.getInstance().getCommonEventBus().post(new ShareDelReviewEvent(share, review));
            }

            @Override
            public void onPreError(Controller controller, ClientException exception) {
                // Reposting the same review as a new-review event puts back the entry that
                // onPreRun had removed.
                EventBusUtil.getInstance().getCommonEventBus().post(new ShareReviewEvent(share, review));
            }
        });
    }

    /** type 1 newest first, 2 most liked first. */
    public Controller getPartyShares(final Account account, boolean needCache, final long partyId, final int type,
                                     final long pageNextNo, final int pageNum, final int pageSize,
                                     Listener<GetPartyShareListBean> listener) {
        // Both pageNextNo and pageNum are sent to the store, but the key holds only partyId and
        // type, and pageNum <= 1 decides the first page.
        return runDataController(new ControllerCacheParams(needCache, pageNum <= 1, "PartyShares", partyId, type), account, listener,
                new ControllerRunnable<GetPartyShareListBean>() {
                    @Override
                    public GetPartyShareListBean run(Controller controller) throws ClientException {
                        return store(account).getPartyShares(controller.getTag(), partyId, type, pageNextNo, pageNum, pageSize);
                    }
                });
    }

    public Controller getShareLikes(final Account account, boolean needCache, final long shareId, final long pageNextNo,
                                    final int pageSize, Listener<GetShareLikesBean> listener) {
        // As with choice shares, the key leaves out the page cursor and the second flag holds only
        // for pageNextNo 0.
        return runDataController(new ControllerCacheParams(needCache, pageNextNo == 0, "ShareLikes", shareId), account, listener,
                new ControllerRunnable<GetShareLikesBean>() {
                    @Override
                    public GetShareLikesBean run(Controller controller) throws ClientException {
                        return store(account).getShareLikes(controller.getTag(), shareId, pageNextNo, pageSize);
                    }
                });
    }

    /**
     * Publishes the media with the caption, one share for each photo or the video: each file (and
     * a video's thumbnail) is uploaded, then the share added, into the party and for the pet when
     * they are not 0. Each new share is posted as a SharePublishEvent.
     */
    public Controller publishShares(final Account account, final List<Media> medias, final String content,
                                    final long partyId, final long petId, Listener<List<ShareBean>> listener) {
        return runCommandController(account, listener, new ControllerRunnable<List<ShareBean>>() {
            @Override
            public List<ShareBean> run(Controller controller) throws ClientException {
                List<ShareBean> shares = new ArrayList<>();
                // Media are handled one at a time in list order, with one upload per photo and two
                // per video, and the shares are returned in the same order.
                for (Media media : medias) {
                    boolean video = media.isVideo();
                    // Videos upload with type code 3 and photos with 1; the duration is divided by
                    // 1000 with integer division, so 15500 gives 15.
                    String url = UploadController.getInstance().uploadFileSync(account, video ? 3 : 1,
                            (int) (media.duration / 1000), media.path).url;
                    // A video's thumbnail uploads as type 1 with duration 0 and becomes the
                    // attachment; photos have no attachment.
                    String attachment = video ? UploadController.getInstance().uploadFileSync(account, 1, 0, media.thumb).url : null;
                    // A video is measured from its thumbnail and a photo from its own file; the
                    // two numbers are joined with a comma, so {720, 1280} gives "720,1280".
                    int[] size = BitmapUtils.getBitmapSize(new File(video ? media.thumb : media.path));
                    shares.add(store(account).addShare(controller.getTag(), video ? ShareBean.TYPE_VIDEO : ShareBean.TYPE_IMAGE,
                            content, url, attachment, size[0] + "," + size[1], partyId, petId));
                }
                return shares;
            }

            @Override
            public void onPostRun(Controller controller, List<ShareBean> result) {
                // One SharePublishEvent per created share, posted in publish order.
                for (ShareBean share : result) {
                    EventBusUtil.getInstance().getCommonEventBus().post(new SharePublishEvent(share));
                }
            }
        });
    }
}
