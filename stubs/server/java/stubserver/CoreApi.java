package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static stubserver.Store.str;

/**
 * Stand-in server: login, the user and their settings, the home tab's records, dictionaries,
 * the poverty map, the app version and the poverty analysis counts (parts A and B).
 * Tables used: users, orgs, countries, families, countryRecords, familyRecords, dicts, appVersion.
 */
public final class CoreApi implements Api {

    private static final int PAGE_SIZE = 10;

    @Override
    public void register(Router r) {
        r.on("upm/login/loginSend.do", CoreApi::login);
        r.on("fp/user/admin/userInfo.do", CoreApi::userInfo);
        r.on("logout.do", q -> {
            q.store().logout(q.sid());
            return Reply.obj("code", "succ");
        });
        r.on("fp/user/admin/changeUserPassword.do", CoreApi::changePassword);
        r.on("fp/user/admin/updateUserInfoForIOS.do", CoreApi::updateUser);
        r.on("fp/user/admin/updateUserInfoNoPicture.do", CoreApi::updateUser);
        r.on("home/record/homeRecord.do", CoreApi::homeRecord);
        r.on("dict/findDict.do", CoreApi::findDict);
        r.on("map/getMapCountryList.do", CoreApi::mapCountries);
        r.on("appVersion/v2/getAppVersion.do", CoreApi::appVersion);
        r.on("download/app.apk", CoreApi::download);
        r.on("fpMeasure/fpMeasurePie.do", q -> countBy(q, "fpMeasure"));
        r.on("zpyy/zpyyPie.do", q -> countBy(q, "zpyy"));
        r.on("returnNum/returnNum.do", CoreApi::returnNum);
        r.on("countryNum/countryNum.do", CoreApi::countryNum);
    }

    static Reply noLogin() {
        return Reply.obj("code", "noLogin", "msg", "请先登录");
    }

    /** The app's password encoding: Base64 of the password with 3 random chars after each char. */
    static String decodePassword(String sent) {
        String s = new String(Base64.getDecoder().decode(sent.replaceAll("\\s", "")), StandardCharsets.UTF_8);
        StringBuilder pw = new StringBuilder();
        for (int i = 0; i < s.length(); i += 4) {
            pw.append(s.charAt(i));
        }
        return pw.toString();
    }

    private static Reply login(Request q) {
        String name = q.param("loginUser.userLoginName", "").trim();
        List<JsonObject> found = q.store().where("users", "loginName", name);
        if (found.isEmpty()) {
            return Reply.obj("code", "fail", "msg", "用户不存在");
        }
        JsonObject user = found.get(0);
        String pw;
        try {
            pw = decodePassword(q.param("loginUser.userLoginPwd", ""));
        } catch (IllegalArgumentException e) {
            pw = null;
        }
        if (!str(user, "password").equals(pw)) {
            return Reply.obj("code", "fail", "msg", "用户名或密码错误");
        }
        String sid = q.store().login(str(user, "id"));
        return Reply.obj("code", "succ").header("Set-Cookie", "sid=" + sid + "; Path=/");
    }

    /** The session's user without the login fields, with its org as a nested object. */
    private static Reply userInfo(Request q) {
        JsonObject user = q.user();
        if (user == null) {
            return noLogin();
        }
        JsonObject out = user.deepCopy();
        out.remove("loginName");
        out.remove("password");
        JsonObject org = q.store().find("orgs", str(user, "orgId"));
        out.add("org", org == null ? new JsonObject() : org.deepCopy());
        return Reply.json(out);
    }

    /**
     * Params (as ChangePasswordActivity sends them): oldPwd and newPwd, both as plain text. Replies {"code":"succ"} or {"code":"fail","msg":"原密码错误"}.
     */
    private static Reply changePassword(Request q) {
        JsonObject user = q.user();
        if (user == null) {
            return noLogin();
        }
        if (!str(user, "password").equals(q.param("oldPwd"))) {
            return Reply.obj("code", "fail", "msg", "原密码错误");
        }
        user.addProperty("password", q.param("newPwd", ""));
        return Reply.obj("code", "succ");
    }

