package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import static stubserver.Store.str;

/**
 * Stand-in server: the paths of part F: work logs, work plans, shared projects and the to-do
 * (approval task) paths.
 * Tables used: jobLogs {id, userId, userName, title, content, logDate "yyyy-MM-dd HH:mm:ss",
 * uploadFile [{filePath}]}, jobPlans {id, userId, userName, title, content, startTime, endTime},
 * shareProjects {id, userId, createUserName, projectName, createDate, applyUser, shareName,
 * effect, desc, uploadFile [{filePath}]}, users; for the to-do paths tasks (one row per process
 * instance with its open step; rows made by part D, shape in tmpnotes/api-tasks.md; seed-logplan.json
 * adds two ended ones, 9001 force-ended and 9002), applications (familyId), families (quitFlag),
 * countries and orgs (the approver's area).
 */
final class LogPlanApi implements Api {

    private static final int PAGE_SIZE = 10;
    /** The approver roles (users' backup3) in the order a process passes them. */
    private static final List<String> ROLES = Arrays.asList("乡镇审核岗", "区县审核岗");

    @Override
    public void register(Router r) {
        r.on("jobLog/findJobLoglist.do", LogPlanApi::logList);
        r.on("jobLog/findJobLogByID.do", LogPlanApi::logById);
        r.on("jobLog/ChangeJobLog.do", LogPlanApi::changeLog);
        r.on("jobLog/deleteJobLog.do", q -> delete(q, "jobLogs"));
        r.on("jobPlan/findJobPlanlist.do", LogPlanApi::planList);
        r.on("jobPlan/findJobPlanByID.do", LogPlanApi::planById);
        r.on("jobPlan/ChangeJobPlan.do", LogPlanApi::changePlan);
        r.on("jobPlan/deleteJobPlan.do", q -> delete(q, "jobPlans"));
        r.on("projectShare/findShareProject.do", LogPlanApi::shareList);
        r.on("projectShare/findShareProjectByID.do", LogPlanApi::shareById);
        r.on("projectShare/ChangeShareProject.do", LogPlanApi::changeShare);
        r.on("projectShare/deleteShareProject.do", q -> delete(q, "shareProjects"));
        r.on("projectShare/shareInfoAndGuide.do", LogPlanApi::sharePage);
        r.on("appTask/listTask.do", LogPlanApi::listTask);
        r.on("appTask/listPro.do", q -> listProcesses(q, false));
        r.on("appTask/listHis.do", q -> listProcesses(q, true));
        r.on("appTask/agree.do", q -> decide(q, true));
        r.on("appTask/disagree.do", q -> decide(q, false));
        r.on("appTask/flow.do", LogPlanApi::flow);
    }

    private static Reply done(boolean ok, String msg) {
        return Reply.obj("success", ok, "msg", msg);
    }

    /** Params id. Replies {"success":true|false,"msg":"..."}. */
    private static Reply delete(Request q, String table) {
        if (q.user() == null) {
            return CoreApi.noLogin();
        }
        return q.store().delete(table, q.param("id", "")) ? done(true, "删除成功") : done(false, "数据不存在");
    }

    /** Appends each uploaded file part to the row's uploadFile list [{filePath}]. */
    private static void addFiles(Request q, JsonObject row) {
        JsonArray files = row.has("uploadFile") && row.get("uploadFile").isJsonArray()
                ? row.getAsJsonArray("uploadFile") : new JsonArray();
        for (Request.Part p : q.files()) {
            files.add(Reply.object("filePath", q.store().putFile(p.filename, p.bytes)));
        }
        row.add("uploadFile", files);
    }

    /** The row of the table with the param id, or a new row owned by the session user. */
    private static JsonObject rowToSave(Request q, String table, JsonObject user) {
        String id = q.param("id", "");
        if (!id.isEmpty()) {
            return q.store().find(table, id);
        }
        JsonObject row = new JsonObject();
        row.addProperty("userId", str(user, "id"));
        return row;
    }

    // ---- work logs ----

