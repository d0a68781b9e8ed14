/*
 * Builds HTTP replies as status, content type, body bytes and headers; JSON bodies go through one
 * shared Gson that keeps nulls and skips HTML escaping, and header() chains by returning the same
 * reply.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in server: a reply. {@link #json(Object)} takes Gson trees (JsonObject, JsonArray) or
 * plain values; {@link #obj(Object...)} builds an object from key, value pairs.
 */
public final class Reply {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    final int status;
    final String type;
    final byte[] body;
    final List<String[]> headers = new ArrayList<>();

    private Reply(int status, String type, byte[] body) {
        this.status = status;
        this.type = type;
        this.body = body;
    }

    public static Reply json(Object value) {
        return new Reply(200, "application/json;charset=UTF-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    /** A JSON object from pairs: obj("code", "succ", "msg", "..."). */
    public static Reply obj(Object... kv) {
        return json(object(kv));
    }

    public static JsonObject object(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        }
        return o;
    }

    public static Reply text(String s) {
        return new Reply(200, "text/plain;charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply html(String s) {
        return new Reply(200, "text/html;charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply bytes(byte[] b, String type) {
        return new Reply(200, type, b);
    }

    public static Reply notFound(String what) {
        return new Reply(404, "text/plain;charset=UTF-8", ("not found: " + what).getBytes(StandardCharsets.UTF_8));
    }

    static Reply error(String text) {
        return new Reply(500, "text/plain;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    public Reply header(String name, String value) {
        headers.add(new String[]{name, value});
        return this;
    }
}
