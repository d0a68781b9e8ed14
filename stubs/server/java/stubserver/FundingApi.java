package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static stubserver.Store.str;

/**
 * STAND-IN server (not the real backend): the paths of part C (village archives, 资金项目):
 * the org drill-down, villages, their work teams, their records (纪实 flag "1", 成效 flag "2")
 * and the files of a village or household.
 * Tables used: orgs, countries, families, countryTeam, countryRecords, recordFiles.
 * Saves and deletes reply {"success":true|false,"msg":"..."}; lists are top-level arrays.
 */
final class FundingApi implements Api {

    private static final int PAGE_SIZE = 10;

    @Override
    public void register(Router r) {
        r.on("CountrySide/findAllOrg.do", FundingApi::findAllOrg);
        r.on("CountrySide/findAllCountry.do", FundingApi::findAllCountry);
        r.on("CountrySide/findCountryById.do", FundingApi::findCountryById);
        r.on("CountrySide/addCountry.do", FundingApi::addCountry);
        r.on("CountryTeam/findCountryTeam.do", FundingApi::findTeam);
        r.on("CountryTeam/addTeam.do", FundingApi::addTeam);
        r.on("CountryTeam/deleteTeamById.do", q -> delete(q, "countryTeam", "人员不存在"));
        r.on("countryRecord/findAll.do", FundingApi::findRecords);
        r.on("countryRecord/findById.do", FundingApi::findRecordById);
        r.on("countryRecord/addCountryRecord.do", FundingApi::addRecord);
        r.on("countryRecord/deleteCountryRecord.do", q -> delete(q, "countryRecords", "记录不存在"));
        r.on("recordFile/findRecordFile.do", FundingApi::findFiles);
        r.on("recordFile/deleteRecordFile.do", q -> delete(q, "recordFiles", "文件不存在"));
    }

    static Reply result(boolean success, String msg) {
        return Reply.obj("success", success, "msg", msg);
    }

    /** One page when the param page is sent, else every row. */
    private static List<JsonObject> page(Request q, List<JsonObject> rows) {
        return q.param("page") == null ? rows : Store.page(rows, q.intParam("page", 1), PAGE_SIZE);
    }

    /** Copies the params that were sent into the row. */
    private static void copy(Request q, JsonObject row, String... keys) {
        for (String key : keys) {
            if (q.param(key) != null) {
                row.addProperty(key, q.param(key));
            }
        }
    }

    private static Reply delete(Request q, String table, String missing) {
        return q.store().delete(table, q.param("id", "")) ? result(true, "删除成功") : result(false, missing);
    }

    // ---- orgs and villages ----

    /**
     * The child orgs of orgId (the top orgs when it is empty), 10 a page. levelNum stays a JSON
     * number; countNextOrg is the number of child orgs, and for a level-4 org (the only rows that
     * show it) the number of its villages.
     */
    private static Reply findAllOrg(Request q) {
        Store db = q.store();
        JsonArray out = new JsonArray();
        for (JsonObject org : page(q, db.where("orgs", "parentId", q.param("orgId", "")))) {
            String id = str(org, "id");
            int next = db.where("orgs", "parentId", id).size();
            if (next == 0) {
                next = db.where("countries", "orgId", id).size();
            }
            JsonObject row = org.deepCopy();
            row.addProperty("countNextOrg", String.valueOf(next));
            out.add(row);
        }
        return Reply.json(out);
    }

    /** The villages of orgId and of the orgs below it, 10 a page, with their household count. */
    private static Reply findAllCountry(Request q) {
        Store db = q.store();
        Set<String> orgs = new HashSet<>();
        orgs.add(q.param("orgId", ""));
        for (int size = 0; size != orgs.size(); ) {
            size = orgs.size();
            for (JsonObject o : db.table("orgs")) {
                if (orgs.contains(str(o, "parentId"))) {
                    orgs.add(str(o, "id"));
                }
            }
        }
        JsonArray out = new JsonArray();
        for (JsonObject c : page(q, db.filter("countries", c -> orgs.contains(str(c, "orgId"))))) {
            JsonObject row = c.deepCopy();
            row.addProperty("countPoolFamily", String.valueOf(db.where("families", "countryId", str(c, "id")).size()));
            out.add(row);
        }
        return Reply.json(out);
    }

    private static Reply findCountryById(Request q) {
        JsonObject c = q.store().find("countries", q.param("id", ""));
        return c == null ? result(false, "村不存在") : Reply.json(c);
    }

