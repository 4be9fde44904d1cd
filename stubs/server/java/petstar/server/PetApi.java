package petstar.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A pet's space: its detail, its record timeline (its own records, text, event and system, merged
 * with the pet's shares, newest first, paged by the createTime of the last row the app holds), the
 * events its owner can add as records, its food and its care reminders; the owner adds a pet (name
 * and one of the breeds) and edits it. Pets live in their owner's "pets" array of the "users" rows. Tables: "petRecords" {id, petId,
 * type (1 text, 4 event, 5 system), content, icon, createTime}, "petEvents" {id, name, icon,
 * content}, "petBreeds" {id, raceId, name, hasNotice}, "noticeTypes" {id (the type), name,
 * races[]}, "petNotices" {id, petId, type, name, nextTime}, "petFoods" {id, name}, "petFoodChoices"
 * {id (the pet id), foodId}. Only the owner writes, and only the owner sees the reminders.
 */
public class PetApi {

    /** The pet does not exist (any more): the pet's space closes. */
    static final int PET_GONE = 6205;
    static final int FORBIDDEN = 403;

    static final int RECORD_TEXT = 1;
    static final int RECORD_IMAGE = 2;
    static final int RECORD_VIDEO = 3;
    static final int RECORD_EVENT = 4;

    private static final int SHARE_VIDEO = 3;
    private static final long DAY = 24L * 60 * 60 * 1000;

