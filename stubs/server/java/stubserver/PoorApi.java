/*
 * STAND-IN for the app's backend server (not the real one): the paths of part D (household
 * archives, members, helpers, household records, exit and other applications).
 * Tables (seed-poor.json): families, familyPersons, familyFprs, familyRecords, applications, tasks;
 * it reads users, orgs and countries.
 *
 * ---- Table "tasks": agreed with part F (LogPlanApi, appTask/*); also /work/tmpnotes/api-tasks.md ----
 * One row per process instance; the row is that process's current open task.
 *   id                   task id (string), the taskId of appTask/agree.do and disagree.do
 *   processInstanceId    string, unique (seeded 1001...; new ones are the largest + 1)
 *   processDefinitionId  "<key>:1:1", e.g. "pkhrd:1:1"
 *   type                 process key: pkhrd 贫困户申请, wbhsq 五保户申请, dbhsq 低保户申请,
 *                        lsxjz 临时性救助, pkhtc 贫困退出申请 (ExitPoorActivity sends type "update")
 *   businessKey          applications.id
 *   businessTitle        "<type name>-<homeName>&<yyyy-MM-dd>" (the ended tab cuts at the last '&')
 *   countryId            the application's village
 *   assigneeRole         backup3 of the users who may act now: "乡镇审核岗", then "区县审核岗";
 *                        "" when state is update or ended
 *   userId               the applicant (users.id)
 *   state                running | update (returned to the applicant) | ended (approved)
 *   deleteReason         "" (ToDoActivity drops ended rows with "强制结束")
 *   createTime, endTime  "yyyy-MM-dd HH:mm:ss" (endTime "" until ended)
 *   history              [{name, assignee, time, result, comment}]; name 提交申请 | 乡镇审核 | 区县审核 |
 *                        修改申请, assignee a username, result 提交 | 同意 | 驳回 | 重新提交
 * This class inserts a running task at 乡镇审核岗 on a new application and, on a resubmit of a task
 * in state update, sets it running at 乡镇审核岗 again. Part F moves tasks on (agree/disagree);
 * on the final agree of a pkhtc it sets the household's quitFlag to "1".
 * Table "applications": {id, processInstanceId, type, userId, familyId, homeName, sex, birth, cardId,
 * phone, earning, team, countryId, zpyy, quitReason, photoPath, uploadFile:[{filePath}], createTime}.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubserver.Store.str;

final class PoorApi implements Api {

    private static final int PAGE_SIZE = 10;

    private static final String[] FAMILY_FIELDS = {"homeName", "sex", "birth", "cardId", "team", "countPerson",
            "addFalg", "sbbz", "pkDate", "property", "earning", "phone", "zpyy", "fpMeasure", "remark"};
    private static final String[] PERSON_FIELDS = {"personName", "cardId", "relation", "education", "political", "healthy"};
    private static final String[] FPR_FIELDS = {"fprName", "ssdw", "political", "phone"};
    private static final String[] RECORD_FIELDS = {"recordDate", "userName", "record", "longitude", "latitude", "recordLocation"};
    private static final String[] APP_FIELDS = {"homeName", "sex", "birth", "cardId", "phone", "earning", "countryId",
            "team", "zpyy", "quitReason"};

    private static final Map<String, String> TYPE_NAMES = new HashMap<>();

    static {
        TYPE_NAMES.put("pkhrd", "贫困户申请");
        TYPE_NAMES.put("wbhsq", "五保户申请");
        TYPE_NAMES.put("dbhsq", "低保户申请");
        TYPE_NAMES.put("lsxjz", "临时性救助");
        TYPE_NAMES.put("pkhtc", "贫困退出申请");
    }

    @Override
    public void register(Router r) {
        r.on("PoorFamily/findAllFamily.do", PoorApi::findAllFamily);
        r.on("PoorFamily/getPoorFamilyById.do", q -> byId(q, "families"));
        r.on("PoorFamily/addPoorFamiy.do", PoorApi::saveFamily);
        r.on("PoorFamily/addPoorFamilyNoPicture.do", PoorApi::saveFamily);
        r.on("FamilyPerson/findAllFamilyPerson.do", q -> ofFamily(q, "familyPersons"));
        r.on("FamilyPerson/findFamilyPersonById.do", q -> byId(q, "familyPersons"));
        r.on("FamilyPerson/addFamilyPerson.do", q -> saveMember(q, "familyPersons", PERSON_FIELDS, "家庭成员"));
        r.on("FamilyPerson/addFamilyFprNoPicture.do", q -> saveMember(q, "familyPersons", PERSON_FIELDS, "家庭成员"));
        r.on("FamilyPerson/delFamilyPerson.do", q -> delete(q, "familyPersons"));
        r.on("familyFpr/findAll.do", q -> ofFamily(q, "familyFprs"));
        r.on("familyFpr/addFamilyFpr.do", q -> saveMember(q, "familyFprs", FPR_FIELDS, "帮扶责任人"));
        r.on("familyFpr/delFamilyFpr.do", q -> delete(q, "familyFprs"));
        r.on("familyRecord/findAll.do", PoorApi::findRecords);
        r.on("familyRecord/findById.do", PoorApi::recordById);
        r.on("familyRecord/addFamilyRecord.do", PoorApi::saveRecord);
        r.on("familyRecord/delFamilyRecord.do", q -> delete(q, "familyRecords"));
        r.on("personApp/getFamilyList.do", PoorApi::familyList);
        r.on("personApp/countryList.do", PoorApi::countryList);
        r.on("personApp/getAppInfo.do", PoorApi::appInfo);
        r.on("personApp/getTempHelpInfo.do", PoorApi::appInfo);
        r.on("personApp/addApplicationAndroid.do", q -> apply(q, q.param("type", "")));
        r.on("personApp/addTempHelp.do", q -> apply(q, q.param("type", "lsxjz")));
        r.on("personApp/update.do", PoorApi::resubmit);
        r.on("personApp/updateTempHelp.do", PoorApi::resubmit);
        r.on("personApp/updateQuit.do", PoorApi::resubmit);
    }

    private static Reply ok(String msg) {
        return Reply.obj("success", "true", "msg", msg);
    }

    private static Reply fail(String msg) {
        return Reply.obj("success", "false", "msg", msg);
    }

    /** Copies the sent params among keys into the row (params not sent leave the field alone). */
    private static void copy(Request q, JsonObject row, String... keys) {
        for (String k : keys) {
            if (q.param(k) != null) {
                row.addProperty(k, q.param(k));
            }
        }
    }

    /** Keeps every uploaded part and returns [{"filePath": ...}]. */
    private static JsonArray upload(Request q) {
        JsonArray out = new JsonArray();
        for (Request.Part p : q.files()) {
            out.add(Reply.object("filePath", q.store().putFile(p.filename, p.bytes)));
        }
        return out;
    }

    /** A new row whose first field is its new id. */
    private static JsonObject newRow(Store db, String table) {
        JsonObject row = new JsonObject();
        row.addProperty("id", db.nextId(table));
        return row;
    }

    /** A row by param id as a top-level object; an unknown id is a 404 (the callers then keep their screen). */
    private static Reply byId(Request q, String table) {
        JsonObject row = q.store().find(table, q.param("id", ""));
        return row == null ? Reply.notFound(table + " " + q.param("id", "")) : Reply.json(row);
    }

    private static Reply delete(Request q, String table) {
        return q.store().delete(table, q.param("id", "")) ? ok("删除成功") : fail("记录不存在");
    }

    /** Members or helpers of the household familyId: a top-level array, sex a JSON number. */
    private static Reply ofFamily(Request q, String table) {
        return Reply.json(Store.array(q.store().where(table, "familyId", q.param("familyId", ""))));
    }

    // ---- households ----

    /** The households of village countryId, 10 a page (param page, 1-based). */
    private static Reply findAllFamily(Request q) {
        List<JsonObject> rows = q.store().where("families", "countryId", q.param("countryId", ""));
        return Reply.json(Store.array(Store.page(rows, q.intParam("page", 1), PAGE_SIZE)));
    }

    /**
     * Create (countryId, status "0", quitFlag "0") or edit (id; village, status and quitFlag kept).
     * A file part (addPoorFamiy.do) becomes the photoPath; without one the photo is kept.
     */
    private static Reply saveFamily(Request q) {
        Store db = q.store();
        String id = q.param("id", "");
        JsonObject row;
        if (id.isEmpty()) {
            row = newRow(db, "families");
            row.addProperty("countryId", q.param("countryId", ""));
            for (String k : FAMILY_FIELDS) {
                row.addProperty(k, "");
            }
            row.addProperty("status", "0");
            row.addProperty("quitFlag", "0");
            row.addProperty("photoPath", "");
            db.insert("families", row);
        } else {
            row = db.find("families", id);
            if (row == null) {
                return fail("贫困户不存在");
            }
        }
        copy(q, row, FAMILY_FIELDS);
        JsonArray photos = upload(q);
        if (photos.size() > 0) {
            row.addProperty("photoPath", str(photos.get(0).getAsJsonObject(), "filePath"));
        }
        return ok("保存成功");
    }

    /** A member or helper: create (familyId) or edit (id); sex stored as a number (adapters cast to Double). */
    private static Reply saveMember(Request q, String table, String[] fields, String what) {
        Store db = q.store();
        String id = q.param("id", "");
        JsonObject row;
        if (id.isEmpty()) {
            row = newRow(db, table);
            row.addProperty("familyId", q.param("familyId", ""));
            for (String k : fields) {
                row.addProperty(k, "");
            }
            row.addProperty("sex", 0);
            row.addProperty("photoPath", "");
            db.insert(table, row);
        } else {
            row = db.find(table, id);
            if (row == null) {
                return fail(what + "不存在");
            }
        }
        copy(q, row, fields);
        if (q.param("sex") != null) {
            row.addProperty("sex", q.intParam("sex", 0));
        }
        JsonArray photos = upload(q);
        if (photos.size() > 0) {
            row.addProperty("photoPath", str(photos.get(0).getAsJsonObject(), "filePath"));
        }
        return ok("保存成功");
    }

    // ---- household records (纪实 flag 1, 成效 flag 2) ----

    /**
     * Records of familyId with flag, newest first; param record (search text, matched in the text)
     * or page (10 a page). Without page every match comes (the search screens send none).
     */
    private static Reply findRecords(Request q) {
        String flag = q.param("flag", "");
        String text = q.param("record", "");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject rec : q.store().where("familyRecords", "familyId", q.param("familyId", ""))) {
            if ((flag.isEmpty() || str(rec, "flag").equals(flag)) && str(rec, "record").contains(text)) {
                rows.add(Reply.object("id", str(rec, "id"), "familyId", str(rec, "familyId"), "flag", str(rec, "flag"),
                        "photoPath", CoreApi.firstPhoto(rec), "record", str(rec, "record"),
                        "recordLocation", str(rec, "recordLocation"), "recordDate", str(rec, "recordDate"),
                        "userName", str(rec, "userName")));
            }
        }
        rows.sort(Comparator.comparing((JsonObject o) -> str(o, "recordDate")).reversed());
        if (q.param("page") != null) {
            rows = Store.page(rows, q.intParam("page", 1), PAGE_SIZE);
        }
        return Reply.json(Store.array(rows));
    }

    /** One record (id, and flag when sent) with uploadFile as an array of {filePath}. */
    private static Reply recordById(Request q) {
        JsonObject rec = q.store().find("familyRecords", q.param("id", ""));
        String flag = q.param("flag", "");
        if (rec == null || !flag.isEmpty() && !str(rec, "flag").equals(flag)) {
            return Reply.notFound("familyRecord " + q.param("id", ""));
        }
        JsonObject out = rec.deepCopy();
        out.add("uploadFile", files(rec));
        return Reply.json(out);
    }

    /**
     * Multipart: text fields in the query, photos as files parts. Without id a new record of
     * familyId and flag; with id an edit of the fields sent, whose new photos replace the old ones.
     */
    private static Reply saveRecord(Request q) {
        Store db = q.store();
        String id = q.param("id", "");
        JsonObject rec;
        if (id.isEmpty()) {
            rec = newRow(db, "familyRecords");
            rec.addProperty("familyId", q.param("familyId", ""));
            rec.addProperty("flag", q.param("flag", "1"));
            for (String k : RECORD_FIELDS) {
                rec.addProperty(k, "");
            }
            rec.add("uploadFile", new JsonArray());
            db.insert("familyRecords", rec);
        } else {
            rec = db.find("familyRecords", id);
            if (rec == null) {
                return fail("记录不存在");
            }
        }
        copy(q, rec, RECORD_FIELDS);
        JsonArray photos = upload(q);
        if (photos.size() > 0) {
            rec.add("uploadFile", photos);
        }
        return ok("保存成功");
    }

    /** A row's uploadFile as an array (stored as an array or as its JSON text). */
    private static JsonArray files(JsonObject row) {
        JsonElement f = row.get("uploadFile");
        if (f != null && f.isJsonPrimitive() && !f.getAsString().isEmpty()) {
            f = JsonParser.parseString(f.getAsString());
        }
        return f != null && f.isJsonArray() ? f.getAsJsonArray() : new JsonArray();
    }

    // ---- applications ----

    /** The session user's org, or the top org without a session. */
    private static String userOrg(Request q) {
        JsonObject user = q.user();
        if (user != null) {
            return str(user, "orgId");
        }
        List<JsonObject> top = q.store().where("orgs", "parentId", "");
        return top.isEmpty() ? "" : str(top.get(0), "id");
    }

    /** The villages whose org is the given org or lies below it. */
    private static List<JsonObject> countriesUnder(Store db, String orgId) {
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
        return db.filter("countries", c -> orgs.contains(str(c, "orgId")));
    }

    private static String countryName(Store db, String countryId) {
        return str(db.find("countries", countryId), "countryName");
    }

    private static JsonObject taskOf(Store db, String processInstanceId) {
        List<JsonObject> t = db.where("tasks", "processInstanceId", processInstanceId);
        return t.isEmpty() ? null : t.get(0);
    }

    /** Whether the household has an exit application whose process has not ended. */
    private static boolean exitOpen(Store db, String familyId) {
        for (JsonObject app : db.where("applications", "familyId", familyId)) {
            JsonObject task = taskOf(db, str(app, "processInstanceId"));
            if (str(app, "type").equals("pkhtc") && task != null && !str(task, "state").equals("ended")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Households under the user's org that may apply for exit: not out of poverty (the list badge:
     * status "1" with quitFlag "3", or quitFlag "1") and with no exit application under way.
     * Param name (optional, part of homeName). Reply {"success":"true","obj":[...]}.
     */
    private static Reply familyList(Request q) {
        Store db = q.store();
        String name = q.param("name", "");
        JsonArray out = new JsonArray();
        for (JsonObject f : CoreApi.familiesUnder(db, userOrg(q))) {
            boolean exited = str(f, "status").equals("1") && str(f, "quitFlag").equals("3") || str(f, "quitFlag").equals("1");
            if (exited || !str(f, "homeName").contains(name) || exitOpen(db, str(f, "id"))) {
                continue;
            }
            out.add(Reply.object("id", str(f, "id"), "photoPath", str(f, "photoPath"), "homeName", str(f, "homeName"),
                    "sex", str(f, "sex"), "birth", str(f, "birth"), "cardId", str(f, "cardId"), "phone", str(f, "phone"),
                    "earning", str(f, "earning"), "team", str(f, "team"),
                    "countryName", countryName(db, str(f, "countryId")), "zpyy", str(f, "zpyy"),
                    "property", str(f, "property"), "uploadFile", files(f).toString()));
        }
        return Reply.obj("success", "true", "obj", out);
    }

    /** The villages under the user's org: a top-level array [{id, countryName}]. */
    private static Reply countryList(Request q) {
        JsonArray out = new JsonArray();
        for (JsonObject c : countriesUnder(q.store(), userOrg(q))) {
            out.add(Reply.object("id", str(c, "id"), "countryName", str(c, "countryName")));
        }
        return Reply.json(out);
    }

    /** The application of process instance startWorkLlowId, with countryName; unknown is a 404. */
    private static Reply appInfo(Request q) {
        Store db = q.store();
        List<JsonObject> apps = db.where("applications", "processInstanceId", q.param("startWorkLlowId", ""));
        if (apps.isEmpty()) {
            return Reply.notFound("application " + q.param("startWorkLlowId", ""));
        }
        JsonObject out = apps.get(0).deepCopy();
        out.addProperty("countryName", countryName(db, str(out, "countryId")));
        out.add("uploadFile", files(out));
        return Reply.json(out);
    }

    /**
     * A new application and its first task. type "update" is the exit of household id (its data is
     * copied, with quitReason); pkhrd, wbhsq, dbhsq and lsxjz take the applicant's fields. The files
     * parts become uploadFile (for the person forms the first one is also the photo).
     */
    private static Reply apply(Request q, String type) {
        JsonObject user = q.user();
        if (user == null) {
            return CoreApi.noLogin();
        }
        Store db = q.store();
        String key = type.equals("update") ? "pkhtc" : type;
        if (!TYPE_NAMES.containsKey(key)) {
            return fail("未知的申请类型");
        }
        JsonObject app = newRow(db, "applications");
        long pid = 1000;
        for (JsonObject t : db.table("tasks")) {
            try {
                pid = Math.max(pid, Long.parseLong(str(t, "processInstanceId")));
            } catch (NumberFormatException e) {
                // non-numeric ids do not take part
            }
        }
        app.addProperty("processInstanceId", String.valueOf(pid + 1));
        app.addProperty("type", key);
        app.addProperty("userId", str(user, "id"));
        JsonObject f = db.find("families", q.param("id", ""));
        if (key.equals("pkhtc") && f == null) {
            return fail("贫困户不存在");
        }
        JsonArray photos = upload(q);
        if (key.equals("pkhtc")) {
            app.addProperty("familyId", str(f, "id"));
            for (String k : APP_FIELDS) {
                app.addProperty(k, str(f, k));
            }
            app.addProperty("quitReason", q.param("quitReason", ""));
            app.addProperty("photoPath", str(f, "photoPath"));
        } else {
            app.addProperty("familyId", "");
            for (String k : APP_FIELDS) {
                app.addProperty(k, q.param(k, ""));
            }
            app.addProperty("photoPath", photos.size() > 0 ? str(photos.get(0).getAsJsonObject(), "filePath") : "");
        }
        app.add("uploadFile", photos);
        app.addProperty("createTime", Store.now());
        db.insert("applications", app);

        JsonObject task = newRow(db, "tasks");
        task.addProperty("processInstanceId", str(app, "processInstanceId"));
        task.addProperty("processDefinitionId", key + ":1:1");
        task.addProperty("type", key);
        task.addProperty("businessKey", str(app, "id"));
        task.addProperty("businessTitle", TYPE_NAMES.get(key) + "-" + str(app, "homeName") + "&"
                + str(app, "createTime").substring(0, 10));
        task.addProperty("countryId", str(app, "countryId"));
        task.addProperty("assigneeRole", "乡镇审核岗");
        task.addProperty("userId", str(user, "id"));
        task.addProperty("state", "running");
        task.addProperty("deleteReason", "");
        task.addProperty("createTime", str(app, "createTime"));
        task.addProperty("endTime", "");
        JsonArray history = new JsonArray();
        history.add(step("提交申请", user, "提交"));
        task.add("history", history);
        db.insert("tasks", task);
        return ok("提交成功");
    }

    private static JsonObject step(String name, JsonObject user, String result) {
        return Reply.object("name", name, "assignee", str(user, "username"), "time", Store.now(), "result", result,
                "comment", "");
    }

    /**
     * Resubmit of a returned application (update.do, updateTempHelp.do, updateQuit.do): the fields
     * sent replace the application's, and its task in state update goes back to 乡镇审核岗.
     * The application is found by id, else by processInstanceId (updateQuit.do spells it processInstenceId).
     */
    private static Reply resubmit(Request q) {
        JsonObject user = q.user();
        if (user == null) {
            return CoreApi.noLogin();
        }
        Store db = q.store();
        JsonObject app = db.find("applications", q.param("id", ""));
        if (app == null) {
            String pid = q.param("processInstanceId", q.param("processInstenceId", ""));
            List<JsonObject> found = db.where("applications", "processInstanceId", pid);
            app = found.isEmpty() ? null : found.get(0);
        }
        if (app == null) {
            return fail("申请不存在");
        }
        JsonObject task = taskOf(db, str(app, "processInstanceId"));
        if (task == null || !str(task, "state").equals("update")) {
            return fail("该申请不在待修改状态");
        }
        copy(q, app, APP_FIELDS);
        task.addProperty("businessTitle", TYPE_NAMES.get(str(app, "type")) + "-" + str(app, "homeName") + "&"
                + str(app, "createTime").substring(0, 10));
        task.addProperty("countryId", str(app, "countryId"));
        task.addProperty("state", "running");
        task.addProperty("assigneeRole", "乡镇审核岗");
        task.getAsJsonArray("history").add(step("修改申请", user, "重新提交"));
        return ok("提交成功");
    }
}
