package petstar.server;

import com.google.gson.JsonObject;

/** The app's business settings (the launch ad) and the SMS verify codes. */
public class BusinessApi {

    static void register(final PetstarServer server) {
        server.api("business/getConfigure", new Api() {
            @Override
            public Object handle(Call call) {
                return server.store.setting("configure");
            }
        });
        server.api("business/getVerifyCode", new Api() {
            @Override
            public Object handle(Call call) {
                server.sms.issue(call.requireString("countryCode"), call.requireString("phone"), call.getInt("type"));
                JsonObject answer = new JsonObject();
                answer.addProperty("sendPhone", "");
                return answer;
            }
        });
        server.api("business/checkVerifyCode", new Api() {
            @Override
            public Object handle(Call call) {
                if (!server.sms.check(call.requireString("countryCode"), call.requireString("phone"), call.getInt("type"),
                        call.getString("code"))) {
                    throw new ApiError(AccountApi.WRONG_CODE, "The verification code is wrong");
                }
                return true;
            }
        });
    }
}