    static void register(final PetstarServer server) {
        final Store store = server.store;
        server.api("pet/getPetDetail", new Api() {
            @Override
            public Object handle(Call call) {
                JsonObject pet = pet(store, call.getLong("petId"));
                JsonObject view = pet.deepCopy();
                JsonObject breed = view.has("breed") ? view.getAsJsonObject("breed") : null;
                JsonObject known = breed == null ? null : store.get("petBreeds", ShareApi.num(breed, "id"));
                if (known != null) {
                    breed.addProperty("hasNotice", ShareApi.num(known, "hasNotice"));
                }
                JsonObject answer = new JsonObject();
                answer.add("pet", view);
                List<JsonObject> shares = store.where("shares", "petId", ShareApi.num(pet, "id"));
                long likes = 0;
                for (JsonObject share : shares) {
                    likes += store.where("shareLikes", "shareId", ShareApi.num(share, "id")).size();
                }
                answer.addProperty("likeNum", likes);
                answer.addProperty("shareCount", shares.size());
                answer.add("notices", call.uid == ShareApi.num(pet, "uid")
                        ? notices(store, ShareApi.num(pet, "id")) : new JsonArray());
                JsonObject choice = store.get("petFoodChoices", ShareApi.num(pet, "id"));
                if (choice != null) {
                    answer.add("food", store.require("petFoods", ShareApi.num(choice, "foodId")).deepCopy());
                }
                return answer;
            }
        });
        server.api("pet/getPetRecordList", new Api() {
            @Override
            public Object handle(Call call) {
                long petId = ShareApi.num(pet(store, call.getLong("petId")), "id");
                List<JsonObject> records = records(store, petId);
                long before = call.getLong("pageNextNo");
                int pageSize = call.getInt("pageSize") > 0 ? call.getInt("pageSize") : 20;
                JsonArray page = new JsonArray();
                for (JsonObject record : records) {
                    if (page.size() < pageSize && (before <= 0 || ShareApi.num(record, "createTime") < before)) {
                        page.add(record);
                    }
                }
                JsonObject answer = new JsonObject();
                answer.add("records", page);
                answer.addProperty("count", records.size());
                return answer;
            }
        });
        server.api("pet/getPetEventList", new Api() {
            @Override
            public Object handle(Call call) {
                ownPet(store, call);
                JsonObject answer = new JsonObject();
                answer.add("events", Store.array(new ArrayList<>(store.table("petEvents").values())));
                return answer;
            }
        });
        server.api("pet/addPetEventRecord", new Api() {
            @Override
            public Object handle(Call call) {
                JsonObject pet = ownPet(store, call);
                JsonObject event = store.get("petEvents", call.getLong("eventId"));
                if (event == null) {
                    throw new ApiError(ApiError.BAD_REQUEST, "Please choose an event");
                }
                long date = call.getLong("date") > 0 ? call.getLong("date") : System.currentTimeMillis();
                long birthday = ShareApi.num(pet, "birthday");
                // The pet's birthday counts from the start of its day, whatever the time zone.
                if (birthday > 0 && date < birthday - DAY) {
                    throw new ApiError(ApiError.BAD_REQUEST, "The date is before the pet's birthday");
                }
                if (date > System.currentTimeMillis() + DAY) {
                    throw new ApiError(ApiError.BAD_REQUEST, "The date is still to come");
                }
                return addRecord(store, ShareApi.num(pet, "id"), RECORD_EVENT, string(event, "content"),
                        string(event, "icon"), date);
            }
        });
        server.api("pet/addPetTextRecord", new Api() {
            @Override
            public Object handle(Call call) {
                JsonObject pet = ownPet(store, call);
                String content = call.getString("content");
                if (content == null || content.trim().isEmpty()) {
                    throw new ApiError(ApiError.BAD_REQUEST, "Please write something");
                }
                return addRecord(store, ShareApi.num(pet, "id"), RECORD_TEXT, content.trim(), null, System.currentTimeMillis());
            }
        });
        server.api("pet/deletePetRecord", new Api() {
            @Override
            public Object handle(Call call) {
                JsonObject pet = ownPet(store, call);
                JsonObject record = store.get("petRecords", call.getLong("recordId"));
                if (record == null || ShareApi.num(record, "petId") != ShareApi.num(pet, "id")) {
                    throw new ApiError(ApiError.NOT_FOUND, "No such record");
                }
                long type = ShareApi.num(record, "type");
                if (type != RECORD_TEXT && type != RECORD_EVENT) {
                    throw new ApiError(FORBIDDEN, "This record cannot be deleted");
                }
                store.remove("petRecords", ShareApi.num(record, "id"));
                return true;
            }
        });
        server.api("pet/updatePetFood", new Api() {
            @Override
            public Object handle(Call call) {
                JsonObject pet = ownPet(store, call);
                store.require("petFoods", call.getLong("foodId"));
                JsonObject choice = new JsonObject();
                choice.addProperty("id", ShareApi.num(pet, "id"));
                choice.addProperty("foodId", call.getLong("foodId"));
                store.insert("petFoodChoices", choice);
                return true;
            }
        });
        server.api("pet/getPetNoticeList", new Api() {
            @Override
            public Object handle(Call call) {
                return notices(store, ShareApi.num(ownPet(store, call), "id"));
            }
        });
        server.api("pet/openPetNotice", new Api() {
            @Override
            public Object handle(Call call) {
                JsonObject pet = ownPet(store, call);
                long petId = ShareApi.num(pet, "id");
                int type = call.getInt("type");
                JsonObject noticeType = store.get("noticeTypes", type);
                if (noticeType == null || !hasRace(noticeType, raceOf(pet))) {
                    throw new ApiError(ApiError.BAD_REQUEST, "This reminder is not for this pet");
                }
                long nextTime = call.getLong("nextTime");
                if (nextTime <= 0) {
                    throw new ApiError(ApiError.BAD_REQUEST, "Please choose when to be reminded");
                }
                JsonObject notice = notice(store, petId, type);
                if (notice == null) {
                    notice = new JsonObject();
                    notice.addProperty("petId", petId);
                    notice.addProperty("type", type);
                    notice.addProperty("name", string(noticeType, "name"));
                    store.insert("petNotices", notice);
                }
                notice.addProperty("nextTime", nextTime);
                return view(notice);
            }
        });
        server.api("pet/deletePetNotice", new Api() {
            @Override
            public Object handle(Call call) {
                long petId = ShareApi.num(ownPet(store, call), "id");
                JsonObject notice = notice(store, petId, call.getInt("type"));
                if (notice == null) {
                    throw new ApiError(ApiError.NOT_FOUND, "This reminder is not open");
                }
                store.remove("petNotices", ShareApi.num(notice, "id"));
                return notices(store, petId);
            }
        });
        server.api("pet/getPetBreeds", new Api() {
            @Override
            public Object handle(Call call) {
                return Store.array(new ArrayList<>(store.table("petBreeds").values()));
            }
        });
        server.api("pet/addPet", new Api() {
            @Override
            public Object handle(Call call) {
                long uid = call.requireUser();
                JsonObject pet = new JsonObject();
                pet.addProperty("id", store.newId());
                pet.addProperty("uid", uid);
                pet.addProperty("createTime", System.currentTimeMillis());
                setNameAndBreed(store, pet, call);
                synchronized (store) {
                    JsonObject user = store.require("users", uid);
                    if (!user.has("pets")) {
                        user.add("pets", new JsonArray());
                    }
                    user.getAsJsonArray("pets").add(pet);
                    return pet.deepCopy();
                }
            }
        });
        server.api("pet/updatePet", new Api() {
            @Override
            public Object handle(Call call) {
                JsonObject pet = ownPet(store, call);
                setNameAndBreed(store, pet, call);
                synchronized (store) {
                    return pet.deepCopy();
                }
            }
        });
    }

    /** The pet, from its owner's row; a pet no one has is gone. */
    static JsonObject pet(Store store, long petId) {
        synchronized (store) {
            for (JsonObject user : store.table("users").values()) {
                if (user.has("pets")) {
                    for (JsonElement pet : user.getAsJsonArray("pets")) {
                        if (ShareApi.num(pet.getAsJsonObject(), "id") == petId) {
                            return pet.getAsJsonObject();
                        }
                    }
                }
            }
        }
        throw new ApiError(PET_GONE, "This pet is no longer here");
    }