    private static JsonObject logItem(JsonObject log) {
        return Reply.object("Id", str(log, "id"), "JobLogTitle", str(log, "title"),
                "JobLogContent", str(log, "content"), "JobTime", str(log, "logDate"),
                "PhotoPath", CoreApi.firstPhoto(log), "CreateUserId", str(log, "userId"),
                "CreateUserName", str(log, "userName"));
    }

    /**
     * Params page (1-based, 10 a page), CreateUserId (optional), date (optional, "yyyy-MM"),
     * keyword (optional, in title or content). A top-level array, newest first.
     */
    private static Reply logList(Request q) {
        String userId = q.param("CreateUserId", "");
        String date = q.param("date", "").trim();
        String keyword = q.param("keyword", "");
        List<JsonObject> logs = q.store().filter("jobLogs", l -> (userId.isEmpty() || str(l, "userId").equals(userId))
                && str(l, "logDate").startsWith(date)
                && (str(l, "title").contains(keyword) || str(l, "content").contains(keyword)));
        logs.sort(Comparator.comparing((JsonObject l) -> str(l, "logDate")).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject l : Store.page(logs, q.intParam("page", 1), PAGE_SIZE)) {
            out.add(logItem(l));
        }
        return Reply.json(out);
    }

    /** Param id. The list item's keys plus uploadFile [{filePath}]. */
    private static Reply logById(Request q) {
        JsonObject log = q.store().find("jobLogs", q.param("id", ""));
        if (log == null) {
            return done(false, "日志不存在");
        }
        JsonObject out = logItem(log);
        out.add("uploadFile", log.has("uploadFile") ? log.get("uploadFile").deepCopy() : new JsonArray());
        return Reply.json(out);
    }

    /**
     * Multipart: files in the body; in the query id (edit; without it a new log of the session
     * user), JobLogTitle, JobTime ("yyyy-MM-dd"), JobLogContent (CreateUserName is not used: the
     * owner is the session user). New files are added to the log's uploadFile.
     */
    private static Reply changeLog(Request q) {
        JsonObject user = q.user();
        if (user == null) {
            return CoreApi.noLogin();
        }
        JsonObject log = rowToSave(q, "jobLogs", user);
        if (log == null) {
            return done(false, "日志不存在");
        }
        if (!log.has("id")) {
            log.addProperty("userName", str(user, "username"));
        }
        log.addProperty("title", q.param("JobLogTitle", ""));
        log.addProperty("content", q.param("JobLogContent", ""));
        String day = q.param("JobTime", "");
        if (!day.isEmpty() && !str(log, "logDate").startsWith(day)) {
            log.addProperty("logDate", day + Store.now().substring(10));
        }
        addFiles(q, log);
        if (!log.has("id")) {
            q.store().insert("jobLogs", log);
        }
        return done(true, "保存成功");
    }

    // ---- work plans ----

    private static JsonObject planItem(JsonObject plan) {
        return Reply.object("Id", str(plan, "id"), "JobPlanName", str(plan, "title"),
                "JobPlanContent", str(plan, "content"), "StartTime", str(plan, "startTime"),
                "EndTime", str(plan, "endTime"), "PlanUserId", str(plan, "userId"),
                "PlanUserName", str(plan, "userName"));
    }

    /**
     * Params page (1-based, 10 a page), PlanUserId (the session user's plans when not sent, as
     * the search screen sends none), keyword (optional, in name or content). A top-level array,
     * latest start first.
     */
    private static Reply planList(Request q) {
        JsonObject user = q.user();
        String userId = q.param("PlanUserId", user == null ? "" : str(user, "id"));
        String keyword = q.param("keyword", "");
        List<JsonObject> plans = q.store().filter("jobPlans", p -> str(p, "userId").equals(userId)
                && (str(p, "title").contains(keyword) || str(p, "content").contains(keyword)));
        plans.sort(Comparator.comparing((JsonObject p) -> str(p, "startTime")).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject p : Store.page(plans, q.intParam("page", 1), PAGE_SIZE)) {
            out.add(planItem(p));
        }
        return Reply.json(out);
    }

