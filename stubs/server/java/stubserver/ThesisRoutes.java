// Part of the stand-in for the school's server (used only for local runs and tests).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/**
 * Graduation thesis. Seed key (thesis.json): thesisStudents, an object keyed by username:
 * {electiveState, publishFinalGradeState, phone, email, profile, tutor, period, draftingGrade, defense, finalGrades,
 * drafts[4], posts}. File objects are {id, name, file} where file is a data/files name or an upload URL.
 * The period's dates are day offsets from today (see period(rec)).
 */
public class ThesisRoutes {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** Period key prefix of draft slot 0..3 (title/outline, first, second, final draft). */
    private static final String[] SLOT = {"title", "firstDraft", "secondDraft", "finalDraft"};

    public static void register(StubServer s) {
        String p = "/xmu/mobile/thesis/";
        s.route(p + "findThesisAllInfo.do", ThesisRoutes::allInfo);
        s.route(p + "findThesisDraftInfo.do", ThesisRoutes::draftInfo);
        s.route(p + "infoConfirm.do", ThesisRoutes::infoConfirm);
        s.route(p + "applyPreDefense.do", ThesisRoutes::applyPreDefense);
        s.route(p + "commitDraft.do", ThesisRoutes::commitDraft);
        s.route(p + "getDefenseApplyInfo.do", r -> defenseInfo(r, 0));
        s.route(p + "applyDefense.do", ThesisRoutes::applyDefense);
        s.route(p + "getDefenseCancelInfo.do", r -> defenseInfo(r, 1));
        s.route(p + "cancleApplyDefense.do", ThesisRoutes::cancelDefense);
        s.route(p + "getDefenseInfo.do", r -> defenseInfo(r, 2));
        s.route(p + "confirmFinal.do", ThesisRoutes::confirmFinal);
        s.route(p + "findThesisPostInfo.do", ThesisRoutes::posts);
        s.route(p + "submitThesisPost.do", r -> post(r, false));
        s.route(p + "replayThesisPost.do", r -> post(r, true));
    }

    // ---- helpers ----

    /** The token user's thesis record (never null; an empty one means no elective). */
    static JsonObject record(Req r) {
        JsonObject user = r.userByName();
        JsonObject all = obj(r.server().seed(), "thesisStudents");
        String name = user.get("username").getAsString();
        return all != null && all.has(name) ? all.getAsJsonObject(name) : new JsonObject();
    }

    /** The record when it has a tutor whose courseBatchName matches the param; else null. */
    static JsonObject batchRecord(Req r) {
        JsonObject rec = record(r);
        JsonObject tutor = obj(rec, "tutor");
        if (tutor == null || !str(tutor, "courseBatchName").equals(r.param("courseBatchName"))) return null;
        return rec;
    }

    static JsonObject noBatch() {
        return Json.error(1, "未找到该论文批次");
    }

    static JsonObject obj(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : null;
    }

    static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static int num(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : 0;
    }