    /** A pet's name (not empty) and breed (one of "petBreeds"), from the call. */
    private static void setNameAndBreed(Store store, JsonObject pet, Call call) {
        String name = call.getString("name");
        if (name == null || name.trim().isEmpty()) {
            throw new ApiError(ApiError.BAD_REQUEST, "Please enter the pet's name");
        }
        JsonObject breed = store.require("petBreeds", call.getLong("breedId")).deepCopy();
        synchronized (store) {
            pet.addProperty("name", name.trim());
            pet.add("breed", breed);
        }
    }

    /** The caller's own pet of the call's petId. */
    private static JsonObject ownPet(Store store, Call call) {
        long uid = call.requireUser();
        JsonObject pet = pet(store, call.getLong("petId"));
        if (ShareApi.num(pet, "uid") != uid) {
            throw new ApiError(FORBIDDEN, "Not your pet");
        }
        return pet;
    }

    /** The pet's records with its shares, newest first. */
    private static List<JsonObject> records(Store store, long petId) {
        List<JsonObject> records = new ArrayList<>();
        for (JsonObject row : store.where("petRecords", "petId", petId)) {
            JsonObject record = new JsonObject();
            record.addProperty("recordId", ShareApi.num(row, "id"));
            record.addProperty("type", ShareApi.num(row, "type"));
            record.addProperty("content", string(row, "content"));
            record.addProperty("icon", string(row, "icon"));
            record.addProperty("createTime", ShareApi.num(row, "createTime"));
            records.add(record);
        }
        for (JsonObject share : store.where("shares", "petId", petId)) {
            boolean video = ShareApi.num(share, "type") == SHARE_VIDEO;
            JsonObject record = new JsonObject();
            record.addProperty("recordId", ShareApi.num(share, "id"));
            record.addProperty("targetId", ShareApi.num(share, "id"));
            record.addProperty("type", video ? RECORD_VIDEO : RECORD_IMAGE);
            record.addProperty("content", string(share, "content"));
            record.addProperty("url", string(share, video ? "attachment" : "url"));
            record.addProperty("createTime", ShareApi.num(share, "createTime"));
            records.add(record);
        }
        records.sort(Comparator.comparingLong((JsonObject r) -> ShareApi.num(r, "createTime")).reversed());
        return records;
    }

    /**
     * Adds a record. Pages are cut at a createTime, so a record never shares its pet's createTime
     * with another: a taken one moves it 1 ms earlier.
     */
    private static JsonObject addRecord(Store store, long petId, int type, String content, String icon, long createTime) {
        synchronized (store) {
            List<JsonObject> records = records(store, petId);
            boolean taken = true;
            while (taken) {
                taken = false;
                for (JsonObject record : records) {
                    if (ShareApi.num(record, "createTime") == createTime) {
                        createTime--;
                        taken = true;
                    }
                }
            }
            JsonObject row = new JsonObject();
            row.addProperty("petId", petId);
            row.addProperty("type", type);
            row.addProperty("content", content);
            if (icon != null) {
                row.addProperty("icon", icon);
            }
            row.addProperty("createTime", createTime);
            store.insert("petRecords", row);
            JsonObject record = new JsonObject();
            record.addProperty("recordId", ShareApi.num(row, "id"));
            record.addProperty("type", type);
            record.addProperty("content", content);
            if (icon != null) {
                record.addProperty("icon", icon);
            }
            record.addProperty("createTime", createTime);
            return record;
        }
    }

    private static JsonArray notices(Store store, long petId) {
        List<JsonObject> rows = store.where("petNotices", "petId", petId);
        rows.sort(Comparator.comparingLong((JsonObject n) -> ShareApi.num(n, "nextTime")));
        JsonArray array = new JsonArray();
        for (JsonObject row : rows) {
            array.add(view(row));
        }
        return array;
    }

    private static JsonObject view(JsonObject notice) {
        JsonObject view = new JsonObject();
        view.addProperty("petId", ShareApi.num(notice, "petId"));
        view.addProperty("type", ShareApi.num(notice, "type"));
        view.addProperty("name", string(notice, "name"));
        view.addProperty("nextTime", ShareApi.num(notice, "nextTime"));
        view.addProperty("isOpen", true);
        return view;
    }

    private static JsonObject notice(Store store, long petId, int type) {
        for (JsonObject row : store.where("petNotices", "petId", petId)) {
            if (ShareApi.num(row, "type") == type) {
                return row;
            }
        }
        return null;
    }

    private static long raceOf(JsonObject pet) {
        return pet.has("breed") ? ShareApi.num(pet.getAsJsonObject("breed"), "raceId") : 0;
    }

    private static boolean hasRace(JsonObject noticeType, long raceId) {
        for (JsonElement race : noticeType.getAsJsonArray("races")) {
            if (race.getAsLong() == raceId) {
                return true;
            }
        }
        return false;
    }

    private static String string(JsonObject row, String field) {
        JsonElement e = row.get(field);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
