// Part of the stand-in for the school's server (used only for local runs and tests).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * User area: profile, password, grades, graduation and degree state, electives, exam plans, teaching plan, study progress.
 * Per-user data lives in seed "userRecords"."<userId>"; shared look-ups in userBatches, userCatalog, userTeachPlans,
 * userExamMethods, userExamRooms; course names come from the course area's "courses" when present.
 */
public class UserRoutes {
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public static void register(StubServer s) {
        s.route("/xmu/mobile/student/person/getUserInfo.do", UserRoutes::userInfo);
        s.route("/xmu/mobile/password.do", UserRoutes::password);
        s.route("/xmu/mobile/student/person/findGrade.do", UserRoutes::grades);
        s.route("/xmu/mobile/student/person/findMyStudies.do", UserRoutes::myStudies);
        s.route("/xmu/mobile/student/person/findElective.do", UserRoutes::electives);
        s.route("/xmu/mobile/student/person/getElectiveDetail.do", UserRoutes::electiveDetail);
        s.route("/xmu/mobile/student/person/findExamInfo.do", UserRoutes::exams);
        s.route("/xmu/mobile/student/person/getTeachingPlan.do", UserRoutes::teachingPlan);
        s.route("/xmu/mobile/student/person/applyGraduation.do", UserRoutes::applyGraduation);
        s.route("/nec/mobile/student/person/findDegreeInfo", UserRoutes::degreeInfo);
        s.route("/nec/mobile/student/person/applyDegree", UserRoutes::applyDegree);
        s.route("/xmu/mobile/student/person/getStuLearningScore.do", UserRoutes::studyProgress);
    }

    // ---- look-ups ----

    /** The token user's record (created empty if the seed has none). */
    private static JsonObject record(Req r, JsonObject user) {
        JsonObject seed = r.server().seed();
        if (!seed.has("userRecords")) seed.add("userRecords", new JsonObject());
        JsonObject all = seed.getAsJsonObject("userRecords");
        String id = user.get("userId").getAsString();
        if (!all.has(id)) all.add(id, new JsonObject());
        return all.getAsJsonObject(id);
    }

    private static JsonArray arr(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static JsonObject obj(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : new JsonObject();
    }

    private static String str(JsonObject o, String key, String def) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : def;
    }

