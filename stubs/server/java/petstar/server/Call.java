package petstar.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** One call to the server: its parameters and the signed-in user, if any. */
public class Call {

    public final JsonObject params;
    /** The signed-in user's uid, 0 for a visitor. */
    public final long uid;

    public Call(JsonObject params, long uid) {
        this.params = params;
        this.uid = uid;
    }

    public long requireUser() {
        if (uid <= 0) {
            throw new ApiError(ApiError.NOT_SIGNED_IN, "Please sign in first");
        }
        return uid;
    }

    public boolean has(String name) {
        JsonElement e = params.get(name);
        return e != null && !e.isJsonNull();
    }

    public long getLong(String name) {
        return has(name) ? params.get(name).getAsLong() : 0;
    }

    public int getInt(String name) {
        return has(name) ? params.get(name).getAsInt() : 0;
    }

    public String getString(String name) {
        return has(name) ? params.get(name).getAsString() : null;
    }

    public String requireString(String name) {
        String value = getString(name);
        if (value == null || value.isEmpty()) {
            throw new ApiError(ApiError.BAD_REQUEST, name + " is missing");
        }
        return value;
    }

    public JsonElement get(String name) {
        return params.get(name);
    }
}
