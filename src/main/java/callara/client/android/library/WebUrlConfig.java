/*
 * Every public method starts from page(), appends its arguments as query parameters in a fixed
 * order, and builds the address as a string; pages without arguments get the bare address with no
 * query. Uri.Builder encodes each key and value, so text with spaces, '&' or '?' arrives as one
 * parameter. Numbers are sent as decimal text.
 */
package callara.client.android.library;

import android.net.Uri;

import callara.client.android.library.http.HttpProtocolFactory;

/**
 * The addresses of the app's web pages (share pages, mall, help and sign-up pages), all on the
 * server's base address: {base}/files/web_{page}.html with the page's arguments as query
 * parameters. A share page's "from" tells where the link was shared to (SHARE_FROM_*).
 */
public class WebUrlConfig {

    /**
     * from is passed through unchecked as decimal text, e.g. SHARE_FROM_QQ gives from=2; no method
     * limits it to these values.
     */
    public static final int SHARE_FROM_INSIDE = 0;
    public static final int SHARE_FROM_WEIBO = 1;
    public static final int SHARE_FROM_QQ = 2;
    public static final int SHARE_FROM_QZONE = 3;
    public static final int SHARE_FROM_WECHAT = 4;
    public static final int SHARE_FROM_WECHAT_MONENTS = 5;
    public static final int SHARE_FROM_FACEBOOK = 6;

    /**
     * Only static builders live here, so the class is never instantiated.
     */
    private WebUrlConfig() {
    }

    /**
     * The page name goes into the path as given, without encoding, while every argument goes
     * through appendQueryParameter; each call makes a fresh builder, so calls share no state.
     */
    private static Uri.Builder page(String name) {
        return Uri.parse(HttpProtocolFactory.getBaseUrl() + "/files/web_" + name + ".html").buildUpon();
    }

    /**
     * Example: shareId 12, uid 7 and from SHARE_FROM_WECHAT give
     * {base}/files/web_share.html?shareId=12&uid=7&from=4.
     */
    public static String getShareWebUrl(long shareId, long uid, int from) {
        return page("share").appendQueryParameter("shareId", String.valueOf(shareId))
                .appendQueryParameter("uid", String.valueOf(uid))
                .appendQueryParameter("from", String.valueOf(from)).build().toString();
    }

    /** A circle's share page. */
    public static String getMomentShareWebUrl(long momentId, int from) {
        // Unlike the share and post pages, no uid is sent.
        return page("moment").appendQueryParameter("momentId", String.valueOf(momentId))
                .appendQueryParameter("from", String.valueOf(from)).build().toString();
    }

    public static String getMomentsPostWebUrl(long postId, long uid, int from) {
        return page("moments_post").appendQueryParameter("postId", String.valueOf(postId))
                .appendQueryParameter("uid", String.valueOf(uid))
                .appendQueryParameter("from", String.valueOf(from)).build().toString();
    }

    public static String getTopicShareWebUrl(long topicId, int from) {
        return page("topic").appendQueryParameter("topicId", String.valueOf(topicId))
                .appendQueryParameter("from", String.valueOf(from)).build().toString();
    }

    public static String getPartyWebUrl(long partyId, int from) {
        return page("party").appendQueryParameter("partyId", String.valueOf(partyId))
                .appendQueryParameter("from", String.valueOf(from)).build().toString();
    }

    /** A pet's card, shared by the user with the given uid and invite code. */
    public static String getPetCardWebUrl(long uid, String code, long petId, int from) {
        // A null code is sent as an empty value, so the code key stays in the query.
        return page("pet_card").appendQueryParameter("uid", String.valueOf(uid))
                .appendQueryParameter("code", code == null ? "" : code)
                .appendQueryParameter("petId", String.valueOf(petId))
                .appendQueryParameter("from", String.valueOf(from)).build().toString();
    }

    /** The invitation page carrying the inviter's uid and invite code. */
    public static String getInviteFriendUrl(int from, long uid, String inviteCode) {
        return page("invite").appendQueryParameter("from", String.valueOf(from))
                .appendQueryParameter("uid", String.valueOf(uid))
                .appendQueryParameter("inviteCode", inviteCode == null ? "" : inviteCode).build().toString();
    }

    /** The page of a pet's likes, showing its picture, name and like count. */
    public static String getLikeUrl(String icon, String name, String likeNum) {
        // Each value is encoded on its own, so an icon URL's own '?' and '&' stay inside the icon
        // parameter; likeNum is text and goes as given.
        return page("like").appendQueryParameter("icon", icon == null ? "" : icon)
                .appendQueryParameter("name", name == null ? "" : name)
                .appendQueryParameter("likeNum", likeNum == null ? "" : likeNum).build().toString();
    }

    /**
     * From here down the pages take no arguments, so each call only builds the fixed page address.
     */
    public static String getCommonwealUrl() {
        return page("commonweal").build().toString();
    }

    public static String getShopMerchantsSettledUrl() {
        return page("merchants_settled").build().toString();
    }

    public static String getProfessionalAuthUrl() {
        return page("professional_auth").build().toString();
    }

    public static String getMallCenterWebUrl() {
        return page("mall_center").build().toString();
    }

    public static String getMallCouponWebUrl() {
        return page("mall_coupon").build().toString();
    }

    public static String getMallShopingCartWebUrl() {
        return page("mall_cart").build().toString();
    }

    public static String getMallOrderListWebUrl() {
        return page("mall_orders").build().toString();
    }

    public static String getMallCustomeServiceWebUrl() {
        return page("mall_service").build().toString();
    }
}
