package petstar.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Moments: circles and their members, posts (text, image, video), reviews and replies, topics and
 * their likes, the feed of recommended posts with its position ads, and the ad lists
 * (business/getAdverts). Tables: momentCircles, momentMembers, momentPosts, momentReviews,
 * momentReplies, momentTopics, momentTopicLikes, momentPostAds, adverts.
 */
public class MomentsApi {

    static final int NOT_ALLOWED = 4301;
    static final int TOPIC_OVER = 4302;
    static final int TOO_MANY_TOPICS = 4303;
    static final int MAX_TOPICS = 3;

    private final PetstarServer mServer;
    private final Store mStore;

    private MomentsApi(PetstarServer server) {
        mServer = server;
        mStore = server.store;
    }

    static void register(final PetstarServer server) {
        final MomentsApi m = new MomentsApi(server);
        server.api("business/getAdverts", call -> m.getAdverts(call));
        server.api("moments/getMomentsHomePageList", call -> m.homePage(call));
        server.api("moments/getMomentsDetail", call -> m.circleDetail(call));
        server.api("moments/getNotJoinList", call -> m.circleList(call, false));
        server.api("moments/getMomentsJoinList", call -> m.circleList(call, true));
        server.api("moments/joinMoments", call -> m.join(call));
        server.api("moments/quitMoments", call -> m.quit(call));
        server.api("moments/getMomentsPostList", call -> m.circlePosts(call));
        server.api("moments/getMomentsRecommendPostsList", call -> m.recommendPosts(call));
        server.api("moments/getMomentsPostDetail", call -> m.postDetail(call));
        server.api("moments/getMomentsPostReviewList", call -> m.reviews(call));
        server.api("moments/reviewMomentsPost", call -> m.review(call));
        server.api("moments/replyMomentsPost", call -> m.reply(call));
        server.api("moments/getPostReviewReplyList", call -> m.replies(call));
        server.api("moments/deleteMomentsPostReview", call -> m.deleteReview(call));
        server.api("moments/deleteMomentsPostReply", call -> m.deleteReply(call));
        server.api("moments/deleteMomentsPost", call -> m.deletePost(call));
        server.api("moments/publishPost", call -> m.publish(call));
        server.api("moments/getHotTopicList", call -> m.hotTopics(call));
        server.api("moments/searchTopic", call -> m.searchTopics(call));
        server.api("moments/getTopicDetail", call -> m.topicDetail(call));
        server.api("moments/getTopicPostList", call -> m.topicPosts(call));
        server.api("moments/likeTopic", call -> m.likeTopic(call, true));
        server.api("moments/unlikeTopic", call -> m.likeTopic(call, false));
    }

    // ---- ads

    private Object getAdverts(Call call) {
        int placeType = call.getInt("placeType");
        JsonObject answer = new JsonObject();
        answer.add("ads", Store.array(mStore.where("adverts", "placeType", placeType)));
        return answer;
    }

    // ---- circles