    /** Creates a village under orgId, or with id edits the fields sent. */
    private static Reply addCountry(Request q) {
        String id = q.param("id", "");
        JsonObject c;
        if (id.isEmpty()) {
            c = q.store().insert("countries", new JsonObject());
        } else {
            c = q.store().find("countries", id);
            if (c == null) {
                return result(false, "村不存在");
            }
        }
        copy(q, c, "orgId", "countryName", "description", "location", "latitude", "longitude");
        return result(true, "保存成功");
    }

    // ---- work team ----

    /** The work team of the village id. */
    private static Reply findTeam(Request q) {
        return Reply.json(Store.array(q.store().where("countryTeam", "countryId", q.param("id", ""))));
    }

    /**
     * Adds a member to the village countryId (with id, edits that member). sex is kept as a
     * number (0 男, 1 女); a photo (the first file part) becomes photoPath.
     */
    private static Reply addTeam(Request q) {
        String id = q.param("id", "");
        JsonObject m;
        if (id.isEmpty()) {
            m = q.store().insert("countryTeam", new JsonObject());
            m.addProperty("photoPath", "");
        } else {
            m = q.store().find("countryTeam", id);
            if (m == null) {
                return result(false, "人员不存在");
            }
        }
        copy(q, m, "countryId", "fprName", "ssdw", "political", "phone");
        if (q.param("sex") != null) {
            m.addProperty("sex", "1".equals(q.param("sex")) ? 1 : 0);
        }
        if (!q.files().isEmpty()) {
            Request.Part photo = q.files().get(0);
            m.addProperty("photoPath", q.store().putFile(photo.filename, photo.bytes));
        }
        return result(true, "保存成功");
    }

    // ---- records ----

    /**
     * The records of countryId with the given flag, newest first, each with its first photo as
     * photoPath. The list screens send page (10 a page); the search screens send record (a
     * keyword matched in the text) and no page, and get every match.
     */
    private static Reply findRecords(Request q) {
        String countryId = q.param("countryId", "");
        String flag = q.param("flag", "");
        String keyword = q.param("record", "");
        List<JsonObject> found = q.store().filter("countryRecords", r -> str(r, "countryId").equals(countryId)
                && str(r, "flag").equals(flag) && str(r, "record").contains(keyword));
        found.sort(Comparator.comparing((JsonObject r) -> str(r, "recordDate")).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject r : page(q, found)) {
            JsonObject row = r.deepCopy();
            row.remove("uploadFile");
            row.addProperty("photoPath", CoreApi.firstPhoto(r));
            out.add(row);
        }
        return Reply.json(out);
    }

    /** One record with uploadFile as an array of {filePath}. */
    private static Reply findRecordById(Request q) {
        JsonObject r = q.store().find("countryRecords", q.param("id", ""));
        return r == null ? result(false, "记录不存在") : Reply.json(r);
    }

    /**
     * Creates a record from the query fields and the file parts (photos); with id, edits it. The
     * record's village and flag are saved as sent, on an edit too (both forms send them); the
     * other fields only when sent. When photos come they replace the old ones, as the edit
     * screen shows only the newly picked photos.
     */
    private static Reply addRecord(Request q) {
        String id = q.param("id", "");
        JsonObject r;
        if (id.isEmpty()) {
            r = q.store().insert("countryRecords", new JsonObject());
            r.add("uploadFile", new JsonArray());
        } else {
            r = q.store().find("countryRecords", id);
            if (r == null) {
                return result(false, "记录不存在");
            }
        }
        r.addProperty("countryId", q.param("countryId", ""));
        r.addProperty("flag", q.param("flag", ""));
        copy(q, r, "recordDate", "userName", "record", "recordLocation", "latitude", "longitude");
        if (!q.files().isEmpty()) {
            JsonArray photos = new JsonArray();
            for (Request.Part f : q.files()) {
                photos.add(Reply.object("filePath", q.store().putFile(f.filename, f.bytes)));
            }
            r.add("uploadFile", photos);
        }
        return result(true, "保存成功");
    }

    // ---- files ----

    /**
     * The files of a village or a household, newest first. The app sends only id (a village id
     * from the village screen, a household id from the household screen), so the rows whose
     * countryId or familyId is that id come.
     */
    private static Reply findFiles(Request q) {
        String id = q.param("id", "");
        List<JsonObject> found = q.store().filter("recordFiles", f -> !id.isEmpty()
                && (str(f, "countryId").equals(id) || str(f, "familyId").equals(id)));
        found.sort(Comparator.comparing((JsonObject f) -> str(f, "createTime")).reversed());
        return Reply.json(Store.array(found));
    }
}
