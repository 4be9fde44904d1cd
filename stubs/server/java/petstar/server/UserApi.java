package petstar.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The users' calls: the user centre, a user's space, system accounts, follows with special care,
 * the blacklist, the fan/follow/friend lists, a user's posts, collections and the account appeal.
 * Tables: "users", "profiles" (a user's counts and profile details, keyed by uid), "sysUsers",
 * "follows" {uid, toUid, special, time}, "blacks" {uid, toUid}, "posters" {uid, type, time, post},
 * "collects" {uid, type, targetId, createTime}, "appeals" and "invitations" {toUid, title, uid
 * (the asker, may be missing), reviewCount, createTime}, the invitations a professional user
 * received to answer posts, "userNotes" {uid, toUid, note}, the note a user keeps on another, and
 * "covers" {id, url}, the covers a user may choose for the own space (kept as the profile's cover);
 * a user's posts also take in the circle posts of "momentPosts" and the "helps", "adopts" and
 * "mates" of the services area. A user edits the own nickname, avatar and sign.
 */
public class UserApi {

    /** A user may not follow or blacklist themselves. */
    public static final int SELF = 4201;
    /** The user blacklisted the signed-in user, who may not follow them. */
    public static final int BLACKED = 4202;
    /** The appeal lacks a required field or the ID photo. */
    public static final int APPEAL_INCOMPLETE = 4203;

    static void register(final PetstarServer server) {
        final Store store = server.store;

        server.api("user/userCenter", new Api() {
            @Override
            public Object handle(Call call) {
                long uid = call.requireUser();
                JsonObject profile = profile(store, uid);
                JsonObject answer = new JsonObject();
                answer.add("user", userView(store, store.require("users", uid), uid));
                for (String count : new String[]{"diamond", "coin", "couponCount", "giftCount", "shoppingCartCount", "orderCount"}) {
                    answer.addProperty(count, profile.has(count) ? profile.get(count).getAsInt() : 0);
                }
                return answer;
            }
        });

        server.api("user/getUserInfo", new Api() {
            @Override
            public Object handle(Call call) {
                long uid = call.getLong("uid");
                JsonObject user = store.require("users", uid);
                JsonObject profile = profile(store, uid);
                JsonObject answer = new JsonObject();
                for (String field : new String[]{"cover", "likeNum", "charmValue", "authExplain", "affective", "horoscope",
                        "occupation", "haunts", "interest", "wantBreeds", "petLife"}) {
                    if (profile.has(field)) {
                        answer.add(field, profile.get(field).deepCopy());
                    }
                }
                answer.add("user", userView(store, user, call.uid));
                answer.add("pets", user.has("pets") ? user.get("pets").deepCopy() : new JsonArray());
                answer.addProperty("fansNum", store.where("follows", "toUid", uid).size());
                answer.addProperty("attNum", store.where("follows", "uid", uid).size());
                answer.addProperty("isBlack", call.uid > 0 && black(store, call.uid, uid) != null ? 1 : 0);
                return answer;
            }
        });

        server.api("user/getSysUserInfo", new Api() {
            @Override
            public Object handle(Call call) {
                return store.require("sysUsers", call.getLong("uid")).deepCopy();
            }
        });

        server.api("user/addFriend", new Api() {
            @Override
            public Object handle(Call call) {
                follow(store, call.requireUser(), call.getLong("uid"), false);
                return true;
            }
        });

        server.api("user/delFriend", new Api() {
            @Override
            public Object handle(Call call) {
                JsonObject follow = follow(store, call.requireUser(), call.getLong("uid"));
                if (follow != null) {
                    store.remove("follows", follow.get("id").getAsLong());
                }
                return true;
            }
        });

        server.api("user/specialAdd", new Api() {
            @Override
            public Object handle(Call call) {
                follow(store, call.requireUser(), call.getLong("uid"), true);
                return true;
            }
        });

        server.api("user/specialDel", new Api() {
            @Override
            public Object handle(Call call) {
                JsonObject follow = follow(store, call.requireUser(), call.getLong("uid"));
                if (follow == null) {
                    throw new ApiError(ApiError.NOT_FOUND, "The user is not followed");
                }
                synchronized (store) {
                    follow.addProperty("special", false);
                }
                return true;
            }
        });

        server.api("user/setBlack", new Api() {
            @Override
            public Object handle(Call call) {
                long me = call.requireUser();
                long uid = call.getLong("uid");
                store.require("users", uid);
                if (uid == me) {
                    throw new ApiError(SELF, "You cannot blacklist yourself");
                }
                // a blacklist ends the follows both ways
                for (JsonObject follow : new JsonObject[]{follow(store, me, uid), follow(store, uid, me)}) {
                    if (follow != null) {
                        store.remove("follows", follow.get("id").getAsLong());
                    }
                }
                if (black(store, me, uid) == null) {
                    JsonObject black = new JsonObject();
                    black.addProperty("uid", me);
                    black.addProperty("toUid", uid);
                    black.addProperty("time", System.currentTimeMillis());
                    insert(store, "blacks", black);
                }
                return true;
            }
        });

        server.api("user/cancelBlack", new Api() {
            @Override
            public Object handle(Call call) {
                JsonObject black = black(store, call.requireUser(), call.getLong("uid"));
                if (black != null) {
                    store.remove("blacks", black.get("id").getAsLong());
                }
                return true;
            }
        });

        server.api("user/getUserFanses", new Api() {
            @Override
            public Object handle(Call call) {
                List<JsonObject> users = new ArrayList<>();
                for (JsonObject follow : newestFirst(store.where("follows", "toUid", call.getLong("uid")))) {
                    users.add(store.get("users", follow.get("uid").getAsLong()));
                }
                return userPage(store, call, users, "fans");
            }
        });

        server.api("user/getUserFriends", new Api() {
            @Override
            public Object handle(Call call) {
                long uid = call.getLong("uid");
                List<JsonObject> users = new ArrayList<>();
                for (JsonObject follow : newestFirst(store.where("follows", "uid", uid))) {
                    long other = follow.get("toUid").getAsLong();
                    if (follow(store, other, uid) != null) {
                        users.add(store.get("users", other));
                    }
                }
                return userPage(store, call, users, "friends");
            }
        });

        server.api("user/getUserAttentions", new Api() {
            @Override
            public Object handle(Call call) {
                boolean onlySpecial = call.has("onlySpecial") && call.get("onlySpecial").getAsBoolean();
                List<JsonObject> users = new ArrayList<>();
                for (JsonObject follow : newestFirst(store.where("follows", "uid", call.getLong("uid")))) {
                    if (!onlySpecial || follow.get("special").getAsBoolean()) {
                        users.add(store.get("users", follow.get("toUid").getAsLong()));
                    }
                }
                return userPage(store, call, users, "attentions");
            }
        });

        server.api("user/getUserCommonAttentions", new Api() {
            @Override
            public Object handle(Call call) {
                long me = call.requireUser();
                List<JsonObject> users = new ArrayList<>();
                for (JsonObject follow : newestFirst(store.where("follows", "uid", call.getLong("uid")))) {
                    long other = follow.get("toUid").getAsLong();
                    if (follow(store, me, other) != null) {
                        users.add(store.get("users", other));
                    }
                }
                return userPage(store, call, users, "attentions");
            }
        });

        server.api("user/getMyPosts", new Api() {
            @Override
            public Object handle(Call call) {
                long uid = call.getLong("uid");
                List<JsonObject> all = new ArrayList<>(store.where("posters", "uid", uid));
                // the user's circle posts, kept by the moments area, are posts of the space too
                for (JsonObject post : store.where("momentPosts", "uid", uid)) {
                    JsonObject poster = new JsonObject();
                    boolean topic = post.has("topicIds") && post.get("topicIds").getAsJsonArray().size() > 0;
                    poster.addProperty("type", topic ? 8 : 4);
                    poster.addProperty("time", post.get("createTime").getAsLong());
                    JsonObject payload = post.deepCopy();
                    payload.add("user", userView(store, store.require("users", uid), call.uid));
                    poster.add("post", payload);
                    all.add(poster);
                }
                // so are the questions (type 1), adoption (2) and mate posts (3) of the services area
                String[] tables = {"helps", "adopts", "mates"};
                for (int type = 1; type <= tables.length; type++) {
                    for (JsonObject post : store.where(tables[type - 1], "uid", uid)) {
                        JsonObject poster = new JsonObject();
                        poster.addProperty("type", type);
                        poster.addProperty("time", post.get("createTime").getAsLong());
                        JsonObject payload = post.deepCopy();
                        payload.add("user", userView(store, store.require("users", uid), call.uid));
                        poster.add("post", payload);
                        all.add(poster);
                    }
                }
                List<JsonObject> posters = newestFirst(all);
                List<JsonObject> page = page(call, posters);
                JsonArray list = new JsonArray();
                // a post shows its year when it is the first of a year on the page or differs
                // from the year of the post before it
                int lastYear = -1;
                int start = posters.indexOf(page.isEmpty() ? null : page.get(0));
                if (start > 0) {
                    lastYear = year(posters.get(start - 1));
                }
                for (JsonObject poster : page) {
                    JsonObject item = new JsonObject();
                    item.addProperty("type", poster.get("type").getAsInt());
                    item.addProperty("isDisplayYear", lastYear != -1 && year(poster) != lastYear);
                    item.add("post", poster.get("post").deepCopy());
                    lastYear = year(poster);
                    list.add(item);
                }
                JsonObject answer = new JsonObject();
                answer.add("postList", list);
                answer.addProperty("count", posters.size());
                return answer;
            }
        });

        server.api("user/collect", new Api() {
            @Override
            public Object handle(Call call) {
                long uid = call.requireUser();
                if (collect(store, uid, call.getInt("type"), call.getLong("id")) == null) {
                    JsonObject collect = new JsonObject();
                    collect.addProperty("uid", uid);
                    collect.addProperty("type", call.getInt("type"));
                    collect.addProperty("targetId", call.getLong("id"));
                    collect.addProperty("createTime", System.currentTimeMillis());
                    insert(store, "collects", collect);
                }
                return true;
            }
        });

        server.api("user/cancelCollect", new Api() {
            @Override
            public Object handle(Call call) {
                JsonObject collect = collect(store, call.requireUser(), call.getInt("type"), call.getLong("id"));
                if (collect != null) {
                    store.remove("collects", collect.get("id").getAsLong());
                }
                return true;
            }
        });

        server.api("user/searchUsers", new Api() {
            @Override
            public Object handle(Call call) {
                String keyword = call.requireString("keyword").trim().toLowerCase();
                JsonArray users = new JsonArray();
                for (JsonObject user : store.table("users").values().toArray(new JsonObject[0])) {
                    String name = user.has("nickName") ? user.get("nickName").getAsString().toLowerCase() : "";
                    if (name.contains(keyword) || user.get("uid").getAsString().equals(keyword)) {
                        users.add(userView(store, user, call.uid));
                    }
                }
                JsonObject answer = new JsonObject();
                answer.add("users", users);
                return answer;
            }
        });

        server.api("user/getProfessionalInvitations", new Api() {
            @Override
            public Object handle(Call call) {
                long me = call.requireUser();
                List<JsonObject> rows = new ArrayList<>(store.where("invitations", "toUid", me));
                Collections.sort(rows, new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject a, JsonObject b) {
                        return Long.compare(b.get("createTime").getAsLong(), a.get("createTime").getAsLong());
                    }
                });
                JsonArray list = new JsonArray();
                for (JsonObject row : rows) {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", row.get("id").getAsLong());
                    item.addProperty("title", row.get("title").getAsString());
                    item.addProperty("reviewCount", row.get("reviewCount").getAsInt());
                    item.addProperty("createTime", row.get("createTime").getAsLong());
                    JsonObject asker = row.has("uid") ? store.get("users", row.get("uid").getAsLong()) : null;
                    if (asker != null) {
                        item.add("user", userView(store, asker, me));
                    }
                    list.add(item);
                }
                JsonObject answer = new JsonObject();
                answer.add("invitations", list);
                answer.addProperty("count", rows.size());
                return answer;
            }
        });

        server.api("user/appealUpdateBindPhone", new Api() {
            @Override
            public Object handle(Call call) {
                JsonObject appeal = new JsonObject();
                for (String field : new String[]{"countryCode", "oldMobile", "newMobile", "password", "realName"}) {
                    String value = call.getString(field);
                    if (value == null || value.trim().isEmpty()) {
                        throw new ApiError(APPEAL_INCOMPLETE, field + " is missing");
                    }
                    appeal.addProperty(field, value);
                }
                for (String field : new String[]{"newPassword", "regAddress", "commonAddress", "regTime"}) {
                    appeal.addProperty(field, call.getString(field));
                }
                JsonElement images = call.get("images");
                if (images == null || !images.isJsonArray() || images.getAsJsonArray().size() == 0) {
                    throw new ApiError(APPEAL_INCOMPLETE, "The ID photo is missing");
                }
                appeal.add("images", images);
                appeal.addProperty("uid", call.uid);
                appeal.addProperty("state", 0);
                appeal.addProperty("time", System.currentTimeMillis());
                insert(store, "appeals", appeal);
                return true;
            }
        });

        server.api("user/updateUserInfo", new Api() {
            @Override
            public Object handle(Call call) {
                long uid = call.requireUser();
                JsonObject user = store.require("users", uid);
                synchronized (store) {
                    // only the details the call names change
                    for (String field : new String[]{"nickName", "icon", "signText"}) {
                        if (call.has(field)) {
                            user.addProperty(field, call.getString(field));
                        }
                    }
                }
                return userView(store, user, uid);
            }
        });

        server.api("user/getCovers", new Api() {
            @Override
            public Object handle(Call call) {
                JsonArray covers = new JsonArray();
                for (JsonObject cover : store.table("covers").values().toArray(new JsonObject[0])) {
                    covers.add(cover.get("url").getAsString());
                }
                return covers;
            }
        });

        server.api("user/updateCover", new Api() {
            @Override
            public Object handle(Call call) {
                long uid = call.requireUser();
                String cover = call.requireString("cover");
                synchronized (store) {
                    JsonObject profile = store.get("profiles", uid);
                    if (profile == null) {
                        profile = new JsonObject();
                        profile.addProperty("id", uid);
                        store.insert("profiles", profile);
                    }
                    profile.addProperty("cover", cover);
                }
                return true;
            }
        });

        server.api("user/setUserNote", new Api() {
            @Override
            public Object handle(Call call) {
                long me = call.requireUser();
                long uid = call.getLong("uid");
                store.require("users", uid);
                synchronized (store) {
                    JsonObject note = note(store, me, uid);
                    if (note == null) {
                        note = new JsonObject();
                        note.addProperty("uid", me);
                        note.addProperty("toUid", uid);
                        insert(store, "userNotes", note);
                    }
                    note.addProperty("note", call.getString("note") == null ? "" : call.getString("note").trim());
                }
                return true;
            }
        });
    }

    /** The user as the viewer sees them: the relation (0 none, 2 I follow, 3 follows me, 4 both) and special care. */
    public static JsonObject userView(Store store, JsonObject user, long viewer) {
        JsonObject view = AccountApi.userView(user);
        long uid = user.get("uid").getAsLong();
        if (viewer > 0 && viewer != uid) {
            JsonObject mine = follow(store, viewer, uid);
            boolean theirs = follow(store, uid, viewer) != null;
            view.addProperty("relation", mine != null ? (theirs ? 4 : 2) : (theirs ? 3 : 0));
            view.addProperty("isSpecial", mine != null && mine.get("special").getAsBoolean() ? 1 : 2);
            JsonObject note = note(store, viewer, uid);
            if (note != null) {
                view.add("note", note.get("note"));
            }
        }
        return view;
    }

    /** Adds the row under a new id (a row with a uid and no id would be keyed by the uid). */
    private static void insert(Store store, String table, JsonObject row) {
        row.addProperty("id", store.newId());
        store.insert(table, row);
    }

    private static JsonObject profile(Store store, long uid) {
        JsonObject profile = store.get("profiles", uid);
        return profile == null ? new JsonObject() : profile;
    }

    /** Makes uid follow toUid (under special care if asked; an existing follow keeps its care unless asked). */
    private static void follow(Store store, long uid, long toUid, boolean special) {
        store.require("users", toUid);
        if (uid == toUid) {
            throw new ApiError(SELF, "You cannot follow yourself");
        }
        if (black(store, toUid, uid) != null) {
            throw new ApiError(BLACKED, "This user does not accept your follow");
        }
        // following someone takes them off the blacklist
        JsonObject black = black(store, uid, toUid);
        if (black != null) {
            store.remove("blacks", black.get("id").getAsLong());
        }
        synchronized (store) {
            JsonObject follow = follow(store, uid, toUid);
            if (follow == null) {
                follow = new JsonObject();
                follow.addProperty("uid", uid);
                follow.addProperty("toUid", toUid);
                follow.addProperty("special", special);
                follow.addProperty("time", System.currentTimeMillis());
                insert(store, "follows", follow);
            } else if (special) {
                follow.addProperty("special", true);
            }
        }
    }

    private static JsonObject follow(Store store, long uid, long toUid) {
        for (JsonObject follow : store.where("follows", "uid", uid)) {
            if (follow.get("toUid").getAsLong() == toUid) {
                return follow;
            }
        }
        return null;
    }

    private static JsonObject note(Store store, long uid, long toUid) {
        for (JsonObject note : store.where("userNotes", "uid", uid)) {
            if (note.get("toUid").getAsLong() == toUid) {
                return note;
            }
        }
        return null;
    }

    private static JsonObject black(Store store, long uid, long toUid) {
        for (JsonObject black : store.where("blacks", "uid", uid)) {
            if (black.get("toUid").getAsLong() == toUid) {
                return black;
            }
        }
        return null;
    }

    private static JsonObject collect(Store store, long uid, int type, long targetId) {
        for (JsonObject collect : store.where("collects", "uid", uid)) {
            if (collect.get("type").getAsInt() == type && collect.get("targetId").getAsLong() == targetId) {
                return collect;
            }
        }
        return null;
    }

    private static List<JsonObject> newestFirst(List<JsonObject> rows) {
        List<JsonObject> sorted = new ArrayList<>(rows);
        Collections.sort(sorted, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong());
            }
        });
        return sorted;
    }

    private static int year(JsonObject poster) {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTimeInMillis(poster.get("time").getAsLong());
        return calendar.get(java.util.Calendar.YEAR);
    }

    /**
     * The page the call asks for: pageNum counts pages from 1; without it, pageNextNo is the
     * number of rows already shown.
     */
    static <T> List<T> page(Call call, List<T> rows) {
        int size = call.getInt("pageSize") > 0 ? call.getInt("pageSize") : 20;
        long from = call.getInt("pageNum") > 0 ? (long) (call.getInt("pageNum") - 1) * size : call.getLong("pageNextNo");
        if (from >= rows.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(rows.subList((int) from, (int) Math.min(rows.size(), from + size)));
    }

    private static JsonObject userPage(Store store, Call call, List<JsonObject> users, String listName) {
        JsonArray list = new JsonArray();
        for (JsonObject user : page(call, users)) {
            JsonObject entry = new JsonObject();
            entry.add("user", userView(store, user, call.uid));
            list.add(entry);
        }
        JsonObject answer = new JsonObject();
        answer.add(listName, list);
        answer.addProperty("count", users.size());
        return answer;
    }
}
