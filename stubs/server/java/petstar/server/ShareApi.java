package petstar.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Shares: the choice list (shares with "choice" true, by tag, newest choice first), the recommend
 * page's sections, a share's detail, likes, reviews (and replies), deletion, and a party's shares.
 * Tables: "shares" {id, uid, petId, type, content, url, attachment, imageSize, createTime, choice,
 * choiceTime, tags[], partyId}, "shareLikes" {shareId, uid, time}, "shareReviews" {shareId, uid,
 * atUid, content, createTime}, "shareTags" {id, tagId, name}. Lists page by an offset
 * (pageNextNo = the createTime of the last row loaded, or the rows already loaded; else
 * (pageNum - 1) * pageSize).
 */
public class ShareApi {

    /** The share does not exist (any more). */
    static final int SHARE_GONE = 6103;
    /** The caller may not change this row. */
    static final int FORBIDDEN = 403;

    static void register(final PetstarServer server) {
        final Store store = server.store;
        server.api("share/getChoiceTags", new Api() {
            @Override
            public Object handle(Call call) {
                return Store.array(new ArrayList<>(store.table("shareTags").values()));
            }
        });
        server.api("share/getChoiceShares", new Api() {
            @Override
            public Object handle(Call call) {
                int tagType = call.getInt("tagType");
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject share : shares(store)) {
                    if (bool(share, "choice") && hasTag(share, tagType)) {
                        rows.add(share);
                    }
                }
                rows.sort(Comparator.comparingLong((JsonObject s) -> num(s, "choiceTime")).reversed());
                JsonObject answer = new JsonObject();
                answer.add("shares", views(server, call, page(rows, call)));
                answer.addProperty("count", rows.size());
                return answer;
            }
        });
        server.api("share/getRecommendAttentions", new Api() {
            @Override
            public Object handle(Call call) {
                // Authors of shares the caller is not, newest first, four at a time; each call
                // moves the window on so "change" shows the next batch.
                List<JsonObject> users = new ArrayList<>();
                for (JsonObject user : store.table("users").values()) {
                    if (num(user, "uid") != call.uid && num(user, "uid") > 20000 && !user.has("system")) {
                        users.add(user);
                    }
                }
                JsonArray attentions = new JsonArray();
                if (!users.isEmpty()) {
                    JsonObject state = recommendState(store, call.uid);
                    int start = (int) (num(state, "next") % users.size());
                    for (int i = 0; i < Math.min(4, users.size()); i++) {
                        JsonObject user = users.get((start + i) % users.size());
                        JsonObject attention = new JsonObject();
                        attention.add("user", userView(store, num(user, "uid")));
                        attention.addProperty("content", "Posted " + store.where("shares", "uid", num(user, "uid")).size() + " shares");
                        attentions.add(attention);
                    }
                    state.addProperty("next", start + 4);
                }
                JsonObject answer = new JsonObject();
                answer.add("attentions", attentions);
                return answer;
            }
        });
        server.api("share/getRecommendPetList", new Api() {
            @Override
            public Object handle(Call call) {
                List<JsonObject> all = shares(store);
                List<JsonObject> latest = new ArrayList<>(all);
                latest.sort(Comparator.comparingLong((JsonObject s) -> num(s, "createTime")).reversed());
                List<JsonObject> hot = new ArrayList<>(all);
                hot.sort(Comparator.comparingInt((JsonObject s) -> likes(store, num(s, "id")).size()).reversed());
                JsonObject answer = new JsonObject();
                answer.add("latest", views(server, call, latest.subList(0, Math.min(6, latest.size()))));
                answer.add("hotLikes", views(server, call, hot.subList(0, Math.min(6, hot.size()))));
                JsonArray stars = new JsonArray();
                JsonArray boysAndGirls = new JsonArray();
                for (JsonObject user : store.table("users").values()) {
                    if (num(user, "uid") <= 20000) {
                        continue;
                    }
                    if (user.has("starTitle")) {
                        JsonObject star = userView(store, num(user, "uid"));
                        star.addProperty("title", user.get("starTitle").getAsString());
                        star.addProperty("url", user.get("icon").getAsString());
                        stars.add(star);
                    }
                    if (num(user, "gender") != 0) {
                        boysAndGirls.add(userView(store, num(user, "uid")));
                    }
                }
                answer.add("starPets", stars);
                answer.add("boysAndGirls", boysAndGirls);
                return answer;
            }
        });
        server.api("share/getShareDetail", new Api() {
            @Override
            public Object handle(Call call) {
                return view(server, call, share(store, call.getLong("shareId")));
            }
        });
        server.api("share/likeShare", new Api() {
            @Override
            public Object handle(Call call) {
                long uid = call.requireUser();
                JsonObject share = share(store, call.getLong("shareId"));
                if (like(store, num(share, "id"), uid) == null) {
                    JsonObject like = new JsonObject();
                    // An id of its own: a row with a uid and no id would be kept under the uid.
                    like.addProperty("id", store.newId());
                    like.addProperty("shareId", num(share, "id"));
                    like.addProperty("uid", uid);
                    like.addProperty("time", System.currentTimeMillis());
                    store.insert("shareLikes", like);
                }
                return true;
            }
        });
        server.api("share/unlikeShare", new Api() {
            @Override
            public Object handle(Call call) {
                long uid = call.requireUser();
                JsonObject share = share(store, call.getLong("shareId"));
                JsonObject like = like(store, num(share, "id"), uid);
                if (like != null) {
                    store.remove("shareLikes", num(like, "id"));
                }
                return true;
            }
        });
        server.api("share/getShareReviews", new Api() {
            @Override
            public Object handle(Call call) {
                JsonObject share = share(store, call.getLong("shareId"));
                List<JsonObject> rows = reviews(store, num(share, "id"));
                JsonArray reviews = new JsonArray();
                for (JsonObject review : page(rows, call)) {
                    reviews.add(reviewView(store, review));
                }
                JsonObject answer = new JsonObject();
                answer.add("reviews", reviews);
                answer.addProperty("count", rows.size());
                return answer;
            }
        });
        server.api("share/reviewShare", new Api() {
            @Override
            public Object handle(Call call) {
                long uid = call.requireUser();
                JsonObject share = share(store, call.getLong("shareId"));
                String content = call.requireString("content").trim();
                if (content.isEmpty() || content.length() > 140) {
                    throw new ApiError(ApiError.BAD_REQUEST, "A review has 1 to 140 characters");
                }
                JsonObject review = new JsonObject();
                review.addProperty("id", store.newId());
                review.addProperty("shareId", num(share, "id"));
                review.addProperty("uid", uid);
                if (call.getInt("type") == 2) {
                    store.require("users", call.getLong("atUid"));
                    review.addProperty("atUid", call.getLong("atUid"));
                }
                review.addProperty("content", content);
                review.addProperty("createTime", System.currentTimeMillis());
                store.insert("shareReviews", review);
                JsonObject answer = new JsonObject();
                answer.addProperty("id", num(review, "id"));
                return answer;
            }
        });
        server.api("share/deleteShareReview", new Api() {
            @Override
            public Object handle(Call call) {
                long uid = call.requireUser();
                JsonObject share = share(store, call.getLong("shareId"));
                JsonObject review = store.require("shareReviews", call.getLong("reviewId"));
                if (num(review, "shareId") != num(share, "id")) {
                    throw new ApiError(ApiError.NOT_FOUND, "No such review of this share");
                }
                // The review's author or the share's owner may delete it.
                if (num(review, "uid") != uid && num(share, "uid") != uid) {
                    throw new ApiError(FORBIDDEN, "Only the author or the share's owner may delete a review");
                }
                store.remove("shareReviews", num(review, "id"));
                return true;
            }
        });
        server.api("share/deleteShare", new Api() {
            @Override
            public Object handle(Call call) {
                long uid = call.requireUser();
                JsonObject share = share(store, call.getLong("shareId"));
                if (num(share, "uid") != uid) {
                    throw new ApiError(FORBIDDEN, "Only the owner may delete a share");
                }
                long id = num(share, "id");
                store.remove("shares", id);
                for (JsonObject like : likes(store, id)) {
                    store.remove("shareLikes", num(like, "id"));
                }
                for (JsonObject review : reviews(store, id)) {
                    store.remove("shareReviews", num(review, "id"));
                }
                return true;
            }
        });
        server.api("share/getShareLikes", new Api() {
            @Override
            public Object handle(Call call) {
                JsonObject share = share(store, call.getLong("shareId"));
                List<JsonObject> rows = likes(store, num(share, "id"));
                rows.sort(Comparator.comparingLong((JsonObject l) -> num(l, "time")).reversed());
                JsonArray users = new JsonArray();
                for (JsonObject like : page(rows, call)) {
                    users.add(userView(store, num(like, "uid")));
                }
                JsonObject answer = new JsonObject();
                answer.add("likes", users);
                answer.addProperty("count", rows.size());
                return answer;
            }
        });
        server.api("share/getPartyShares", new Api() {
            @Override
            public Object handle(Call call) {
                long partyId = num(store.require("parties", call.getLong("partyId")), "id");
                List<JsonObject> rows = store.where("shares", "partyId", partyId);
                if (call.getInt("type") == 2) {
                    // Most liked first; equal counts newest first.
                    rows.sort(Comparator.comparingInt((JsonObject s) -> likes(store, num(s, "id")).size()).reversed()
                            .thenComparing(Comparator.comparingLong((JsonObject s) -> num(s, "createTime")).reversed()));
                } else {
                    rows.sort(Comparator.comparingLong((JsonObject s) -> num(s, "createTime")).reversed());
                }
                JsonObject answer = new JsonObject();
                answer.add("shares", views(server, call, page(rows, call)));
                answer.addProperty("count", rows.size());
                return answer;
            }
        });
        server.api("share/addShare", new Api() {
            @Override
            public Object handle(Call call) {
                // A photo (type 1, url) or a video (type 3, url, its thumbnail the attachment) with
                // its caption; into the party and for the caller's pet when they are named.
                long uid = call.requireUser();
                JsonObject share = new JsonObject();
                share.addProperty("id", store.newId());
                share.addProperty("uid", uid);
                if (call.getLong("petId") > 0) {
                    if (num(PetApi.pet(store, call.getLong("petId")), "uid") != uid) {
                        throw new ApiError(FORBIDDEN, "Not your pet");
                    }
                    share.addProperty("petId", call.getLong("petId"));
                }
                if (call.getLong("partyId") > 0) {
                    share.addProperty("partyId", num(store.require("parties", call.getLong("partyId")), "id"));
                }
                share.addProperty("type", call.getInt("type") == 3 ? 3 : 1);
                share.addProperty("content", call.requireString("content"));
                share.addProperty("url", call.requireString("url"));
                if (call.getString("attachment") != null) {
                    share.addProperty("attachment", call.getString("attachment"));
                }
                share.addProperty("imageSize", call.getString("imageSize"));
                share.addProperty("createTime", System.currentTimeMillis());
                store.insert("shares", share);
                return view(server, call, share);
            }
        });
    }

    static List<JsonObject> shares(Store store) {
        synchronized (store) {
            return new ArrayList<>(store.table("shares").values());
        }
    }

    static JsonObject share(Store store, long id) {
        JsonObject share = store.get("shares", id);
        if (share == null) {
            throw new ApiError(SHARE_GONE, "The share was deleted");
        }
        return share;
    }

    static List<JsonObject> likes(Store store, long shareId) {
        return store.where("shareLikes", "shareId", shareId);
    }

    static JsonObject like(Store store, long shareId, long uid) {
        for (JsonObject like : likes(store, shareId)) {
            if (num(like, "uid") == uid) {
                return like;
            }
        }
        return null;
    }

    /** A share's reviews, oldest first. */
    static List<JsonObject> reviews(Store store, long shareId) {
        List<JsonObject> rows = store.where("shareReviews", "shareId", shareId);
        rows.sort(Comparator.comparingLong((JsonObject r) -> num(r, "createTime")).thenComparingLong(r -> num(r, "id")));
        return rows;
    }

    static <T> List<T> page(List<T> rows, Call call) {
        int size = call.getInt("pageSize") > 0 ? call.getInt("pageSize") : 20;
        long pageNextNo = call.getLong("pageNextNo");
        long offset = pageNextNo;
        if (pageNextNo <= 0 && call.getInt("pageNum") > 1) {
            offset = (long) (call.getInt("pageNum") - 1) * size;
        } else if (pageNextNo > 0) {
            // The app's pager sends the createTime of the last row it has as the cursor when its
            // rows carry one (else the count of rows it has): the page starts after that row.
            for (int i = 0; i < rows.size(); i++) {
                if (rows.get(i) instanceof JsonObject && num((JsonObject) rows.get(i), "createTime") == pageNextNo) {
                    offset = i + 1;
                }
            }
        }
        int from = (int) Math.min(Math.max(0, offset), rows.size());
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size)));
    }

    private static JsonArray views(PetstarServer server, Call call, List<JsonObject> rows) {
        JsonArray array = new JsonArray();
        for (JsonObject share : rows) {
            array.add(view(server, call, share));
        }
        return array;
    }

    /** A share as the caller sees it: author, pet, party, counts, the caller's like, first likers and last reviews. */
    static JsonObject view(PetstarServer server, Call call, JsonObject share) {
        Store store = server.store;
        JsonObject view = share.deepCopy();
        long id = num(share, "id");
        JsonObject owner = store.get("users", num(share, "uid"));
        view.add("user", owner != null ? UserApi.userView(store, owner, call.uid) : userView(store, num(share, "uid")));
        if (owner != null && share.has("petId") && owner.has("pets")) {
            for (JsonElement pet : owner.getAsJsonArray("pets")) {
                if (num(pet.getAsJsonObject(), "id") == num(share, "petId")) {
                    view.add("pet", pet.deepCopy());
                }
            }
        }
        if (share.has("partyId")) {
            JsonObject party = store.get("parties", num(share, "partyId"));
            if (party != null) {
                view.add("activity", party.deepCopy());
            }
        }
        List<JsonObject> likes = likes(store, id);
        likes.sort(Comparator.comparingLong((JsonObject l) -> num(l, "time")).reversed());
        view.addProperty("likeNum", likes.size());
        view.addProperty("isLike", call.uid != 0 && like(store, id, call.uid) != null ? 1 : 0);
        JsonArray likers = new JsonArray();
        for (JsonObject like : likes.subList(0, Math.min(8, likes.size()))) {
            likers.add(userView(store, num(like, "uid")));
        }
        view.add("likes", likers);
        List<JsonObject> reviews = reviews(store, id);
        view.addProperty("reviewNum", reviews.size());
        JsonArray last = new JsonArray();
        for (int i = reviews.size() - 1; i >= Math.max(0, reviews.size() - 3); i--) {
            last.add(reviewView(store, reviews.get(i)));
        }
        view.add("reviews", last);
        view.remove("uid");
        view.remove("petId");
        view.remove("partyId");
        view.remove("choice");
        view.remove("tags");
        return view;
    }

    static JsonObject reviewView(Store store, JsonObject review) {
        JsonObject view = new JsonObject();
        view.addProperty("id", num(review, "id"));
        view.add("user", userView(store, num(review, "uid")));
        String content = review.get("content").getAsString();
        if (review.has("atUid")) {
            JsonObject at = store.get("users", num(review, "atUid"));
            if (at != null) {
                view.add("atUser", userView(store, num(review, "atUid")));
            }
        }
        view.addProperty("content", content);
        view.addProperty("createTime", num(review, "createTime"));
        return view;
    }

    /** The fields of a user that lists show. */
    static JsonObject userView(Store store, long uid) {
        JsonObject user = store.get("users", uid);
        JsonObject view = new JsonObject();
        view.addProperty("uid", uid);
        if (user != null) {
            for (String field : new String[]{"nickName", "icon", "gender", "level"}) {
                if (user.has(field)) {
                    view.add(field, user.get(field));
                }
            }
        }
        return view;
    }

    private static JsonObject recommendState(Store store, long uid) {
        JsonObject state = store.get("recommendAttentionState", uid);
        if (state == null) {
            state = new JsonObject();
            state.addProperty("id", uid);
            state.addProperty("next", 0);
            store.insert("recommendAttentionState", state);
        }
        return state;
    }

    private static boolean hasTag(JsonObject share, int tagType) {
        if (tagType <= 1 || !share.has("tags")) {
            return tagType <= 1;
        }
        for (JsonElement tag : share.getAsJsonArray("tags")) {
            if (tag.getAsInt() == tagType) {
                return true;
            }
        }
        return false;
    }

    static long num(JsonObject row, String field) {
        JsonElement e = row.get(field);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    static boolean bool(JsonObject row, String field) {
        JsonElement e = row.get(field);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }
}
