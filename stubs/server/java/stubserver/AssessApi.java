package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubserver.Store.str;

/**
 * Stand-in server: the paths of part E: village assessments (m/check/r/*), the monthly cadre
 * assessment (CadreAssess/*), the households a user helps (jobObj), sign-ins (sign/*), notices
 * (info/*) and data themes (bank/*).
 * Tables used: checkStandards {id, name, gread, createUserId}, checkItems {id, standardId, ctName,
 * ccName, cmName, cmMaxMark}, checkRecords {id, name, unitName, standardId, standardName, gread,
 * createUser, createUserId, createDate, countMark, answers [{cmId, cmMark, cmRemark}]},
 * assessRules {id, checkName, checkForm "log"|"sign", perItem, maxScore}, signs {id, userId,
 * signTime "yyyy-MM-dd HH:mm:ss", signLoction, longitude, latitude}, infoTopics {id, name},
 * infoItems {id, infoTopicId, infoTitle, infoFrom, infoDate, photoPath, infoContent}, bankThemes
 * {id, name}, bankItems {id, bankThemeId, BankInfoTitle, BankInfoFrom, BankInfoDate,
 * BankInfoContent}; read only: users, orgs, countries, families, familyFprs (part D),
 * jobLogs (part F).
 */
final class AssessApi implements Api {

    private static final int PAGE_SIZE = 10;

    @Override
    public void register(Router r) {
        r.on("m/check/r/list.do", AssessApi::checkList);
        r.on("m/check/r/delete.do", AssessApi::checkDelete);
        r.on("m/check/r/getStandards.do", AssessApi::standards);
        r.on("m/check/r/addRecord.do", AssessApi::addRecord);
        r.on("m/check/r/updateRecord.do", AssessApi::updateRecord);
        r.on("m/check/r/checkInfo.do", AssessApi::checkInfo);
        r.on("CadreAssess/getCadreAssessList.do", AssessApi::cadreList);
        r.on("CadreAssess/myAssessInfoList.do", AssessApi::myAssess);
        r.on("jobObj/findJobObjlist.do", AssessApi::jobObjects);
        r.on("sign/findSign.do", AssessApi::findSign);
        r.on("sign/addSign.do", AssessApi::addSign);
        r.on("sign/getSignList.do", AssessApi::signList);
        r.on("info/getInfoTopicList.do", q -> themes(q, "infoTopics"));
        r.on("info/getInfoItemList.do", AssessApi::infoList);
        r.on("info/viewInfoContent.do", AssessApi::infoContent);
        r.on("info/infoAndGuide.do", AssessApi::infoPage);
        r.on("bank/getInfoBanks.do", q -> themes(q, "bankThemes"));
        r.on("bank/getBankContentList.do", AssessApi::bankList);
        r.on("bank/viewBankContent.do", AssessApi::bankContent);
        r.on("bank/shareBankAndGuide.do", AssessApi::bankPage);
    }

