package callara.client.android.library.http.protocol;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import callara.client.android.library.exception.HttpException;

import java.lang.reflect.Type;

/**
 * A protocol: the path its calls take on the host, and the answer's shape,
 * {"code": 0, "msg": "...", "data": ...}; a code other than 0 is the server's error.
 */
public abstract class HttpProtocol {

    private static final Gson sGson = new Gson();

    public abstract String getPath();

    public Object parseAnswer(String answer, Type type) throws HttpException {
        JsonObject json;
        try {
            json = JsonParser.parseString(answer).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new HttpException(-1, "bad answer");
        }
        int code = json.has("code") ? json.get("code").getAsInt() : -1;
        if (code != 0) {
            throw new HttpException(code, json.has("msg") && !json.get("msg").isJsonNull() ? json.get("msg").getAsString() : "");
        }
        JsonElement data = json.get("data");
        return data == null || data.isJsonNull() ? null : sGson.fromJson(data, type);
    }
}