    static long defId(JsonObject def) {
        return def != null && def.has("id") && !def.get("id").isJsonNull() ? def.get("id").getAsLong() : 0;
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    /** Today within [begin, end] (yyyy-MM-dd, both inclusive); false if either is missing. */
    static boolean within(String begin, String end) {
        if (begin.length() < 10 || end.length() < 10) return false;
        LocalDate today = LocalDate.now();
        return !today.isBefore(LocalDate.parse(begin.substring(0, 10))) && !today.isAfter(LocalDate.parse(end.substring(0, 10)));
    }

    static synchronized int nextId(Req r) {
        JsonObject seed = r.server().seed();
        int id = seed.has("thesisNextId") ? seed.get("thesisNextId").getAsInt() : 60001;
        seed.addProperty("thesisNextId", id + 1);
        return id;
    }

    /** A stored file object {id, name, file} from an upload. */
    static JsonObject stored(Req r, Upload u) {
        JsonObject f = new JsonObject();
        f.addProperty("id", nextId(r));
        String name = u.fileName == null ? "file" : u.fileName.replace('\\', '/');
        f.addProperty("name", name.substring(name.lastIndexOf('/') + 1));
        f.addProperty("file", r.saveUpload(u));
        return f;
    }

    /** Wire form of a stored file: {id, path, <nameKey>}; an empty one when f is null and emptyIfNull. */
    static JsonObject file(Req r, JsonObject f, String nameKey, boolean emptyIfNull) {
        if (f == null && !emptyIfNull) return null;
        JsonObject o = new JsonObject();
        o.addProperty("id", num(f, "id"));
        o.addProperty("path", f == null ? "" : r.fileUrl(str(f, "file")));
        o.addProperty(nameKey, str(f, "name"));
        return o;
    }

    static JsonObject slot(JsonObject rec, int v) {
        JsonArray drafts = rec.has("drafts") ? rec.getAsJsonArray("drafts") : null;
        return drafts == null || drafts.size() <= v ? null : drafts.get(v).getAsJsonObject();
    }

    static boolean submitted(JsonObject slot) {
        return !str(slot, "submited").isEmpty();
    }

    /** The final draft, or else the latest submitted draft (title + file); null if none. */
    static JsonObject latestDraft(JsonObject rec) {
        for (int v = 3; v >= 1; v--) {
            JsonObject s = slot(rec, v);
            if (submitted(s) && obj(s, "draft") != null) return s;
        }
        return null;
    }

    /**
     * The record's period with its dates as yyyy-MM-dd. The seed keeps the dates as day offsets from
     * today (e.g. -16), so the windows stay open whenever the tests run; a string is kept as written.
     */
    static JsonObject period(JsonObject rec) {
        JsonObject period = obj(rec, "period");
        if (period == null) return null;
        JsonObject p = new JsonObject();
        for (java.util.Map.Entry<String, JsonElement> e : period.entrySet()) {
            JsonElement v = e.getValue();
            boolean offset = v.isJsonPrimitive() && v.getAsJsonPrimitive().isNumber() && !e.getKey().equals("id");
            p.add(e.getKey(), offset ? new JsonPrimitive(LocalDate.now().plusDays(v.getAsLong()).toString()) : v);
        }
        return p;
    }

    static boolean slotOpen(JsonObject rec, int v) {
        JsonObject period = period(rec);
        return within(str(period, SLOT[v] + "SubmittalBegin"), str(period, SLOT[v] + "SubmittalEnd"));
    }

    /** canApply: -1 grade unpublished, -2 grade below pass, -3 outside the request window, 1 may apply. */
    static int canApply(JsonObject rec) {
        JsonObject grade = obj(rec, "draftingGrade");
        if (grade == null) return -1;
        if (num(grade, "grade") < 2) return -2;
        JsonObject period = period(rec);
        if (!within(str(period, "defenseReqBegin"), str(period, "defenseReqEnd"))) return -3;
        return 1;
    }

    static int noReadCount(JsonObject rec) {
        int n = 0;
        if (rec.has("posts")) for (JsonElement e : rec.getAsJsonArray("posts")) {
            JsonObject p = e.getAsJsonObject();
            if (!p.get("student").getAsBoolean() && !(p.has("read") && p.get("read").getAsBoolean())) n++;
            JsonObject reply = obj(p, "reply");
            if (reply != null && !reply.get("student").getAsBoolean() && !(reply.has("read") && reply.get("read").getAsBoolean())) n++;
        }
        return n;
    }

    // ---- thesis status ----

    static Object allInfo(Req r) {
        JsonObject user = r.userByName();
        JsonObject rec = record(r);
        JsonObject d = new JsonObject();
        d.addProperty("electiveState", num(rec, "electiveState"));
        d.addProperty("publishFinalGradeState", num(rec, "publishFinalGradeState"));
        d.addProperty("studentName", str(user, "realName"));
        d.addProperty("phone", str(rec, "phone"));
        d.addProperty("email", str(rec, "email"));
        d.addProperty("noReadCount", noReadCount(rec));
        JsonArray titles = new JsonArray();
        for (int v = 0; v < 4; v++) {
            JsonObject s = slot(rec, v);
            String t = str(s, "title");
            if (submitted(s) && !t.isEmpty() && !titles.contains(new JsonPrimitive(t))) titles.add(t);
        }
        d.add("thesises", titles);
        JsonObject tutor = obj(rec, "tutor");
        if (tutor != null) {
            JsonObject t = new JsonObject();
            for (String k : new String[]{"courseBatchName", "infoConfirmTime", "jobTitle", "teacherName", "readTime"}) t.add(k, tutor.get(k));
            t.addProperty("id", num(tutor, "id"));
            t.addProperty("studentName", str(user, "realName"));
            t.addProperty("preDefenseApplyState", num(tutor, "preDefenseApplyState"));
            t.addProperty("publishState", num(tutor, "publishState"));
            d.add("thesisTutor", t);
            JsonObject period = period(rec);
            if (period != null) {
                JsonObject p = period.deepCopy();
                p.addProperty("courseBatchName", str(tutor, "courseBatchName"));
                d.add("thesisPeriod", p);
            }
        }
        JsonObject grade = obj(rec, "draftingGrade");
        if (grade != null) d.add("draftingGrade", grade.deepCopy());
        JsonObject def = obj(rec, "defense");
        if (def != null) {
            JsonObject o = new JsonObject();
            o.addProperty("id", defId(def));
            o.addProperty("canApply", canApply(rec));
            o.addProperty("publishState", num(def, "publishState"));
            for (String k : new String[]{"defenseTime", "defenseWay", "degfenseLocal"}) o.addProperty(k, str(def, k));
            JsonObject thesis = obj(def, "thesis");
            if (thesis != null) {
                o.addProperty("defenseThesis", r.fileUrl(str(thesis, "file")));
                o.addProperty("defenseThesisTitle", str(thesis, "name"));
            }
            JsonObject report = obj(def, "report");
            if (report != null) o.addProperty("repetitionReport", r.fileUrl(str(report, "file")));
            JsonObject fin = latestDraft(rec);
            if (fin != null) {
                o.addProperty("finalThesis", r.fileUrl(str(obj(fin, "draft"), "file")));
                o.addProperty("finalThesisTitle", str(fin, "title"));
            }
            d.add("defense", o);
        }
        JsonArray grades = new JsonArray();
        if (rec.has("finalGrades")) for (JsonElement e : rec.getAsJsonArray("finalGrades")) {
            JsonObject g = e.getAsJsonObject(), o = new JsonObject();
            o.addProperty("courseBatchName", g.has("courseBatchName") ? str(g, "courseBatchName") : str(tutor, "courseBatchName"));
            o.addProperty("draftGrade", num(g, "draftGrade"));
            o.addProperty("finalGrade", num(g, "finalGrade"));
            o.add("finalThesis", file(r, obj(g, "finalThesis"), "title", false));
            o.addProperty("finalThesisTitle", str(g, "finalThesisTitle"));
            grades.add(o);
        }
        d.add("finalGrades", grades);
        return Json.ok(d);
    }

    // ---- draft slots ----

    static Object draftInfo(Req r) {
        JsonObject rec = batchRecord(r);
        if (rec == null) return noBatch();
        JsonObject period = period(rec);
        JsonArray out = new JsonArray();
        for (int v = 0; v < 4; v++) {
            JsonObject s = slot(rec, v);
            JsonObject o = new JsonObject();
            o.addProperty("id", num(s, "id"));
            o.addProperty("version", v);
            o.addProperty("isCurrent", slotOpen(rec, v) ? 1 : 0);
            for (String k : new String[]{"title", "summary", "submited", "marked", "finalized", "remark"}) o.addProperty(k, str(s, k));
            o.add("outline", file(r, obj(s, "outline"), "name", false));
            o.add("draft", file(r, obj(s, "draft"), "name", false));
            o.add("remarkDraft", file(r, obj(s, "remarkDraft"), "name", false));
            String begin = str(period, SLOT[v] + "SubmittalBegin"), end = str(period, SLOT[v] + "SubmittalEnd");
            o.addProperty("submitStartTime", begin.isEmpty() ? "" : begin + " 00:00:00");
            o.addProperty("submitEndTime", end.isEmpty() ? "" : end + " 23:59:59");
            o.addProperty("submitRepetitionReportTime", str(period, "defenseReqBegin"));
            o.addProperty("checkDraftingGradeTime", str(period, "draftingGradeQuery"));
            o.addProperty("checkRemarkTime", str(period, SLOT[v] + "MarkingEnd"));
            out.add(o);
        }
        return Json.ok(out);
    }

    /** Keeps the slot's current file when its id is sent back, takes a new upload, or clears it. */
    static JsonObject pickFile(Req r, JsonObject s, String key, String oriParam) {
        List<Upload> up = r.files(key);
        if (!up.isEmpty()) return stored(r, up.get(0));
        JsonObject cur = obj(s, key);
        String ori = r.param(oriParam);
        return cur != null && ori != null && ori.trim().equals(String.valueOf(num(cur, "id"))) ? cur : null;
    }

    static Object commitDraft(Req r) {
        JsonObject rec = batchRecord(r);
        if (rec == null) return noBatch();
        int v = r.intParam("version", -1);
        JsonObject s = v < 0 || v > 3 ? null : slot(rec, v);
        if (s == null) return Json.error(1, "版本错误");
        if (!slotOpen(rec, v)) return Json.error(2, "不在提交时间范围内");
        if (!str(s, "marked").isEmpty()) return Json.error(3, "已评阅，不能再提交");
        JsonObject outline = pickFile(r, s, "outline", "oriOutlineId");
        JsonObject draft = pickFile(r, s, "draft", "oriDraftId");
        if (v == 0 ? outline == null : draft == null) return Json.error(4, v == 0 ? "请添加提纲附件" : "请添加论文附件");
        s.addProperty("title", r.param("title") == null ? "" : r.param("title"));
        if (r.param("summary") != null) s.addProperty("summary", r.param("summary"));
        s.add("outline", outline);
        s.add("draft", draft);
        s.addProperty("submited", now());
        s.addProperty("marked", "");
        s.addProperty("finalized", v == 3 ? now() : "");
        s.remove("remark");
        s.remove("remarkDraft");
        return Json.ok(new JsonPrimitive("提交成功"));
    }

    static Object confirmFinal(Req r) {
        JsonObject rec = batchRecord(r);
        if (rec == null) return noBatch();
        JsonObject user = r.userByName(), profile = obj(rec, "profile");
        JsonObject fin = submitted(slot(rec, 3)) ? slot(rec, 3) : latestDraft(rec);
        JsonObject d = new JsonObject();
        for (String k : new String[]{"entranceBatch", "studentNo", "major", "center", "eduLevel"}) d.addProperty(k, str(profile, k));
        d.addProperty("title", str(fin, "title"));
        d.addProperty("summary", str(fin, "summary"));
        d.addProperty("name", str(user, "realName"));
        d.addProperty("username", str(user, "username"));
        return Json.ok(d);
    }

    // ---- info confirmation and pre-defense ----

    static Object infoConfirm(Req r) {
        JsonObject rec = batchRecord(r);
        if (rec == null) return noBatch();
        JsonObject tutor = obj(rec, "tutor");
        if (!str(tutor, "infoConfirmTime").isEmpty()) return Json.error(1, "信息已确认");
        tutor.addProperty("infoConfirmTime", now());
        return Json.ok(new JsonPrimitive("确认成功"));
    }

    static Object applyPreDefense(Req r) {
        JsonObject rec = batchRecord(r);
        if (rec == null) return noBatch();
        int pre = r.intParam("preApply", -1);
        if (pre != 0 && pre != 1) return Json.error(9, "参数错误");
        JsonObject tutor = obj(rec, "tutor");
        tutor.addProperty("preApply", pre);
        tutor.addProperty("preDefenseApplyState", 1);
        return Json.ok(new JsonPrimitive("提交成功"));
    }

    // ---- defense ----

    /** step 0 = apply info, 1 = cancel info (applied), 2 = arranged defense info. */
    static Object defenseInfo(Req r, int step) {
        JsonObject rec = batchRecord(r);
        if (rec == null) return noBatch();
        JsonObject def = obj(rec, "defense");
        boolean applied = def != null && defId(def) > 0;
        if (step > 0 && !applied) return Json.error(1, "尚未申请答辩");
        JsonObject period = period(rec);
        JsonObject d = new JsonObject();
        JsonObject fin = latestDraft(rec), finalDraft = new JsonObject();
        finalDraft.addProperty("title", str(fin, "title"));
        finalDraft.add("draft", file(r, obj(fin, "draft"), "title", true));
        d.add("finalDraft", finalDraft);
        JsonObject p = new JsonObject();
        p.addProperty("defenseReqBegin", str(period, "defenseReqBegin"));
        p.addProperty("defenseReqEnd", str(period, "defenseReqEnd"));
        d.add("period", p);
        JsonObject g = new JsonObject();
        g.addProperty("grade", num(obj(rec, "draftingGrade"), "grade"));
        d.add("draftingGrade", g);
        if (step > 0) {
            d.add("defenseThesis", file(r, obj(def, "thesis"), "title", true));
            d.add("repetitionReport", file(r, obj(def, "report"), "title", true));
        }
        if (step == 1) {
            d.addProperty("defenseState", str(def, "state"));
            if (def.has("unpassReason") && !def.get("unpassReason").isJsonNull()) d.add("unpassReason", def.get("unpassReason"));
            boolean open = num(def, "publishState") != 1 && within(str(period, "defenseReqBegin"), str(period, "defenseReqEnd"));
            d.addProperty("canCancel", open ? 1 : 0);
        } else if (step == 2) {
            d.addProperty("publishState", num(def, "publishState"));
            for (String k : new String[]{"degfenseLocal", "defenseTime", "defenseWay"}) d.addProperty(k, str(def, k));
        }
        return Json.ok(d);
    }

    static Object applyDefense(Req r) {
        JsonObject rec = batchRecord(r);
        if (rec == null) return noBatch();
        JsonObject def = obj(rec, "defense");
        if (def == null) rec.add("defense", def = new JsonObject());
        if (defId(def) > 0) return Json.error(1, "已申请答辩");
        if (canApply(rec) != 1) return Json.error(2, "不能申请答辩");
        List<Upload> draft = r.files("draft"), report = r.files("repetitionReport");
        JsonObject fin = latestDraft(rec);
        JsonObject thesis = !draft.isEmpty() ? stored(r, draft.get(0)) : fin == null ? null : obj(fin, "draft");
        def.addProperty("id", nextId(r));
        def.add("thesis", thesis);
        def.add("report", report.isEmpty() ? null : stored(r, report.get(0)));
        def.addProperty("repetitionRate", r.param("repetitionRate") == null ? "" : r.param("repetitionRate"));
        def.addProperty("state", "已申请，待审核");
        def.add("unpassReason", null);
        def.addProperty("applied", now());
        return Json.ok(new JsonPrimitive("申请成功"));
    }

    static Object cancelDefense(Req r) {
        JsonObject rec = batchRecord(r);
        if (rec == null) return noBatch();
        JsonObject def = obj(rec, "defense");
        if (def == null || defId(def) <= 0) return Json.error(1, "尚未申请答辩");
        if (num(def, "publishState") == 1) return Json.error(2, "答辩已安排，不能取消");
        def.addProperty("id", 0);
        for (String k : new String[]{"thesis", "report", "repetitionRate", "state", "unpassReason", "applied"}) def.remove(k);
        return Json.ok(new JsonPrimitive("取消成功"));
    }

    // ---- messages ----

    static JsonObject wirePost(Req r, JsonObject p, String studentName, String tutorName) {
        JsonObject o = new JsonObject();
        boolean student = p.get("student").getAsBoolean();
        o.addProperty("id", num(p, "id"));
        o.addProperty("posterName", student ? studentName : tutorName);
        o.addProperty("postRoleName", student ? "学生" : "指导教师");
        o.addProperty("posted", str(p, "posted"));
        o.addProperty("content", str(p, "content"));
        o.add("draft", file(r, obj(p, "draft"), "title", false));
        JsonObject reply = obj(p, "reply");
        o.addProperty("replayId", num(reply, "id"));
        if (reply != null) {
            boolean rs = reply.get("student").getAsBoolean();
            o.addProperty("replayName", rs ? studentName : tutorName);
            o.addProperty("replayRoleName", rs ? "学生" : "指导教师");
            o.addProperty("replayed", str(reply, "posted"));
            o.addProperty("replayContent", str(reply, "content"));
            o.add("replayDraft", file(r, obj(reply, "draft"), "title", false));
        }
        o.addProperty("replayFlag", !student && reply == null ? 1 : 0);
        return o;
    }

    /** PostListResult maps "data" to a typed list, so its failures carry no data (a string would not parse). */
    static Object posts(Req r) {
        JsonObject rec, fail = null;
        try {
            rec = batchRecord(r);
            if (rec == null) fail = noBatch();
        } catch (TokenExpired e) {
            rec = null;
            fail = Json.error(-1, "token失效");
        }
        if (fail != null) {
            fail.remove("data");
            return fail;
        }
        String studentName = str(r.userByName(), "realName"), tutorName = str(obj(rec, "tutor"), "teacherName");
        List<JsonObject> list = new ArrayList<>();
        if (rec.has("posts")) for (JsonElement e : rec.getAsJsonArray("posts")) list.add(e.getAsJsonObject());
        list.sort((a, b) -> str(b, "posted").compareTo(str(a, "posted")));
        JsonArray out = new JsonArray();
        for (JsonObject p : list) {
            out.add(wirePost(r, p, studentName, tutorName));
            p.addProperty("read", true);
            if (obj(p, "reply") != null) obj(p, "reply").addProperty("read", true);
        }
        return Json.ok(out);
    }

    /** A new student post, or a student reply to post parentId. */
    static Object post(Req r, boolean reply) {
        JsonObject rec = batchRecord(r);
        if (rec == null) return noBatch();
        String content = r.param("content");
        if (content == null || content.trim().isEmpty()) return Json.error(1, "内容不能为空");
        JsonObject p = new JsonObject();
        p.addProperty("id", nextId(r));
        p.addProperty("student", true);
        p.addProperty("posted", now());
        p.addProperty("content", content);
        List<Upload> up = r.files("draft");
        if (!up.isEmpty()) p.add("draft", stored(r, up.get(0)));
        if (!rec.has("posts")) rec.add("posts", new JsonArray());
        if (!reply) {
            rec.getAsJsonArray("posts").add(p);
        } else {
            JsonObject parent = null;
            for (JsonElement e : rec.getAsJsonArray("posts")) {
                if (num(e.getAsJsonObject(), "id") == r.intParam("parentId", -1)) parent = e.getAsJsonObject();
            }
            if (parent == null) return Json.error(2, "留言不存在");
            if (obj(parent, "reply") != null) return Json.error(3, "该留言已回复");
            parent.add("reply", p);
        }
        return Json.ok(new JsonPrimitive(reply ? "回复成功" : "留言成功"));
    }
}