    private static Reply result(boolean success, String msg) {
        return Reply.obj("success", success, "msg", msg);
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- village assessments ----

    /** Records newest first; keyWord (optional) matched in name or unitName; 10 a page. */
    private static Reply checkList(Request q) {
        String keyWord = q.param("keyWord", "");
        List<JsonObject> rows = q.store().filter("checkRecords",
                c -> keyWord.isEmpty() || str(c, "name").contains(keyWord) || str(c, "unitName").contains(keyWord));
        rows.sort(Comparator.comparing((JsonObject c) -> str(c, "createDate")).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject c : Store.page(rows, q.intParam("page", 1), PAGE_SIZE)) {
            // recordText is parsed again by the app from its text: a JSON-encoded string.
            String recordText = Reply.object("gread", str(c, "gread"), "standardName", str(c, "standardName")).toString();
            out.add(Reply.object("id", str(c, "id"), "name", str(c, "name"), "unitName", str(c, "unitName"),
                    "recordText", recordText, "countMark", str(c, "countMark"),
                    "createDate", str(c, "createDate"), "createUser", str(c, "createUser")));
        }
        return Reply.obj("rows", out);
    }

    private static Reply checkDelete(Request q) {
        if (q.store().delete("checkRecords", q.param("id", ""))) {
            return result(true, "删除成功");
        }
        return result(false, "考核记录不存在");
    }

    /** Every standard; all values as strings (the app compares gread with "1"/"2"). */
    private static Reply standards(Request q) {
        JsonArray out = new JsonArray();
        for (JsonObject s : q.store().table("checkStandards")) {
            out.add(Reply.object("id", str(s, "id"), "name", str(s, "name"), "gread", str(s, "gread"),
                    "createUserId", str(s, "createUserId")));
        }
        return Reply.json(out);
    }

    /** The questions of a standard, cmMaxMark as a string (the app calls Integer.parseInt on it). */
    private static JsonArray questions(Store db, String standardId, Map<String, JsonObject> answers) {
        JsonArray out = new JsonArray();
        for (JsonObject m : db.where("checkItems", "standardId", standardId)) {
            JsonObject o = Reply.object("cmId", str(m, "id"), "ctName", str(m, "ctName"), "ccName", str(m, "ccName"),
                    "cmName", str(m, "cmName"), "cmMaxMark", str(m, "cmMaxMark"));
            if (answers != null) {
                JsonObject a = answers.get(str(m, "id"));
                o.addProperty("cmMark", a == null ? "" : str(a, "cmMark"));
                o.addProperty("cmRemark", a == null ? "" : str(a, "cmRemark"));
            }
            out.add(o);
        }
        return out;
    }

    /** Params name, createUserId, createUser, standardId, unitName; replies {id, data:[questions]}. */
    private static Reply addRecord(Request q) {
        Store db = q.store();
        JsonObject standard = db.find("checkStandards", q.param("standardId", ""));
        if (standard == null) {
            return result(false, "考核标准不存在");
        }
        JsonObject rec = Reply.object("name", q.param("name", ""), "unitName", q.param("unitName", ""),
                "standardId", str(standard, "id"), "standardName", str(standard, "name"),
                "gread", str(standard, "gread"), "createUser", q.param("createUser", ""),
                "createUserId", q.param("createUserId", ""), "createDate", Store.now(),
                "countMark", "0", "answers", new JsonArray());
        db.insert("checkRecords", rec);
        return Reply.obj("id", str(rec, "id"), "data", questions(db, str(standard, "id"), null));
    }

    /** Params id, answer = "cmId,score,remark;..." (each entry is kept as sent, a repeated one too). */
    private static Reply updateRecord(Request q) {
        Store db = q.store();
        JsonObject rec = db.find("checkRecords", q.param("id", ""));
        if (rec == null) {
            return result(false, "考核记录不存在");
        }
        Set<String> ids = new HashSet<>();
        for (JsonObject m : db.where("checkItems", "standardId", str(rec, "standardId"))) {
            ids.add(str(m, "id"));
        }
        List<JsonObject> answers = new ArrayList<>();
        for (String part : q.param("answer", "").split(";")) {
            String[] f = part.split(",", 3);
            if (ids.contains(f[0])) {
                answers.add(Reply.object("cmId", f[0], "cmMark", f.length > 1 ? f[1] : "",
                        "cmRemark", f.length > 2 ? f[2] : ""));
            }
        }
        JsonArray list = new JsonArray();
        int sum = 0;
        for (JsonObject a : answers) {
            list.add(a);
            sum += num(str(a, "cmMark"));
        }
        rec.add("answers", list);
        rec.addProperty("countMark", String.valueOf(sum));
        return result(true, "提交成功");
    }

    /** Param id; replies {data:[{cmId, ctName, ccName, cmName, cmMaxMark, cmMark, cmRemark}]}. */
    private static Reply checkInfo(Request q) {
        Store db = q.store();
        JsonObject rec = db.find("checkRecords", q.param("id", ""));
        if (rec == null) {
            return Reply.obj("success", false, "msg", "考核记录不存在", "data", new JsonArray());
        }
        Map<String, JsonObject> answers = new LinkedHashMap<>();
        JsonElement list = rec.get("answers");
        if (list != null && list.isJsonArray()) {
            for (JsonElement a : list.getAsJsonArray()) {
                answers.put(str(a.getAsJsonObject(), "cmId"), a.getAsJsonObject());
            }
        }
        return Reply.obj("data", questions(db, str(rec, "standardId"), answers));
    }

    // ---- cadre assessment ----

    /** The orgs at and below the org. */
    private static Set<String> orgsUnder(Store db, String orgId) {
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
        return orgs;
    }

    /**
     * One user's month ("yyyy-MM"): per rule of table assessRules, the logs (table jobLogs, by
     * logDate) or the days signed in (table signs, by signTime) times perItem, at most maxScore.
     */
    private static JsonArray monthItems(Store db, String userId, String month) {
        JsonArray out = new JsonArray();
        for (JsonObject rule : db.table("assessRules")) {
            String form = str(rule, "checkForm");
            int count;
            if (form.equals("log")) {
                count = db.filter("jobLogs", l -> str(l, "userId").equals(userId)
                        && str(l, "logDate").startsWith(month)).size();
            } else {
                Set<String> days = new HashSet<>();
                for (JsonObject s : db.where("signs", "userId", userId)) {
                    if (str(s, "signTime").startsWith(month)) {
                        days.add(str(s, "signTime").substring(0, Math.min(10, str(s, "signTime").length())));
                    }
                }
                count = days.size();
            }
            int scores = Math.min(count * num(str(rule, "perItem")), num(str(rule, "maxScore")));
            out.add(Reply.object("checkName", str(rule, "checkName"), "scores", String.valueOf(scores),
                    "checkForm", form, "userId", userId));
        }
        return out;
    }

    private static int points(JsonArray items) {
        int sum = 0;
        for (JsonElement e : items) {
            sum += num(str(e.getAsJsonObject(), "scores"));
        }
        return sum;
    }

    /**
     * The users at and below the session user's org (all without a session) whose username holds
     * keyword (optional), 10 a page; user_points are those of the last month, where the
     * assessment screen opens.
     */
    private static Reply cadreList(Request q) {
        Store db = q.store();
        JsonObject me = q.user();
        Set<String> orgs = me == null ? null : orgsUnder(db, str(me, "orgId"));
        String keyword = q.param("keyword", "");
        String month = YearMonth.now().minusMonths(1).toString();
        List<JsonObject> users = db.filter("users", u -> (orgs == null || orgs.contains(str(u, "orgId")))
                && str(u, "username").contains(keyword));
        JsonArray out = new JsonArray();
        for (JsonObject u : Store.page(users, q.intParam("page", 1), PAGE_SIZE)) {
            out.add(Reply.object("id", str(u, "id"), "username", str(u, "username"), "backup1", str(u, "backup1"),
                    "backup8", str(u, "backup8"),
                    "user_points", String.valueOf(points(monthItems(db, str(u, "id"), month)))));
        }
        return Reply.json(out);
    }

    /** Params date ("yyyy-MM"), UserId (the session user without it), Username (unused: the row's name wins). */
    private static Reply myAssess(Request q) {
        Store db = q.store();
        String userId = q.param("UserId", "");
        if (userId.isEmpty() && q.user() != null) {
            userId = str(q.user(), "id");
        }
        JsonObject user = db.find("users", userId);
        if (user == null) {
            return Reply.obj("success", false, "msg", "用户不存在");
        }
        String month = q.param("date", "").trim();
        if (month.isEmpty()) {
            month = YearMonth.now().toString();
        }
        JsonArray items = monthItems(db, userId, month);
        int total = 0;
        for (JsonObject rule : db.table("assessRules")) {
            total += num(str(rule, "maxScore"));
        }
        return Reply.obj("username", str(user, "username"), "backup1", str(user, "backup1"),
                "user_points", String.valueOf(points(items)), "total_points", String.valueOf(total),
                "CadreAssess", items);
    }

    // ---- households the user helps ----

    /**
     * The households whose helpers (table familyFprs) name the session user, by userId, phone (the
     * login name) or fprName; without any, the households of the user's org and the orgs below it.
     * Param page (1-based, 10 a page).
     */
    private static Reply jobObjects(Request q) {
        Store db = q.store();
        JsonObject me = q.user();
        if (me == null) {
            return CoreApi.noLogin();
        }
        Set<String> helped = new HashSet<>();
        for (JsonObject f : db.table("familyFprs")) {
            if (str(f, "userId").equals(str(me, "id")) || str(f, "phone").equals(str(me, "loginName"))
                    || str(f, "fprName").equals(str(me, "username"))) {
                helped.add(str(f, "familyId"));
            }
        }
        List<JsonObject> families = helped.isEmpty() ? CoreApi.familiesUnder(db, str(me, "orgId"))
                : db.filter("families", f -> helped.contains(str(f, "id")));
        JsonArray out = new JsonArray();
        for (JsonObject f : Store.page(families, q.intParam("page", 1), PAGE_SIZE)) {
            JsonObject country = db.find("countries", str(f, "countryId"));
            out.add(Reply.object("id", str(f, "id"), "homeName", str(f, "homeName"),
                    "countryName", str(country, "countryName"), "property", str(f, "property"),
                    "photoPath", str(f, "photoPath")));
        }
        return Reply.json(out);
    }

    // ---- sign-in ----

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private static boolean signedToday(Store db, String userId) {
        String day = today();
        return !db.filter("signs", s -> str(s, "userId").equals(userId) && str(s, "signTime").startsWith(day)).isEmpty();
    }

    /** success true when the session user may still sign in today. */
    private static Reply findSign(Request q) {
        JsonObject me = q.user();
        if (me == null) {
            return result(false, "请先登录");
        }
        if (signedToday(q.store(), str(me, "id"))) {
            return result(false, "今天已签到");
        }
        return result(true, "今天未签到");
    }

    /** Params signTime ("yyyy-MM-dd HH:mm"), signLoction, longitude, latitude. */
    private static Reply addSign(Request q) {
        JsonObject me = q.user();
        if (me == null) {
            return result(false, "请先登录");
        }
        if (signedToday(q.store(), str(me, "id"))) {
            return result(false, "今天已签到");
        }
        String time = q.param("signTime", "").trim();
        if (time.isEmpty()) {
            time = Store.now();
        } else if (time.length() == 16) {
            time = time + ":00";
        }
        q.store().insert("signs", Reply.object("userId", str(me, "id"), "signTime", time,
                "signLoction", q.param("signLoction", ""), "longitude", q.param("longitude", ""),
                "latitude", q.param("latitude", "")));
        return result(true, "签到成功");
    }

    /** Params signTime ("yyyy-MM"), userId (the session user without it); newest first. */
    private static Reply signList(Request q) {
        String userId = q.param("userId", "");
        if (userId.isEmpty() && q.user() != null) {
            userId = str(q.user(), "id");
        }
        String month = q.param("signTime", "").trim();
        String uid = userId;
        List<JsonObject> rows = q.store().filter("signs",
                s -> str(s, "userId").equals(uid) && str(s, "signTime").startsWith(month));
        rows.sort(Comparator.comparing((JsonObject s) -> str(s, "signTime")).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject s : rows) {
            out.add(Reply.object("id", str(s, "id"), "userId", str(s, "userId"), "signTime", str(s, "signTime"),
                    "signLoction", str(s, "signLoction"), "longitude", str(s, "longitude"),
                    "latitude", str(s, "latitude")));
        }
        return Reply.json(out);
    }

    // ---- notices and data themes ----

    /** The tabs: [{id, name}]. */
    private static Reply themes(Request q, String table) {
        JsonArray out = new JsonArray();
        for (JsonObject t : q.store().table(table)) {
            out.add(Reply.object("id", str(t, "id"), "name", str(t, "name")));
        }
        return Reply.json(out);
    }

    /** The items of one theme, newest first, one page of the listed fields. */
    private static Reply themeItems(Request q, String table, String themeKey, String themeId, String dateKey,
                                    String... fields) {
        List<JsonObject> rows = q.store().where(table, themeKey, themeId);
        rows.sort(Comparator.comparing((JsonObject o) -> str(o, dateKey)).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject row : Store.page(rows, q.intParam("page", 1), PAGE_SIZE)) {
            JsonObject o = Reply.object("id", str(row, "id"));
            for (String f : fields) {
                o.addProperty(f, str(row, f));
            }
            out.add(o);
        }
        return Reply.json(out);
    }

    /** Params infoTopicId, page. */
    private static Reply infoList(Request q) {
        return themeItems(q, "infoItems", "infoTopicId", q.param("infoTopicId", ""), "infoDate",
                "infoTitle", "infoFrom", "infoDate", "photoPath");
    }

    /** Params BankInfoId (the theme), page. */
    private static Reply bankList(Request q) {
        return themeItems(q, "bankItems", "bankThemeId", q.param("BankInfoId", ""), "BankInfoDate",
                "BankInfoTitle", "BankInfoFrom", "BankInfoDate");
    }

    /** Param id; replies the item with its infoContent (HTML). */
    private static Reply infoContent(Request q) {
        JsonObject i = q.store().find("infoItems", q.param("id", ""));
        if (i == null) {
            return result(false, "信息不存在");
        }
        return Reply.obj("id", str(i, "id"), "infoTitle", str(i, "infoTitle"), "infoFrom", str(i, "infoFrom"),
                "infoDate", str(i, "infoDate"), "infoContent", str(i, "infoContent"));
    }

    /** Param id; replies the item with its BankInfoContent (HTML). */
    private static Reply bankContent(Request q) {
        JsonObject b = q.store().find("bankItems", q.param("id", ""));
        if (b == null) {
            return result(false, "信息不存在");
        }
        return Reply.obj("id", str(b, "id"), "BankInfoTitle", str(b, "BankInfoTitle"),
                "BankInfoFrom", str(b, "BankInfoFrom"), "BankInfoDate", str(b, "BankInfoDate"),
                "BankInfoContent", str(b, "BankInfoContent"));
    }

    /** The shared link (GET ?id=): the notice as a web page. */
    private static Reply infoPage(Request q) {
        JsonObject i = q.store().find("infoItems", q.param("id", ""));
        if (i == null) {
            return Reply.notFound("info " + q.param("id", ""));
        }
        return page(str(i, "infoTitle"), str(i, "infoFrom") + " " + str(i, "infoDate"), str(i, "infoContent"));
    }

    /** The shared link (GET ?id=): the data theme item as a web page. */
    private static Reply bankPage(Request q) {
        JsonObject b = q.store().find("bankItems", q.param("id", ""));
        if (b == null) {
            return Reply.notFound("bank " + q.param("id", ""));
        }
        return page(str(b, "BankInfoTitle"), str(b, "BankInfoFrom") + " " + str(b, "BankInfoDate"),
                str(b, "BankInfoContent"));
    }

    private static Reply page(String title, String line, String content) {
        String t = esc(title);
        return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + t + "</title></head><body>"
                + "<h3>" + t + "</h3><p>" + esc(line) + "</p>" + content + "</body></html>");
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