    private static Reply planById(Request q) {
        JsonObject plan = q.store().find("jobPlans", q.param("id", ""));
        return plan == null ? done(false, "计划不存在") : Reply.json(planItem(plan));
    }

    /**
     * Params id (edit; without it a new plan of the session user), StartTime, EndTime
     * ("yyyy-MM-dd"), JobPlanName, JobPlanContent (PlanUserName is not used).
     */
    private static Reply changePlan(Request q) {
        JsonObject user = q.user();
        if (user == null) {
            return CoreApi.noLogin();
        }
        JsonObject plan = rowToSave(q, "jobPlans", user);
        if (plan == null) {
            return done(false, "计划不存在");
        }
        if (!plan.has("id")) {
            plan.addProperty("userName", str(user, "username"));
        }
        plan.addProperty("title", q.param("JobPlanName", ""));
        plan.addProperty("content", q.param("JobPlanContent", ""));
        plan.addProperty("startTime", q.param("StartTime", ""));
        plan.addProperty("endTime", q.param("EndTime", ""));
        if (!plan.has("id")) {
            q.store().insert("jobPlans", plan);
        }
        return done(true, "保存成功");
    }

    // ---- shared projects ----

    private static JsonObject shareItem(JsonObject p) {
        return Reply.object("id", str(p, "id"), "ProjectName", str(p, "projectName"),
                "CreateDate", str(p, "createDate"), "ApplyUser", str(p, "applyUser"),
                "ShareName", str(p, "shareName"), "CreateUserName", str(p, "createUserName"),
                "PhotoPath", CoreApi.firstPhoto(p));
    }

    /**
     * Params page (1-based, 10 a page), keyword (optional, in name, beneficiary or sharer).
     * Every user's projects, a top-level array, newest first.
     */
    private static Reply shareList(Request q) {
        String keyword = q.param("keyword", "");
        List<JsonObject> projects = q.store().filter("shareProjects", p -> str(p, "projectName").contains(keyword)
                || str(p, "applyUser").contains(keyword) || str(p, "shareName").contains(keyword));
        projects.sort(Comparator.comparing((JsonObject p) -> str(p, "createDate"))
                .thenComparing(p -> Long.parseLong(str(p, "id"))).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject p : Store.page(projects, q.intParam("page", 1), PAGE_SIZE)) {
            out.add(shareItem(p));
        }
        return Reply.json(out);
    }

    /** Param id. The list item's keys plus Project_Desc, Project_Effect, uploadFile [{filePath}]. */
    private static Reply shareById(Request q) {
        JsonObject p = q.store().find("shareProjects", q.param("id", ""));
        if (p == null) {
            return done(false, "项目不存在");
        }
        JsonObject out = shareItem(p);
        out.addProperty("Project_Desc", str(p, "desc"));
        out.addProperty("Project_Effect", str(p, "effect"));
        out.add("uploadFile", p.has("uploadFile") ? p.get("uploadFile").deepCopy() : new JsonArray());
        return Reply.json(out);
    }

    /**
     * Multipart: files in the body; in the query id (edit; without it a new project created by
     * the session user), ProjectName, CreateDate, ApplyUser, ShareName, Project_Effect,
     * Project_Desc.
     */
    private static Reply changeShare(Request q) {
        JsonObject user = q.user();
        if (user == null) {
            return CoreApi.noLogin();
        }
        JsonObject p = rowToSave(q, "shareProjects", user);
        if (p == null) {
            return done(false, "项目不存在");
        }
        if (!p.has("id")) {
            p.addProperty("createUserName", str(user, "username"));
        }
        p.addProperty("projectName", q.param("ProjectName", ""));
        p.addProperty("createDate", q.param("CreateDate", ""));
        p.addProperty("applyUser", q.param("ApplyUser", ""));
        p.addProperty("shareName", q.param("ShareName", ""));
        p.addProperty("effect", q.param("Project_Effect", ""));
        p.addProperty("desc", q.param("Project_Desc", ""));
        addFiles(q, p);
        if (!p.has("id")) {
            q.store().insert("shareProjects", p);
        }
        return done(true, "保存成功");
    }

