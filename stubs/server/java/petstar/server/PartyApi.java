package petstar.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Parties ("parties" {id, title, content, icon, levelLimit, replyType}) and their subscriptions
 * ("partySubscribes" {partyId, uid, seenTime}): all parties or those the caller took part in, a
 * party's detail with the caller's isSubscribe, and the count of shares posted into the caller's
 * subscribed parties since they last looked.
 */
public class PartyApi {

    static void register(final PetstarServer server) {
        final Store store = server.store;
        server.api("party/getPartyDetail", new Api() {
            @Override
            public Object handle(Call call) {
                JsonObject party = store.require("parties", call.getLong("partyId")).deepCopy();
                party.addProperty("isSubscribe", subscribe(store, ShareApi.num(party, "id"), call.uid) != null ? 1 : 0);
                party.addProperty("shareNum", store.where("shares", "partyId", ShareApi.num(party, "id")).size());
                return party;
            }
        });
        server.api("party/getPartyList", new Api() {
            @Override
            public Object handle(Call call) {
                // type 1: the feed, the parties the caller took part in (subscribed or shared
                // into); else all parties; the newest first
                long uid = call.getInt("type") == 1 ? call.requireUser() : 0;
                JsonArray list = new JsonArray();
                for (JsonObject party : store.table("parties").descendingMap().values().toArray(new JsonObject[0])) {
                    long partyId = ShareApi.num(party, "id");
                    boolean shared = false;
                    for (JsonObject share : store.where("shares", "partyId", partyId)) {
                        shared |= ShareApi.num(share, "uid") == uid;
                    }
                    if (uid == 0 || shared || subscribe(store, partyId, uid) != null) {
                        list.add(party.deepCopy());
                    }
                }
                return list;
            }
        });
        server.api("party/myActivityDynamic", new Api() {
            @Override
            public Object handle(Call call) {
                long uid = call.requireUser();
                long count = 0;
                for (JsonObject sub : store.where("partySubscribes", "uid", uid)) {
                    for (JsonObject share : store.where("shares", "partyId", ShareApi.num(sub, "partyId"))) {
                        if (ShareApi.num(share, "createTime") > ShareApi.num(sub, "seenTime") && ShareApi.num(share, "uid") != uid) {
                            count++;
                        }
                    }
                    sub.addProperty("seenTime", System.currentTimeMillis());
                }
                return count;
            }
        });
    }

    static JsonObject subscribe(Store store, long partyId, long uid) {
        for (JsonObject sub : store.where("partySubscribes", "partyId", partyId)) {
            if (ShareApi.num(sub, "uid") == uid) {
                return sub;
            }
        }
        return null;
    }
}