    /** Params username, backup1 (position); with a photo (any file part) it becomes backup8. */
    private static Reply updateUser(Request q) {
        JsonObject user = q.user();
        if (user == null) {
            return noLogin();
        }
        if (q.param("username") != null) {
            user.addProperty("username", q.param("username"));
        }
        if (q.param("backup1") != null) {
            user.addProperty("backup1", q.param("backup1"));
        }
        if (!q.files().isEmpty()) {
            Request.Part photo = q.files().get(0);
            user.addProperty("backup8", q.store().putFile(photo.filename, photo.bytes));
        }
        return Reply.obj("code", "succ");
    }

    /**
     * Village (countryOrHome "1") and household ("2") records together, newest first. Params:
     * page (1-based, 10 a page; without it every match comes, as the search screens send none),
     * flag (optional), keyword (optional, matched in the record text).
     */
    private static Reply homeRecord(Request q) {
        String flag = q.param("flag", "");
        String keyword = q.param("keyword", "");
        List<JsonObject> items = new ArrayList<>();
        collectRecords(q.store(), "countryRecords", "1", "countryId", flag, keyword, items);
        collectRecords(q.store(), "familyRecords", "2", "familyId", flag, keyword, items);
        items.sort(Comparator.comparing((JsonObject o) -> str(o, "recordDate")).reversed());
        if (q.param("page") != null) {
            items = Store.page(items, q.intParam("page", 1), PAGE_SIZE);
        }
        return Reply.json(Store.array(items));
    }

    private static void collectRecords(Store db, String table, String kind, String ownerKey,
                                       String flag, String keyword, List<JsonObject> out) {
        for (JsonObject rec : db.table(table)) {
            if (!flag.isEmpty() && !str(rec, "flag").equals(flag)) {
                continue;
            }
            if (!keyword.isEmpty() && !str(rec, "record").contains(keyword)) {
                continue;
            }
            out.add(Reply.object("id", str(rec, "id"), "countryOrHome", kind, "flag", str(rec, "flag"),
                    "photoPath", firstPhoto(rec), "record", str(rec, "record"),
                    "recordLocation", str(rec, "recordLocation"), "recordDate", str(rec, "recordDate"),
                    ownerKey, str(rec, ownerKey)));
        }
    }

    /** The first uploadFile path of a record; uploadFile is an array of {filePath} or its JSON text. */
    static String firstPhoto(JsonObject rec) {
        JsonElement files = rec.get("uploadFile");
        if (files != null && files.isJsonPrimitive()) {
            files = JsonParser.parseString(files.getAsString());
        }
        if (files == null || !files.isJsonArray() || files.getAsJsonArray().size() == 0) {
            return "";
        }
        return str(files.getAsJsonArray().get(0).getAsJsonObject(), "filePath");
    }

    /**
     * The entries of one dictionary (param dictKey). The home tab caches the raw body for the forms
     * that read it: a top-level array of {"value":..., "name":...}.
     */
    private static Reply findDict(Request q) {
        JsonArray out = new JsonArray();
        for (JsonObject d : q.store().where("dicts", "dictKey", q.param("dictKey", ""))) {
            out.add(Reply.object("value", str(d, "value"), "name", str(d, "name")));
        }
        return Reply.json(out);
    }

    private static Reply mapCountries(Request q) {
        JsonArray out = new JsonArray();
        for (JsonObject c : q.store().table("countries")) {
            out.add(Reply.object("countryName", str(c, "countryName"), "description", str(c, "description"),
                    "location", str(c, "location"), "latitude", str(c, "latitude"),
                    "longitude", str(c, "longitude")));
        }
        return Reply.json(out);
    }