    /** The shared link (GET ?id=, opened in a browser): an HTML page of the project. */
    private static Reply sharePage(Request q) {
        JsonObject p = q.store().find("shareProjects", q.param("id", ""));
        if (p == null) {
            return Reply.html("<html><head><meta charset=\"utf-8\"><title>项目分享</title></head>"
                    + "<body><p>项目不存在</p></body></html>");
        }
        StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>项目分享</title></head><body>");
        b.append("<h2>").append(html(str(p, "projectName"))).append("</h2>");
        b.append("<p>日期：").append(html(str(p, "createDate"))).append("</p>");
        b.append("<p>帮扶对象：").append(html(str(p, "applyUser"))).append("</p>");
        b.append("<p>分享人：").append(html(str(p, "shareName"))).append("</p>");
        b.append("<p>预期收益：").append(html(str(p, "effect"))).append("</p>");
        b.append("<p>").append(html(str(p, "desc"))).append("</p>");
        if (p.has("uploadFile") && p.get("uploadFile").isJsonArray()) {
            for (JsonElement f : p.getAsJsonArray("uploadFile")) {
                b.append("<img src=\"/sqfs/group1/").append(html(str(f.getAsJsonObject(), "filePath")))
                        .append("\" style=\"max-width:100%\"/>");
            }
        }
        return Reply.html(b.append("</body></html>").toString());
    }

    // ---- to-do: approval tasks ----

    /**
     * Param page (1-based, 10 a page). The tasks waiting for the session user: running ones at
     * the user's role (backup3) in a village of the user's area, and the user's own applications
     * sent back for change. {"success":true,"obj":[task, ...]}, newest first; description is
     * "state=running" or "state=update".
     */
    private static Reply listTask(Request q) {
        JsonObject user = q.user();
        if (user == null) {
            return CoreApi.noLogin();
        }
        Store db = q.store();
        return taskPage(q, db.filter("tasks", t -> str(t, "state").equals("running")
                && str(t, "assigneeRole").equals(str(user, "backup3")) && inArea(db, t, str(user, "orgId"))
                || str(t, "state").equals("update") && str(t, "userId").equals(str(user, "id"))), "createTime", false);
    }

    /**
     * Param page. The processes the session user started or took a step in: still open
     * (listPro.do) or ended (listHis.do; force-ended ones, deleteReason "强制结束", included). Each
     * item's id is its processInstanceId, as the ended tab hands the id on as the process instance.
     */
    private static Reply listProcesses(Request q, boolean ended) {
        JsonObject user = q.user();
        if (user == null) {
            return CoreApi.noLogin();
        }
        Predicate<JsonObject> mine = t -> str(t, "userId").equals(str(user, "id")) || tookPart(t, str(user, "username"));
        return taskPage(q, q.store().filter("tasks", t -> str(t, "state").equals("ended") == ended && mine.test(t)),
                ended ? "endTime" : "createTime", true);
    }