    private Object homePage(Call call) {
        JsonArray mine = new JsonArray();
        for (JsonObject circle : joinedCircles(call.uid)) {
            JsonObject item = new JsonObject();
            item.add("circle", circleView(circle));
            item.addProperty("postCount", todayPostCount(id(circle)));
            mine.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("myCircles", mine);
        return answer;
    }

    private Object circleDetail(Call call) {
        long circleId = call.getLong("circleId");
        JsonObject circle = mStore.require("momentCircles", circleId);
        List<JsonObject> posts = mStore.where("momentPosts", "circleId", circleId);
        JsonArray top = new JsonArray();
        for (JsonObject post : posts) {
            if (post.has("isTop") && post.get("isTop").getAsInt() == 1) {
                top.add(postView(post, call.uid));
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("circle", circleView(circle));
        answer.addProperty("postCount", posts.size());
        answer.addProperty("dayNewPostCount", todayPostCount(circleId));
        answer.addProperty("memberCount", mStore.where("momentMembers", "circleId", circleId).size());
        answer.addProperty("isJoin", isMember(call.uid, circleId) ? 2 : 1);
        answer.add("topPosts", top);
        answer.add("banners", circle.has("banners") ? circle.get("banners").deepCopy() : new JsonArray());
        return answer;
    }

    private Object circleList(Call call, boolean joined) {
        List<JsonObject> circles = new ArrayList<>();
        if (joined) {
            circles.addAll(joinedCircles(call.uid));
        } else {
            for (JsonObject circle : new ArrayList<>(mStore.table("momentCircles").values())) {
                if (!isMember(call.uid, id(circle))) {
                    circles.add(circle);
                }
            }
        }
        JsonArray items = new JsonArray();
        for (JsonObject circle : page(circles, call.getInt("pageNum"), call.getInt("pageSize"))) {
            JsonObject item = new JsonObject();
            item.add("circle", circleView(circle));
            item.addProperty("postCount", todayPostCount(id(circle)));
            item.addProperty("isJoin", joined ? 2 : 1);
            items.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("circles", items);
        answer.addProperty("count", circles.size());
        return answer;
    }

    private Object join(Call call) {
        long uid = call.requireUser();
        long circleId = call.getLong("circleId");
        mStore.require("momentCircles", circleId);
        synchronized (mStore) {
            if (!isMember(uid, circleId)) {
                JsonObject member = new JsonObject();
                member.addProperty("id", mStore.newId());
                member.addProperty("circleId", circleId);
                member.addProperty("uid", uid);
                member.addProperty("joinTime", System.currentTimeMillis());
                mStore.insert("momentMembers", member);
            }
        }
        return true;
    }

    private Object quit(Call call) {
        long uid = call.requireUser();
        long circleId = call.getLong("circleId");
        mStore.require("momentCircles", circleId);
        synchronized (mStore) {
            for (JsonObject member : mStore.where("momentMembers", "circleId", circleId)) {
                if (member.get("uid").getAsLong() == uid) {
                    mStore.remove("momentMembers", id(member));
                }
            }
        }
        return true;
    }

    // ---- posts

    /**
     * type 0 all, 1 essence, 2 new, each newest first; time: the createTime of the last shown post
     * (the cursor the app's PageDataLoader passes), 0 for the first page.
     */
    private Object circlePosts(Call call) {
        long circleId = call.getLong("circleId");
        mStore.require("momentCircles", circleId);
        int type = call.getInt("type");
        String key = "createTime";
        List<JsonObject> posts = new ArrayList<>();
        for (JsonObject post : mStore.where("momentPosts", "circleId", circleId)) {
            if (type != 1 || (post.has("isEssence") && post.get("isEssence").getAsInt() == 1)) {
                posts.add(post);
            }
        }
        return postPage(posts, key, call);
    }

    private Object topicPosts(Call call) {
        long topicId = call.getLong("topicId");
        mStore.require("momentTopics", topicId);
        List<JsonObject> posts = new ArrayList<>();
        for (JsonObject post : new ArrayList<>(mStore.table("momentPosts").values())) {
            if (topicIds(post).contains(topicId)) {
                posts.add(post);
            }
        }
        return postPage(posts, "createTime", call);
    }

    private JsonObject postPage(List<JsonObject> posts, String key, Call call) {
        sortDesc(posts, key);
        JsonArray items = new JsonArray();
        for (JsonObject post : pageBefore(posts, key, call.getLong("time"), call.getInt("pageSize"))) {
            items.add(postView(post, call.uid));
        }
        JsonObject answer = new JsonObject();
        answer.add("posts", items);
        answer.addProperty("count", posts.size());
        return answer;
    }

    /** The recommended posts, newest first, and on every page the ads still running with their positions. */
    private Object recommendPosts(Call call) {
        List<JsonObject> posts = new ArrayList<>();
        for (JsonObject post : new ArrayList<>(mStore.table("momentPosts").values())) {
            if (post.has("recommend") && post.get("recommend").getAsInt() == 1) {
                posts.add(post);
            }
        }
        sortDesc(posts, "createTime");
        JsonArray items = new JsonArray();
        for (JsonObject post : page(posts, call.getInt("pageNum"), call.getInt("pageSize"))) {
            items.add(postView(post, call.uid));
        }
        long now = System.currentTimeMillis();
        JsonArray ads = new JsonArray();
        for (JsonObject ad : new ArrayList<>(mStore.table("momentPostAds").values())) {
            if (ad.get("beginTime").getAsLong() <= now && ad.get("endTime").getAsLong() > now) {
                ads.add(ad.deepCopy());
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("posts", items);
        answer.add("postAds", ads);
        answer.addProperty("count", posts.size());
        return answer;
    }

    private Object postDetail(Call call) {
        JsonObject post = mStore.require("momentPosts", call.getLong("postId"));
        synchronized (mStore) {
            post.addProperty("pageViews", (post.has("pageViews") ? post.get("pageViews").getAsInt() : 0) + 1);
        }
        return postView(post, call.uid);
    }

    private Object deletePost(Call call) {
        long uid = call.requireUser();
        JsonObject post = mStore.require("momentPosts", call.getLong("postId"));
        if (post.get("uid").getAsLong() != uid) {
            throw new ApiError(NOT_ALLOWED, "Only the author can delete this post");
        }
        synchronized (mStore) {
            for (JsonObject review : mStore.where("momentReviews", "postId", id(post))) {
                removeReview(review);
            }
            mStore.remove("momentPosts", id(post));
        }
        return null;
    }

    /** Text (type 1 without images), image (type 1) and video (type 3, attachment) posts, to a circle and/or topics. */
    private Object publish(Call call) {
        long uid = call.requireUser();
        long circleId = call.getLong("circleId");
        int type = call.getInt("type");
        String content = call.getString("content");
        JsonArray images = call.has("imageUrls") ? call.get("imageUrls").getAsJsonArray() : new JsonArray();
        if (type != 1 && type != 3) {
            throw new ApiError(ApiError.BAD_REQUEST, "Unknown post type " + type);
        }
        if (type == 3 && (call.getString("attachment") == null || call.getString("attachment").isEmpty())) {
            throw new ApiError(ApiError.BAD_REQUEST, "A video post needs its video");
        }
        if ((content == null || content.trim().isEmpty()) && images.size() == 0) {
            throw new ApiError(ApiError.BAD_REQUEST, "The post is empty");
        }
        if (circleId > 0) {
            mStore.require("momentCircles", circleId);
        }
        List<Long> topics = parseIds(call.getString("topicIds"));
        if (topics.size() > MAX_TOPICS) {
            throw new ApiError(TOO_MANY_TOPICS, "At most " + MAX_TOPICS + " topics");
        }
        for (long topicId : topics) {
            JsonObject topic = mStore.require("momentTopics", topicId);
            if (isOver(topic)) {
                throw new ApiError(TOPIC_OVER, "The topic " + topic.get("title").getAsString() + " is over");
            }
        }
        if (circleId <= 0 && topics.isEmpty()) {
            throw new ApiError(ApiError.BAD_REQUEST, "A post needs a circle or a topic");
        }
        long petId = call.getLong("petId");
        if (petId > 0 && pet(uid, petId) == null) {
            throw new ApiError(NOT_ALLOWED, "Not your pet");
        }
        long now = System.currentTimeMillis();
        JsonObject post = new JsonObject();
        post.addProperty("id", mStore.newId());
        post.addProperty("circleId", circleId);
        post.addProperty("uid", uid);
        post.addProperty("petId", petId);
        post.addProperty("type", type);
        post.addProperty("content", content == null ? "" : content);
        post.add("imageUrls", images.deepCopy());
        if (type == 3) {
            post.addProperty("attachment", call.getString("attachment"));
            post.addProperty("isLocalVideo", call.getInt("isLocalVideo"));
        }
        post.addProperty("cityId", call.getInt("cityId"));
        post.addProperty("lat", call.getLong("lat"));
        post.addProperty("lng", call.getLong("lng"));
        post.addProperty("address", call.getString("address") == null ? "" : call.getString("address"));
        JsonArray topicArray = new JsonArray();
        for (long topicId : topics) {
            topicArray.add(topicId);
        }
        post.add("topicIds", topicArray);
        post.addProperty("createTime", now);
        post.addProperty("replyTime", now);
        mStore.insert("momentPosts", post);
        JsonObject answer = new JsonObject();
        answer.addProperty("id", id(post));
        return answer;
    }

    // ---- reviews and replies

    /** Reviews newest first (only the author's with showOwner 1); time: the last shown review's, 0 for the first page. */
    private Object reviews(Call call) {
        JsonObject post = mStore.require("momentPosts", call.getLong("postId"));
        boolean ownerOnly = call.getInt("showOwner") == 1;
        List<JsonObject> reviews = new ArrayList<>();
        for (JsonObject review : mStore.where("momentReviews", "postId", id(post))) {
            if (!ownerOnly || review.get("uid").getAsLong() == post.get("uid").getAsLong()) {
                reviews.add(review);
            }
        }
        sortDesc(reviews, "reviewTime");
        JsonArray items = new JsonArray();
        for (JsonObject review : pageBefore(reviews, "reviewTime", call.getLong("time"), call.getInt("pageSize"))) {
            items.add(reviewView(review));
        }
        JsonObject answer = new JsonObject();
        answer.add("reviewList", items);
        answer.addProperty("count", reviews.size());
        return answer;
    }

    private Object review(Call call) {
        long uid = call.requireUser();
        JsonObject post = mStore.require("momentPosts", call.getLong("postId"));
        String content = call.getString("content");
        JsonArray images = call.has("imageUrls") ? call.get("imageUrls").getAsJsonArray() : new JsonArray();
        if ((content == null || content.trim().isEmpty()) && images.size() == 0) {
            throw new ApiError(ApiError.BAD_REQUEST, "The review is empty");
        }
        long now = System.currentTimeMillis();
        JsonObject review = new JsonObject();
        synchronized (mStore) {
            int cell = 0;
            for (JsonObject other : mStore.where("momentReviews", "postId", id(post))) {
                cell = Math.max(cell, other.get("cell").getAsInt());
            }
            review.addProperty("id", mStore.newId());
            review.addProperty("postId", id(post));
            review.addProperty("uid", uid);
            review.addProperty("type", 1);
            review.addProperty("content", content == null ? "" : content);
            review.add("imageUrls", images.deepCopy());
            review.addProperty("reviewTime", now);
            review.addProperty("cell", cell + 1);
            mStore.insert("momentReviews", review);
            post.addProperty("replyTime", now);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("id", id(review));
        answer.addProperty("cell", review.get("cell").getAsInt());
        return answer;
    }

    /** type 1 answers the review, type 2 answers the reply replyId (written by atUid). */
    private Object reply(Call call) {
        long uid = call.requireUser();
        JsonObject post = mStore.require("momentPosts", call.getLong("postId"));
        JsonObject review = mStore.require("momentReviews", call.getLong("reviewId"));
        if (review.get("postId").getAsLong() != id(post)) {
            throw new ApiError(ApiError.BAD_REQUEST, "The review is not on this post");
        }
        String content = call.getString("content");
        if (content == null || content.trim().isEmpty()) {
            throw new ApiError(ApiError.BAD_REQUEST, "The reply is empty");
        }
        int type = call.getInt("type");
        long atUid = 0;
        if (type == 2) {
            JsonObject target = mStore.require("momentReplies", call.getLong("replyId"));
            if (target.get("reviewId").getAsLong() != id(review)) {
                throw new ApiError(ApiError.BAD_REQUEST, "The reply is not under this review");
            }
            atUid = target.get("uid").getAsLong();
        } else if (type != 1) {
            throw new ApiError(ApiError.BAD_REQUEST, "Unknown reply type " + type);
        }
        long now = System.currentTimeMillis();
        JsonObject reply = new JsonObject();
        reply.addProperty("id", mStore.newId());
        reply.addProperty("postId", id(post));
        reply.addProperty("reviewId", id(review));
        reply.addProperty("uid", uid);
        reply.addProperty("atUid", atUid);
        reply.addProperty("content", content);
        reply.addProperty("replyTime", now);
        mStore.insert("momentReplies", reply);
        synchronized (mStore) {
            post.addProperty("replyTime", now);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("id", id(reply));
        answer.addProperty("cell", review.get("cell").getAsInt());
        return answer;
    }

    /** A review's replies newest first; time: the last shown reply's, 0 for the first page. */
    private Object replies(Call call) {
        JsonObject review = mStore.require("momentReviews", call.getLong("reviewId"));
        List<JsonObject> replies = mStore.where("momentReplies", "reviewId", id(review));
        sortDesc(replies, "replyTime");
        JsonArray items = new JsonArray();
        for (JsonObject reply : pageBefore(replies, "replyTime", call.getLong("time"), call.getInt("pageSize"))) {
            items.add(replyView(reply));
        }
        JsonObject answer = new JsonObject();
        answer.add("replyList", items);
        answer.addProperty("count", replies.size());
        return answer;
    }

    /** The review's writer or the post's author may delete a review, and its replies go with it. */
    private Object deleteReview(Call call) {
        long uid = call.requireUser();
        JsonObject review = mStore.require("momentReviews", call.getLong("reviewId"));
        JsonObject post = mStore.get("momentPosts", review.get("postId").getAsLong());
        if (review.get("uid").getAsLong() != uid && (post == null || post.get("uid").getAsLong() != uid)) {
            throw new ApiError(NOT_ALLOWED, "You can't delete this review");
        }
        removeReview(review);
        return null;
    }

    /** The reply's writer, the review's writer or the post's author may delete a reply. */
    private Object deleteReply(Call call) {
        long uid = call.requireUser();
        JsonObject reply = mStore.require("momentReplies", call.getLong("replyId"));
        JsonObject review = mStore.get("momentReviews", reply.get("reviewId").getAsLong());
        JsonObject post = mStore.get("momentPosts", reply.get("postId").getAsLong());
        if (reply.get("uid").getAsLong() != uid && (review == null || review.get("uid").getAsLong() != uid)
                && (post == null || post.get("uid").getAsLong() != uid)) {
            throw new ApiError(NOT_ALLOWED, "You can't delete this reply");
        }
        mStore.remove("momentReplies", id(reply));
        return null;
    }

    private void removeReview(JsonObject review) {
        synchronized (mStore) {
            for (JsonObject reply : mStore.where("momentReplies", "reviewId", id(review))) {
                mStore.remove("momentReplies", id(reply));
            }
            mStore.remove("momentReviews", id(review));
        }
    }

    // ---- topics

    /** The circle's running topics, the most posted-in and liked first. */
    private Object hotTopics(Call call) {
        long circleId = call.getLong("circleId");
        List<JsonObject> topics = new ArrayList<>();
        for (JsonObject topic : mStore.where("momentTopics", "circleId", circleId)) {
            if (!isOver(topic)) {
                topics.add(topic);
            }
        }
        final java.util.Map<Long, Integer> heat = new java.util.HashMap<>();
        for (JsonObject topic : topics) {
            heat.put(id(topic), topicPostCount(id(topic)) + mStore.where("momentTopicLikes", "topicId", id(topic)).size());
        }
        topics.sort(Comparator.comparing((JsonObject t) -> -heat.get(id(t))).thenComparing(t -> id(t)));
        JsonArray items = new JsonArray();
        for (JsonObject topic : page(topics, (int) call.getLong("pageNum"), call.getInt("pageSize"))) {
            items.add(topic.deepCopy());
        }
        JsonObject answer = new JsonObject();
        answer.add("topics", items);
        return answer;
    }

    /** The circle's running topics whose title holds the keyword (any case). */
    private Object searchTopics(Call call) {
        long circleId = call.getLong("circleId");
        String keyword = call.getString("keyword");
        String wanted = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        List<JsonObject> topics = new ArrayList<>();
        for (JsonObject topic : mStore.where("momentTopics", "circleId", circleId)) {
            if (!isOver(topic) && topic.get("title").getAsString().toLowerCase(Locale.ROOT).contains(wanted)) {
                topics.add(topic);
            }
        }
        JsonArray items = new JsonArray();
        for (JsonObject topic : page(topics, call.getInt("pageNum"), call.getInt("pageSize"))) {
            items.add(topic.deepCopy());
        }
        JsonObject answer = new JsonObject();
        answer.add("topicList", items);
        answer.addProperty("count", topics.size());
        return answer;
    }

    private Object topicDetail(Call call) {
        long topicId = call.getLong("topicId");
        JsonObject topic = mStore.require("momentTopics", topicId);
        JsonObject answer = new JsonObject();
        JsonObject view = topic.deepCopy();
        view.remove("banners");
        answer.add("topic", view);
        answer.add("banners", topic.has("banners") ? topic.get("banners").deepCopy() : new JsonArray());
        answer.addProperty("memberCount", mStore.where("momentTopicLikes", "topicId", topicId).size());
        answer.addProperty("postCount", topicPostCount(topicId));
        answer.addProperty("isJoin", likes(call.uid, topicId) ? 2 : 1);
        return answer;
    }

    private Object likeTopic(Call call, boolean like) {
        long uid = call.requireUser();
        long topicId = call.getLong("topicId");
        mStore.require("momentTopics", topicId);
        synchronized (mStore) {
            if (like && !likes(uid, topicId)) {
                JsonObject row = new JsonObject();
                row.addProperty("id", mStore.newId());
                row.addProperty("topicId", topicId);
                row.addProperty("uid", uid);
                mStore.insert("momentTopicLikes", row);
            } else if (!like) {
                for (JsonObject row : mStore.where("momentTopicLikes", "topicId", topicId)) {
                    if (row.get("uid").getAsLong() == uid) {
                        mStore.remove("momentTopicLikes", id(row));
                    }
                }
            }
        }
        return true;
    }

    // ---- views

    private JsonObject circleView(JsonObject circle) {
        JsonObject view = circle.deepCopy();
        view.remove("banners");
        view.addProperty("memberCount", mStore.where("momentMembers", "circleId", id(circle)).size());
        view.addProperty("postCount", mStore.where("momentPosts", "circleId", id(circle)).size());
        return view;
    }

    private JsonObject postView(JsonObject post, long viewer) {
        JsonObject view = new JsonObject();
        for (String field : new String[]{"id", "type", "isEssence", "address", "lng", "lat", "replyTime", "pageViews", "createTime",
                "imageUrls", "attachment", "content", "openType", "redirectUrl"}) {
            if (post.has(field)) {
                view.add(field, post.get(field).deepCopy());
            }
        }
        long circleId = post.has("circleId") ? post.get("circleId").getAsLong() : 0;
        JsonObject circle = circleId > 0 ? mStore.get("momentCircles", circleId) : null;
        if (circle != null) {
            view.add("circle", circleView(circle));
        }
        long uid = post.get("uid").getAsLong();
        view.add("user", user(uid));
        long petId = post.has("petId") ? post.get("petId").getAsLong() : 0;
        JsonObject pet = petId > 0 ? pet(uid, petId) : null;
        if (pet != null) {
            view.add("pet", pet.deepCopy());
        }
        JsonArray topics = new JsonArray();
        for (long topicId : topicIds(post)) {
            JsonObject topic = mStore.get("momentTopics", topicId);
            if (topic != null) {
                JsonObject t = topic.deepCopy();
                t.remove("banners");
                topics.add(t);
            }
        }
        view.add("topics", topics);
        view.addProperty("reviewCount", mStore.where("momentReviews", "postId", id(post)).size()
                + mStore.where("momentReplies", "postId", id(post)).size());
        return view;
    }

    /** A review with its reply count and its first three replies, oldest first. */
    private JsonObject reviewView(JsonObject review) {
        JsonObject view = new JsonObject();
        for (String field : new String[]{"id", "type", "reviewTime", "cell", "content", "imageUrls"}) {
            if (review.has(field)) {
                view.add(field, review.get(field).deepCopy());
            }
        }
        view.add("user", user(review.get("uid").getAsLong()));
        List<JsonObject> replies = mStore.where("momentReplies", "reviewId", id(review));
        replies.sort(Comparator.comparing((JsonObject r) -> r.get("replyTime").getAsLong()).thenComparing(r -> id(r)));
        JsonArray items = new JsonArray();
        for (JsonObject reply : replies.subList(0, Math.min(3, replies.size()))) {
            items.add(replyView(reply));
        }
        view.addProperty("replyCount", replies.size());
        view.add("replyList", items);
        return view;
    }

    private JsonObject replyView(JsonObject reply) {
        JsonObject r = new JsonObject();
        r.addProperty("id", id(reply));
        r.add("user", user(reply.get("uid").getAsLong()));
        long atUid = reply.get("atUid").getAsLong();
        if (atUid > 0) {
            r.add("atUser", user(atUid));
        }
        r.addProperty("content", reply.get("content").getAsString());
        r.addProperty("replyTime", reply.get("replyTime").getAsLong());
        return r;
    }

    private JsonElement user(long uid) {
        JsonObject user = mStore.get("users", uid);
        if (user == null) {
            JsonObject unknown = new JsonObject();
            unknown.addProperty("uid", uid);
            return unknown;
        }
        JsonObject view = AccountApi.userView(user);
        view.remove("code");
        return view;
    }

    private JsonObject pet(long uid, long petId) {
        JsonObject user = mStore.get("users", uid);
        if (user != null && user.has("pets")) {
            for (JsonElement pet : user.getAsJsonArray("pets")) {
                if (pet.getAsJsonObject().get("id").getAsLong() == petId) {
                    return pet.getAsJsonObject();
                }
            }
        }
        JsonObject pet = mStore.get("pets", petId);
        return pet != null && pet.has("uid") && pet.get("uid").getAsLong() == uid ? pet : null;
    }

    // ---- helpers

    private List<JsonObject> joinedCircles(long uid) {
        List<JsonObject> circles = new ArrayList<>();
        if (uid <= 0) {
            return circles;
        }
        List<JsonObject> members = mStore.where("momentMembers", "uid", uid);
        members.sort(Comparator.comparing((JsonObject r) -> r.get("joinTime").getAsLong()).thenComparing(r -> id(r)));
        for (JsonObject member : members) {
            JsonObject circle = mStore.get("momentCircles", member.get("circleId").getAsLong());
            if (circle != null) {
                circles.add(circle);
            }
        }
        return circles;
    }

    private boolean isMember(long uid, long circleId) {
        for (JsonObject member : mStore.where("momentMembers", "uid", uid)) {
            if (member.get("circleId").getAsLong() == circleId) {
                return true;
            }
        }
        return false;
    }

    private boolean likes(long uid, long topicId) {
        for (JsonObject row : mStore.where("momentTopicLikes", "uid", uid)) {
            if (row.get("topicId").getAsLong() == topicId) {
                return true;
            }
        }
        return false;
    }

    private int todayPostCount(long circleId) {
        long start = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        int count = 0;
        for (JsonObject post : mStore.where("momentPosts", "circleId", circleId)) {
            if (post.get("createTime").getAsLong() >= start) {
                count++;
            }
        }
        return count;
    }

    private int topicPostCount(long topicId) {
        int count = 0;
        for (JsonObject post : new ArrayList<>(mStore.table("momentPosts").values())) {
            if (topicIds(post).contains(topicId)) {
                count++;
            }
        }
        return count;
    }

    private static boolean isOver(JsonObject topic) {
        return (topic.has("isOver") && topic.get("isOver").getAsInt() == 1)
                || (topic.has("endTime") && topic.get("endTime").getAsLong() <= System.currentTimeMillis());
    }

    private static List<Long> topicIds(JsonObject post) {
        List<Long> ids = new ArrayList<>();
        if (post.has("topicIds")) {
            for (JsonElement e : post.getAsJsonArray("topicIds")) {
                ids.add(e.getAsLong());
            }
        }
        return ids;
    }

    /** "1,2,3" or "1;2;3"; each id once. */
    private static List<Long> parseIds(String text) {
        List<Long> ids = new ArrayList<>();
        if (text != null) {
            for (String part : text.split("[,;]")) {
                if (!part.trim().isEmpty()) {
                    long id;
                    try {
                        id = Long.parseLong(part.trim());
                    } catch (NumberFormatException e) {
                        throw new ApiError(ApiError.BAD_REQUEST, "Bad topic id " + part);
                    }
                    if (!ids.contains(id)) {
                        ids.add(id);
                    }
                }
            }
        }
        return ids;
    }

    private static long id(JsonObject row) {
        return row.get("id").getAsLong();
    }

    private static void sortDesc(List<JsonObject> rows, final String key) {
        rows.sort(Comparator.comparing((JsonObject r) -> -r.get(key).getAsLong()).thenComparing(r -> -id(r)));
    }

    /** Page pageNum (from 1) of pageSize rows. */
    private static List<JsonObject> page(List<JsonObject> rows, int pageNum, int pageSize) {
        int from = Math.max(0, (Math.max(pageNum, 1) - 1) * pageSize);
        if (pageSize <= 0 || from >= rows.size()) {
            return new ArrayList<>();
        }
        return rows.subList(from, Math.min(rows.size(), from + pageSize));
    }

    /** Up to pageSize rows (sorted newest first) older than time; time 0 starts at the newest. */
    private static List<JsonObject> pageBefore(List<JsonObject> rows, String key, long time, int pageSize) {
        List<JsonObject> page = new ArrayList<>();
        for (JsonObject row : rows) {
            if (page.size() >= pageSize) {
                break;
            }
            if (time <= 0 || row.get(key).getAsLong() < time) {
                page.add(row);
            }
        }
        return page;
    }
}