    private static int num(JsonObject o, String key, int def) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : def;
    }

    /** Element of seed[key] (an array) whose "id" is id, or null. */
    private static JsonObject byId(Req r, String key, int id) {
        for (JsonElement e : arr(r.server().seed(), key)) {
            if (e.isJsonObject() && num(e.getAsJsonObject(), "id", -1) == id) return e.getAsJsonObject();
        }
        return null;
    }

    private static String courseName(Req r, int courseId) {
        JsonObject c = byId(r, "courses", courseId);
        if (c == null) c = byId(r, "userCatalog", courseId);
        return str(c, "name", "课程" + courseId);
    }

    private static String batchName(Req r, int batchId) {
        return str(byId(r, "userBatches", batchId), "name", "");
    }

    /** ok(list) with dataCount = pageCount = size, for the lists the app loads in one go. */
    private static JsonObject whole(JsonArray list) {
        JsonObject o = Json.ok(list);
        o.addProperty("dataCount", list.size());
        o.addProperty("pageCount", list.size());
        return o;
    }

    /** CommentResult failure: the message in data (getError) and in info. */
    private static JsonObject fail(String msg) {
        JsonObject o = Json.error(1, msg);
        o.addProperty("info", msg);
        return o;
    }

    private static JsonObject done(String msg) {
        JsonObject o = Json.ok(new JsonPrimitive(msg));
        o.addProperty("info", msg);
        return o;
    }

    // ---- profile ----

    static Object userInfo(Req r) {
        JsonObject user = r.user();
        JsonObject p = obj(record(r, user), "profile").deepCopy();
        p.add("id", user.get("userId"));
        p.addProperty("name", str(user, "realName", str(user, "username", "")));
        return Json.ok(p);
    }

    // ---- password ----

    static Object password(Req r) {
        JsonObject user = r.userByName();
        String oldPassword = r.param("oldPassword"), newPassword = r.param("newPassword");
        if (oldPassword == null || !oldPassword.equals(str(user, "password", null))) return Json.error(1, "原密码错误");
        if (newPassword == null || newPassword.isEmpty()) return Json.error(1, "新密码不能为空");
        JsonObject live = AuthRoutes.findUser(r.server(), user.get("username").getAsString());
        (live != null ? live : user).addProperty("password", newPassword);
        return Json.ok(new JsonPrimitive("修改成功"));
    }

    // ---- grades ----

    static Object grades(Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(record(r, r.user()), "grades")) {
            JsonObject g = e.getAsJsonObject();
            int courseId = num(g, "courseId", 0);
            JsonObject course = byId(r, "courses", courseId);
            JsonObject o = new JsonObject();
            o.addProperty("id", courseId);
            o.addProperty("name", courseName(r, courseId));
            o.addProperty("summary", str(course, "summary", ""));
            JsonArray vos = new JsonArray();
            for (JsonElement w : arr(r.server().seed(), "courseCoursewares")) {
                if (w.isJsonObject() && num(w.getAsJsonObject(), "courseId", -1) == courseId) {
                    JsonObject v = new JsonObject();
                    v.add("id", w.getAsJsonObject().get("id"));
                    vos.add(v);
                }
            }
            o.addProperty("coursewareCount", vos.size());
            o.addProperty("onlineCount", num(course, "onlineCount", 0));
            o.add("coursewareVos", vos);
            JsonArray grades = new JsonArray();
            for (JsonElement x : arr(g, "grades")) {
                JsonObject gr = x.getAsJsonObject();
                JsonObject v = new JsonObject();
                v.add("examGradeId", gr.get("examGradeId"));
                v.addProperty("courseBatchId", num(gr, "batchId", 0));
                v.addProperty("courseBatchName", batchName(r, num(gr, "batchId", 0)));
                v.addProperty("finalScore", str(gr, "finalScore", ""));
                grades.add(v);
            }
            if (!(g.get("grades") instanceof JsonNull)) o.add("examGradeVos", grades); // "grades": null sends no list
            out.add(o);
        }
        return whole(out);
    }

    // ---- graduation ----

    static Object myStudies(Req r) {
        JsonObject g = obj(record(r, r.user()), "graduation");
        JsonObject o = whole(arr(g, "items").deepCopy());
        o.addProperty("status", str(g, "status", "GRAD_COND_NO_SET"));
        o.addProperty("diplomaNo", str(g, "diplomaNo", ""));
        o.addProperty("graduationBatch", num(g, "batch", 0));
        return o;
    }

    static Object applyGraduation(Req r) {
        JsonObject rec = record(r, r.user());
        if (!rec.has("graduation")) rec.add("graduation", new JsonObject());
        JsonObject g = rec.getAsJsonObject("graduation");
        if (!"UP_TO".equals(str(g, "status", ""))) return fail("当前状态不能申请毕业");
        if (num(g, "batch", 0) <= 0 || r.intParam("graduationBatchId", -1) != num(g, "batch", 0)) return fail("毕业批次不正确");
        g.addProperty("status", "NO_PRECHECK");
        g.addProperty("applied", LocalDateTime.now().format(STAMP));
        return done("毕业申请成功，待审核");
    }

    // ---- degree ----

    static Object degreeInfo(Req r) {
        JsonObject d = obj(record(r, r.user()), "degree");
        JsonObject o = whole(arr(d, "items").deepCopy());
        o.addProperty("status", str(d, "status", "NO_IN_APPLY_PERIOD"));
        o.addProperty("degreeBatchId", num(d, "degreeBatchId", 0));
        o.addProperty("diplomaId", num(d, "diplomaId", 0));
        o.addProperty("diploma", str(d, "diploma", ""));
        return o;
    }

    static Object applyDegree(Req r) {
        JsonObject rec = record(r, r.user());
        if (!rec.has("degree")) rec.add("degree", new JsonObject());
        JsonObject d = rec.getAsJsonObject("degree");
        if (!"NO_APPLY".equals(str(d, "status", ""))) return fail("当前状态不能申请学位");
        if (r.intParam("degree.applicant.id", -1) != num(d, "diplomaId", 0)
                || r.intParam("degree.degreeBatch.id", -1) != num(d, "degreeBatchId", 0)) return fail("学位申请批次不正确");
        String kind = r.param("degree.englishTestKind"), time = r.param("englishTestTime"), resume = r.param("degree.resume");
        int score = r.intParam("degree.englishTestScore", -1);
        if (kind == null || kind.isEmpty() || time == null || time.isEmpty() || score < 0 || resume == null || resume.isEmpty())
            return fail("申请信息不完整");
        JsonObject a = new JsonObject();
        a.addProperty("englishTestTime", time);
        a.addProperty("englishTestKind", kind);
        a.addProperty("englishTestScore", score);
        a.addProperty("crime", "true".equals(r.param("degree.crime")));
        a.addProperty("punished", "true".equals(r.param("degree.punished")));
        a.addProperty("resume", resume);
        a.addProperty("applied", LocalDateTime.now().format(STAMP));
        d.add("application", a);
        d.addProperty("status", "NO_PRECHECK");
        // the English row now shows what was declared (pass: CET score >= 425, other kinds >= 60)
        for (JsonElement e : arr(d, "items")) {
            JsonObject item = e.getAsJsonObject();
            if ("学位英语".equals(str(item, "item", ""))) {
                item.addProperty("current", kind + " " + score + "分（" + time + "）");
                item.addProperty("pass", String.valueOf(score >= (kind.startsWith("CET") ? 425 : 60)));
            }
        }
        return done("学位申请成功，待审核");
    }

    // ---- electives ----

    static Object electives(Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(record(r, r.user()), "electives")) {
            JsonObject group = e.getAsJsonObject();
            int batchId = num(group, "batchId", 0);
            JsonObject batch = byId(r, "userBatches", batchId);
            JsonObject cb = batch == null ? new JsonObject() : batch.deepCopy();
            cb.addProperty("id", batchId);
            JsonArray items = new JsonArray();
            for (JsonElement x : arr(group, "items")) {
                JsonObject it = x.getAsJsonObject();
                JsonObject v = new JsonObject();
                v.addProperty("elected", str(it, "elected", ""));
                v.addProperty("courseId", num(it, "courseId", 0));
                v.addProperty("electiveId", num(it, "electiveId", 0));
                v.addProperty("courseName", courseName(r, num(it, "courseId", 0)));
                items.add(v);
            }
            JsonObject o = new JsonObject();
            o.add("courseBatch", cb);
            o.add("electives", items);
            out.add(o);
        }
        return whole(out);
    }

    static Object electiveDetail(Req r) {
        int electiveId = r.intParam("electiveId", -1);
        for (JsonElement e : arr(record(r, r.user()), "electives")) {
            JsonObject group = e.getAsJsonObject();
            int batchId = num(group, "batchId", 0);
            for (JsonElement x : arr(group, "items")) {
                JsonObject it = x.getAsJsonObject();
                if (num(it, "electiveId", -2) != electiveId) continue;
                int courseId = num(it, "courseId", 0);
                JsonObject course = byId(r, "courses", courseId);
                String cover = str(course, "coverUrl", str(course, "cover", ""));
                JsonObject o = new JsonObject();
                o.addProperty("courseCoverUrl", cover.isEmpty() ? "" : r.fileUrl(cover));
                o.addProperty("courseName", courseName(r, courseId));
                o.addProperty("courseId", courseId);
                o.addProperty("electiveDate", str(it, "elected", ""));
                o.addProperty("credit", String.valueOf(num(byId(r, "userCatalog", courseId), "credit", 0)));
                o.addProperty("courseBatchName", batchName(r, batchId));
                o.addProperty("electiveId", electiveId);
                o.addProperty("electiveType", str(it, "type", ""));
                o.addProperty("courseBatchId", batchId);
                return Json.ok(o);
            }
        }
        return Json.error(1, "选课记录不存在");
    }

    // ---- exam plans ----

    /** Exam dates are seeded as days from today, so past and upcoming stay so; hasPassExamDate=true gives the past ones, newest first. */
    static Object exams(Req r) {
        boolean passed = "true".equalsIgnoreCase(r.param("hasPassExamDate"));
        LocalDate today = LocalDate.now();
        LocalDateTime now = LocalDateTime.now();
        List<JsonObject> hits = new ArrayList<>();
        for (JsonElement e : arr(record(r, r.user()), "exams")) {
            JsonObject x = e.getAsJsonObject();
            String time = str(x, "time", "09:00-11:00");
            LocalDate day = today.plusDays(num(x, "days", 0));
            LocalDateTime start = day.atTime(Integer.parseInt(time.substring(0, 2)), Integer.parseInt(time.substring(3, 5)));
            if (start.isBefore(now) != passed) continue;
            int courseId = num(x, "courseId", 0), roomId = num(x, "roomId", 0), methodId = num(x, "methodId", 0);
            JsonObject room = byId(r, "userExamRooms", roomId);
            JsonObject o = new JsonObject();
            o.addProperty("published", "true");
            o.addProperty("courseId", courseId);
            o.addProperty("examDate", day.format(DAY) + " " + time);
            o.addProperty("examSessionId", num(x, "id", 0));
            o.addProperty("courseName", courseName(r, courseId));
            o.addProperty("examRoomName", room == null ? "无此字段" : str(room, "name", ""));
            String seat = str(x, "seatNo", "");
            o.addProperty("seatNo", room == null || seat.isEmpty() ? "无此字段" : seat);
            o.addProperty("examRoomId", roomId);
            o.addProperty("examDateId", num(x, "id", 0));
            o.addProperty("examMethodId", methodId);
            o.addProperty("examBatchId", num(x, "batchId", 0));
            o.addProperty("examRoomAddress", room == null ? "网络考试，请按时登录考试系统" : str(room, "address", ""));
            o.addProperty("examMethodName", str(byId(r, "userExamMethods", methodId), "name", "无此字段"));
            o.addProperty("sort", start.format(STAMP));
            hits.add(o);
        }
        hits.sort((a, b) -> passed ? b.get("sort").getAsString().compareTo(a.get("sort").getAsString())
                : a.get("sort").getAsString().compareTo(b.get("sort").getAsString()));
        JsonArray all = new JsonArray();
        for (JsonObject o : hits) {
            o.remove("sort");
            all.add(o);
        }
        return Json.page(all, r);
    }

    // ---- teaching plan ----

    static Object teachingPlan(Req r) {
        JsonObject profile = obj(record(r, r.user()), "profile");
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(obj(r.server().seed(), "userTeachPlans"), String.valueOf(num(profile, "majorId", 0)))) {
            JsonObject term = e.getAsJsonObject();
            JsonArray infos = new JsonArray();
            for (JsonElement c : arr(term, "courses")) {
                int courseId = c.getAsInt();
                JsonObject cat = byId(r, "userCatalog", courseId);
                JsonObject v = new JsonObject();
                v.addProperty("courseName", courseName(r, courseId));
                v.addProperty("credit", num(cat, "credit", 0));
                v.addProperty("courseCode", str(cat, "code", ""));
                v.addProperty("courseId", courseId);
                infos.add(v);
            }
            JsonObject o = new JsonObject();
            o.addProperty("term", num(term, "term", 0));
            o.add("teachingPlanInfos", infos);
            out.add(o);
        }
        return whole(out);
    }

    // ---- study progress ----

    /**
     * Seeded scores per course; coursewareCount is the larger of the seeded count and the number of distinct coursewares
     * of that course in the user's play records (course area's coursePlayRecords), so playing a new courseware shows here.
     */
    static Object studyProgress(Req r) {
        JsonObject user = r.user();
        int userId = user.get("userId").getAsInt();
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(record(r, user), "studyProgress")) {
            JsonObject p = e.getAsJsonObject();
            int courseId = num(p, "courseId", 0);
            Set<Integer> played = new HashSet<>();
            for (JsonElement pe : arr(r.server().seed(), "coursePlayRecords")) {
                JsonObject rec = pe.getAsJsonObject();
                if (num(rec, "userId", -1) != userId) continue;
                JsonObject cw = byId(r, "courseCoursewares", num(rec, "coursewareId", -1));
                if (cw != null && num(cw, "courseId", -1) == courseId) played.add(num(rec, "coursewareId", -1));
            }
            JsonObject o = new JsonObject();
            o.addProperty("userId", userId);
            o.addProperty("courseName", courseName(r, courseId));
            JsonElement seeded = p.get("coursewareCount");
            if (seeded == null || seeded.isJsonNull()) o.add("coursewareCount", played.isEmpty() ? JsonNull.INSTANCE : new JsonPrimitive(played.size()));
            else o.addProperty("coursewareCount", Math.max(seeded.getAsInt(), played.size()));
            for (String k : new String[]{"onlineTest", "onlineWork", "offlineWork"}) o.add(k, p.has(k) ? p.get(k) : JsonNull.INSTANCE);
            out.add(o);
        }
        return whole(out);
    }
}