    /** The newest row of table appVersion. */
    private static Reply appVersion(Request q) {
        List<JsonObject> rows = q.store().table("appVersion");
        if (rows.isEmpty()) {
            return Reply.obj("code", "fail", "msg", "无版本信息");
        }
        JsonObject v = rows.get(rows.size() - 1);
        return Reply.obj("code", "0000", "obj", Reply.object("appVersion", str(v, "appVersion"),
                "upgradeUrl", str(v, "upgradeUrl"), "upgradeDesc", str(v, "upgradeDesc")));
    }

    /** The upgradeUrl's file: a small zip naming the newest version (no real package exists here). */
    private static Reply download(Request q) throws IOException {
        List<JsonObject> rows = q.store().table("appVersion");
        String version = rows.isEmpty() ? "" : str(rows.get(rows.size() - 1), "appVersion");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(version.getBytes(StandardCharsets.UTF_8));
        }
        return Reply.bytes(out.toByteArray(), "application/vnd.android.package-archive");
    }

    // ---- poverty analysis ----
    // For PovertyAnalysisActivity. Each of the four paths replies
    // {"code":"succ","data":[{"name":"...","value":<int>}, ...]}, counted over the households
    // (table families) under the session user's org (under the top org without a session).

    /** Households by one field (fpMeasure: help measure; zpyy: cause of poverty). */
    private static Reply countBy(Request q, String field) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JsonObject f : familiesUnder(q.store(), userOrg(q))) {
            String v = str(f, field);
            if (!v.isEmpty()) {
                counts.merge(v, 1, Integer::sum);
            }
        }
        return data(counts);
    }

    /** New households (addFalg "1") against households that returned to poverty (any other). */
    private static Reply returnNum(Request q) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        counts.put("新增", 0);
        counts.put("返贫", 0);
        for (JsonObject f : familiesUnder(q.store(), userOrg(q))) {
            counts.merge(str(f, "addFalg").equals("1") ? "新增" : "返贫", 1, Integer::sum);
        }
        return data(counts);
    }

    /** Households per child org of the user's org; for a village-level org, per village. */
    private static Reply countryNum(Request q) {
        Store db = q.store();
        String orgId = userOrg(q);
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JsonObject c : db.where("countries", "orgId", orgId)) {
            counts.put(str(c, "countryName"), db.where("families", "countryId", str(c, "id")).size());
        }
        for (JsonObject child : db.where("orgs", "parentId", orgId)) {
            counts.put(str(child, "orgName"), familiesUnder(db, str(child, "id")).size());
        }
        return data(counts);
    }

    private static Reply data(Map<String, Integer> counts) {
        JsonArray out = new JsonArray();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            out.add(Reply.object("name", e.getKey(), "value", e.getValue()));
        }
        return Reply.obj("code", "succ", "data", out);
    }

    /** The session user's org, or the top org without a session. */
    private static String userOrg(Request q) {
        JsonObject user = q.user();
        if (user != null) {
            return str(user, "orgId");
        }
        List<JsonObject> top = q.store().where("orgs", "parentId", "");
        return top.isEmpty() ? "" : str(top.get(0), "id");
    }

    /** The households in villages of the org and of the orgs below it. */
    static List<JsonObject> familiesUnder(Store db, String orgId) {
        Set<String> orgs = new HashSet<>();
        orgs.add(orgId);
        for (int size = 0; size != orgs.size(); ) {
            size = orgs.size();
            for (JsonObject o : db.table("orgs")) {
                if (orgs.contains(str(o, "parentId"))) {
                    orgs.add(str(o, "id"));
                }
            }
        }
        Set<String> countries = new HashSet<>();
        for (JsonObject c : db.table("countries")) {
            if (orgs.contains(str(c, "orgId"))) {
                countries.add(str(c, "id"));
            }
        }
        return db.filter("families", f -> countries.contains(str(f, "countryId")));
    }
}
