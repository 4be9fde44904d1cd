package petstar.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

/** Signing in with a phone number and the code the SMS stand-in issued for it. */
public class AccountApi {

    public static final int WRONG_CODE = 4106;
    /** The verify-code type of a sign-in. */
    public static final int TYPE_LOGIN = 1;

    static void register(final PetstarServer server) {
        server.api("account/login", new Api() {
            @Override
            public Object handle(Call call) {
                String countryCode = call.requireString("countryCode");
                String phone = call.requireString("phone");
                if (!server.sms.check(countryCode, phone, TYPE_LOGIN, call.getString("code"))) {
                    throw new ApiError(WRONG_CODE, "The verification code is wrong");
                }
                JsonObject user;
                List<JsonObject> known = server.store.where("users", "phone", phone);
                if (known.isEmpty()) {
                    user = new JsonObject();
                    // a new user's key is its uid (a row without one would be keyed by "id")
                    user.addProperty("uid", server.store.newId());
                    user.addProperty("phone", phone);
                    user.addProperty("nickName", "User " + phone.substring(Math.max(0, phone.length() - 4)));
                    user.add("pets", new JsonArray());
                    server.store.insert("users", user);
                    user.addProperty("code", "PS" + user.get("uid").getAsLong());
                } else {
                    user = known.get(0);
                }
                long uid = user.get("uid").getAsLong();
                JsonObject answer = new JsonObject();
                answer.addProperty("uid", uid);
                answer.addProperty("token", server.newToken(uid));
                answer.addProperty("code", user.get("code").getAsString());
                answer.add("user", userView(user));
                answer.addProperty("disable", user.has("disable") ? user.get("disable").getAsString() : "");
                return answer;
            }
        });
    }

    /** A user as others see it: without the phone number and the account's switched-off features. */
    public static JsonObject userView(JsonObject user) {
        JsonObject view = user.deepCopy();
        view.remove("phone");
        view.remove("disable");
        return view;
    }
}
