package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.function.Predicate;

/**
 * Stand-in server: the in-memory data. The seed file is a JSON object whose keys are table
 * names and whose values are arrays of row objects; every row has a string "id". Uploaded files
 * are kept in memory under paths like "M00/00/01/f3.jpg" (served at /sqfs/group1/&lt;path&gt;).
 * Sessions map a random sid to a user id. All access happens on the server's one thread.
 */
public final class Store {

    private final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int fileCount;

    /** Loads the seed file and, beside it, each part's seed-*.json. */
    Store(Path seed) throws IOException {
        List<Path> seeds = new ArrayList<>();
        seeds.add(seed);
        try (DirectoryStream<Path> parts = Files.newDirectoryStream(seed.toAbsolutePath().getParent(), "seed-*.json")) {
            for (Path part : parts) {
                seeds.add(part);
            }
        }
        for (Path file : seeds) {
            try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                JsonObject root = JsonParser.parseReader(in).getAsJsonObject();
                for (Entry<String, JsonElement> e : root.entrySet()) {
                    List<JsonObject> rows = table(e.getKey());
                    for (JsonElement row : e.getValue().getAsJsonArray()) {
                        rows.add(row.getAsJsonObject());
                    }
                }
            }
        }
        // Every seeded upload path ("M00/...") gets a small generated picture.
        for (List<JsonObject> rows : tables.values()) {
            for (JsonObject row : rows) {
                seedImages(row);
            }
        }
    }

    private void seedImages(JsonElement e) throws IOException {
        if (e.isJsonObject()) {
            for (Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                seedImages(f.getValue());
            }
        } else if (e.isJsonArray()) {
            for (JsonElement f : e.getAsJsonArray()) {
                seedImages(f);
            }
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String s = e.getAsString();
            if (s.startsWith("M00/") && !files.containsKey(s)) {
                BufferedImage img = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
                int rgb = Color.HSBtoRGB((s.hashCode() & 0xff) / 255f, 0.6f, 0.9f);
                for (int i = 0; i < 16; i++) {
                    img.setRGB(i % 4, i / 4, rgb);
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(img, "png", out);
                files.put(s, out.toByteArray());
            }
        }
    }

    // ---- tables ----

    /** The rows of a table (created empty if the seed has none); the list itself, so add/remove work. */
    public List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public JsonObject find(String table, String id) {
        for (JsonObject row : table(table)) {
            if (str(row, "id").equals(id)) {
                return row;
            }
        }
        return null;
    }

    public List<JsonObject> filter(String table, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : table(table)) {
            if (p.test(row)) {
                out.add(row);
            }
        }
        return out;
    }

    /** Rows whose field key has the given text value. */
    public List<JsonObject> where(String table, String key, String value) {
        return filter(table, row -> str(row, key).equals(value));
    }

    /** One more than the largest numeric id in the table, as a string. */
    public String nextId(String table) {
        long max = 0;
        for (JsonObject row : table(table)) {
            try {
                max = Math.max(max, Long.parseLong(str(row, "id")));
            } catch (NumberFormatException e) {
                // non-numeric ids do not take part
            }
        }
        return String.valueOf(max + 1);
    }

    /** Adds the row, giving it a new id when it has none; returns the row. */
    public JsonObject insert(String table, JsonObject row) {
        if (str(row, "id").isEmpty()) {
            row.addProperty("id", nextId(table));
        }
        table(table).add(row);
        return row;
    }

    public boolean delete(String table, String id) {
        return table(table).removeIf(row -> str(row, "id").equals(id));
    }

    // ---- files ----

    /** Keeps an uploaded file and returns its path relative to /sqfs/group1/. */
    public String putFile(String filename, byte[] bytes) {
        int dot = filename == null ? -1 : filename.lastIndexOf('.');
        String ext = dot < 0 ? ".jpg" : filename.substring(dot).toLowerCase();
        String path = "M00/00/01/f" + (++fileCount) + ext;
        files.put(path, bytes);
        return path;
    }

    public byte[] file(String path) {
        return files.get(path);
    }

    // ---- sessions ----

    /** Starts a session for the user and returns its sid. */
    public String login(String userId) {
        String sid = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        sessions.put(sid, userId);
        return sid;
    }

    /** The user row of a session, or null. */
    public JsonObject sessionUser(String sid) {
        String userId = sid == null ? null : sessions.get(sid);
        return userId == null ? null : find("users", userId);
    }

    public void logout(String sid) {
        sessions.remove(sid);
    }

    // ---- helpers ----

    /** A field as text: "" when missing or null. */
    public static String str(JsonObject row, String key) {
        JsonElement e = row == null ? null : row.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** One page (1-based) of a list; past the end it is empty. */
    public static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        return from >= all.size() ? new ArrayList<T>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    /** The list as a JSON array (rows are shared, not copied). */
    public static JsonArray array(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject row : rows) {
            a.add(row);
        }
        return a;
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