    private static boolean tookPart(JsonObject task, String username) {
        if (task.has("history") && task.get("history").isJsonArray()) {
            for (JsonElement step : task.getAsJsonArray("history")) {
                if (str(step.getAsJsonObject(), "assignee").equals(username)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether the task's village lies in the org or below it. */
    private static boolean inArea(Store db, JsonObject task, String orgId) {
        JsonObject country = db.find("countries", str(task, "countryId"));
        String org = country == null ? "" : str(country, "orgId");
        for (int hops = 0; !org.isEmpty() && hops < 10; hops++) {
            if (org.equals(orgId)) {
                return true;
            }
            JsonObject o = db.find("orgs", org);
            org = o == null ? "" : str(o, "parentId");
        }
        return false;
    }

    private static Reply taskPage(Request q, List<JsonObject> tasks, String sortKey, boolean idIsProcess) {
        tasks.sort(Comparator.comparing((JsonObject t) -> str(t, sortKey)).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject t : Store.page(tasks, q.intParam("page", 1), PAGE_SIZE)) {
            out.add(Reply.object("id", str(t, idIsProcess ? "processInstanceId" : "id"),
                    "processInstanceId", str(t, "processInstanceId"),
                    "processDefinitionId", str(t, "processDefinitionId"), "businessKey", str(t, "businessKey"),
                    "businessTitle", str(t, "businessTitle"), "description", "state=" + str(t, "state"),
                    "deleteReason", str(t, "deleteReason"), "createTime", str(t, "createTime"),
                    "endTime", str(t, "endTime")));
        }
        return Reply.obj("success", true, "obj", out);
    }

    /**
     * Params taskId, processInstanceId, type (process key), reason. Agree moves a running task on
     * to the next role or ends the process (a household's exit, pkhtc, then marks it out of
     * poverty); disagree sends it back to its applicant as an "update" task. Only a user of the
     * task's role may act. Replies {"success":true,"code":"success","msg":...} or success false.
     */
    private static Reply decide(Request q, boolean agree) {
        JsonObject user = q.user();
        if (user == null) {
            return CoreApi.noLogin();
        }
        Store db = q.store();
        JsonObject task = db.find("tasks", q.param("taskId", ""));
        if (task == null || !str(task, "processInstanceId").equals(q.param("processInstanceId", ""))) {
            return Reply.obj("success", false, "code", "fail", "msg", "任务不存在");
        }
        String role = str(task, "assigneeRole");
        if (!str(task, "state").equals("running") || !role.equals(str(user, "backup3"))) {
            return Reply.obj("success", false, "code", "fail", "msg", "无权审批此任务");
        }
        String now = Store.now();
        if (!task.has("history") || !task.get("history").isJsonArray()) {
            task.add("history", new JsonArray());
        }
        task.getAsJsonArray("history").add(Reply.object("name", role.replace("岗", ""), "assignee", str(user, "username"),
                "time", now, "result", agree ? "同意" : "驳回", "comment", q.param("reason", "")));
        int next = ROLES.indexOf(role) + 1;
        if (!agree) {
            task.addProperty("state", "update");
            task.addProperty("assigneeRole", "");
        } else if (next > 0 && next < ROLES.size()) {
            task.addProperty("assigneeRole", ROLES.get(next));
        } else {
            task.addProperty("state", "ended");
            task.addProperty("assigneeRole", "");
            task.addProperty("endTime", now);
            if (str(task, "type").equals("pkhtc")) {
                JsonObject app = db.find("applications", str(task, "businessKey"));
                JsonObject family = app == null ? null : db.find("families", str(app, "familyId"));
                if (family != null) {
                    family.addProperty("quitFlag", "1");
                }
            }
        }
        return Reply.obj("success", true, "code", "success", "msg", "审批成功");
    }

    /**
     * Params (in the URL) processDefinitionId (process key), processInstanceId. The steps done,
     * then the open one: [{name, assignee, time "yyyy-MM-dd HH:mm", comment}].
     */
    private static Reply flow(Request q) {
        JsonArray out = new JsonArray();
        List<JsonObject> found = q.store().where("tasks", "processInstanceId", q.param("processInstanceId", ""));
        if (found.isEmpty()) {
            return Reply.json(out);
        }
        JsonObject task = found.get(0);
        if (task.has("history") && task.get("history").isJsonArray()) {
            for (JsonElement e : task.getAsJsonArray("history")) {
                JsonObject step = e.getAsJsonObject();
                String time = str(step, "time");
                String comment = str(step, "comment");
                out.add(Reply.object("name", str(step, "name"), "assignee", str(step, "assignee"),
                        "time", time.length() > 16 ? time.substring(0, 16) : time,
                        "comment", str(step, "result") + (comment.isEmpty() ? "" : "：" + comment)));
            }
        }
        if (str(task, "state").equals("running")) {
            String role = str(task, "assigneeRole");
            out.add(Reply.object("name", role.replace("岗", ""), "assignee", role, "time", "", "comment", "待审核"));
        } else if (str(task, "state").equals("update")) {
            JsonObject applicant = q.store().find("users", str(task, "userId"));
            out.add(Reply.object("name", "修改申请", "assignee", str(applicant, "username"), "time", "", "comment", "待修改"));
        }
        return Reply.json(out);
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
