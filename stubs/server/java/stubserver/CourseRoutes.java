// Part of the stand-in for the school's server (used only for local runs and tests).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Courses, coursewares, comments, play/download history, review questions and offline works.
 * Seed keys (course.json): courses, courseCoursewares, courseComments, coursePlayRecords, courseDownRecords,
 * courseReviews, courseOfflineWorks, courseOfflineSubmissions.
 */
public class CourseRoutes {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public static void register(StubServer s) {
        s.route("/xmu/mobile/student/course/getCourses.do", CourseRoutes::courses);
        s.route("/xmu/mobile/student/course/getCourseDetails.do", CourseRoutes::courseDetails);
        s.route("/nec/mobile/student/course/getCoursewares", CourseRoutes::coursewares);
        s.route("/xmu/mobile/student/course/getComments.do", CourseRoutes::comments);
        s.route("/xmu/mobile/student/course/comment.do", CourseRoutes::comment);
        s.route("/nec/mobile/student/course/recordPlay", CourseRoutes::recordPlay);
        s.route("/nec/mobile/student/course/recordDown", CourseRoutes::recordDown);
        s.route("/nec/mobile/student/person/getCoursewareDownHistory", r -> history(r, false));
        s.route("/nec/mobile/student/person/getCoursewarePlayHistory", r -> history(r, true));
        s.route("/xmu/mobile/student/reviewQuestion/getReviewQuestion.do", CourseRoutes::reviews);
        s.route("/xmu/mobile/student/offlineWork/findOfflineWorkList.do", CourseRoutes::offlineWorks);
        s.route("/xmu/mobile/student/offlineWork/getOfflineWork.do", CourseRoutes::offlineWork);
        s.route("/xmu/mobile/student/offlineWork/submitOfflineWork.do", CourseRoutes::submitOfflineWork);
    }

    // ---- data helpers ----

    static JsonArray arr(Req r, String key) {
        JsonObject seed = r.server().seed();
        if (!seed.has(key) || !seed.get(key).isJsonArray()) seed.add(key, new JsonArray());
        return seed.getAsJsonArray(key);
    }

    static List<JsonObject> where(Req r, String key, String field, int value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr(r, key)) {
            JsonObject o = e.getAsJsonObject();
            if (num(o, field) == value) out.add(o);
        }
        return out;
    }

    /** The course's homework or online tests in the seed's examItems. */
    static int examCount(Req r, int courseId, String kind) {
        int n = 0;
        for (JsonObject o : where(r, "examItems", "courseId", courseId)) if (kind.equals(str(o, "kind"))) n++;
        return n;
    }

    static JsonObject byId(Req r, String key, int id) {
        List<JsonObject> l = where(r, key, "id", id);
        return l.isEmpty() ? null : l.get(0);
    }

    static int num(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsInt() : 0;
    }

    static String str(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : null;
    }

    static int userId(Req r) {
        return r.user().get("userId").getAsInt();
    }

    static JsonObject userById(Req r, int id) {
        for (JsonElement e : arr(r, "users")) if (num(e.getAsJsonObject(), "userId") == id) return e.getAsJsonObject();
        return null;
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    /** The course from param name, or null. */
    static JsonObject course(Req r, String param) {
        return byId(r, "courses", r.intParam(param, -1));
    }

    static boolean takes(JsonObject course, int userId) {
        if (!course.has("students")) return false;
        for (JsonElement e : course.getAsJsonArray("students")) if (e.getAsInt() == userId) return true;
        return false;
    }

    static JsonObject withInfo(JsonObject reply, String info) {
        reply.addProperty("info", info);
        return reply;
    }

    /** Average comment score of the course, rounded to an int (0 with no comments). */
    static int evaluateScore(Req r, int courseId) {
        List<JsonObject> l = where(r, "courseComments", "courseId", courseId);
        if (l.isEmpty()) return 0;
        double sum = 0;
        for (JsonObject c : l) sum += num(c, "score");
        return (int) Math.round(sum / l.size());
    }

    // ---- courses ----

    static Object courses(Req r) {
        int uid = userId(r);
        JsonArray all = new JsonArray();
        for (JsonElement e : arr(r, "courses")) {
            JsonObject c = e.getAsJsonObject();
            if (!takes(c, uid)) continue;
            int id = num(c, "id");
            JsonObject o = basics(r, c);
            o.addProperty("studyingCount", c.getAsJsonArray("students").size());
            o.addProperty("coverUrl", r.fileUrl(str(c, "cover")));
            o.addProperty("reviewShowFlag", num(c, "reviewShowFlag"));
            o.addProperty("offlineWorkShowFlag", num(c, "offlineWorkShowFlag"));
            o.addProperty("onlineTestCount", examCount(r, id, "test"));
            o.addProperty("paperCount", examCount(r, id, "homework"));
            o.addProperty("reviewQuestionCount", where(r, "courseReviews", "courseId", id).size());
            o.addProperty("offlineWorkCount", where(r, "courseOfflineWorks", "courseId", id).size());
            all.add(o);
        }
        return Json.page(all, r);
    }

    static Object courseDetails(Req r) {
        userId(r);
        JsonObject c = course(r, "courseId");
        if (c == null) return Json.error(1, "课程不存在");
        JsonObject o = basics(r, c);
        o.addProperty("evaluateScore", evaluateScore(r, num(c, "id")));
        return Json.ok(o);
    }

    /** The fields that the course list and a course's details share. */
    static JsonObject basics(Req r, JsonObject c) {
        int id = num(c, "id");
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", str(c, "name"));
        o.addProperty("summary", str(c, "summary"));
        o.addProperty("coursewareCount", where(r, "courseCoursewares", "courseId", id).size());
        o.addProperty("onlineCount", num(c, "onlineCount"));
        return o;
    }

    /** Courseware list of a course: CoursewareListResult {id, name, url, duration}. */
    static Object coursewares(Req r) {
        userId(r);
        JsonObject c = course(r, "courseId");
        if (c == null) return Json.error(1, "课程不存在");
        JsonArray all = new JsonArray();
        for (JsonObject w : where(r, "courseCoursewares", "courseId", num(c, "id"))) {
            JsonObject o = new JsonObject();
            o.addProperty("id", num(w, "id"));
            o.addProperty("name", str(w, "name"));
            o.addProperty("url", r.fileUrl(str(w, "file")));
            o.addProperty("duration", num(w, "duration"));
            all.add(o);
        }
        return Json.page(all, r);
    }

    // ---- comments ----

    static Object comments(Req r) {
        userId(r);
        JsonObject c = course(r, "courseId");
        if (c == null) return Json.error(1, "课程不存在");
        List<JsonObject> list = where(r, "courseComments", "courseId", num(c, "id"));
        list.sort((a, b) -> Integer.compare(num(b, "id"), num(a, "id")));   // newest first
        JsonArray all = new JsonArray();
        for (JsonObject cm : list) {
            JsonObject u = userById(r, num(cm, "userId"));
            JsonObject o = new JsonObject();
            o.addProperty("id", num(cm, "id"));
            o.addProperty("enabled", "true");
            o.addProperty("score", String.valueOf(num(cm, "score")));
            o.addProperty("star", num(cm, "score"));
            o.addProperty("content", str(cm, "content"));
            o.addProperty("evaluated", str(cm, "evaluated"));
            if (u != null) {
                JsonObject ev = new JsonObject();
                ev.addProperty("id", num(u, "userId"));
                ev.addProperty("name", str(u, "username"));
                ev.addProperty("realName", str(u, "realName"));
                o.add("evaluator", ev);
                o.addProperty("evaluatorName", str(u, "realName"));
                o.addProperty("evaluatorPhotoUrl", r.fileUrl(str(u, "photo")));
            }
            all.add(o);
        }
        return Json.page(all, r);
    }

    /** The app URL-encodes the content itself, so after the normal decoding it is decoded once more. */
    static Object comment(Req r) {
        int uid = userId(r);
        JsonObject c = course(r, "courseEvaluate.courseId");
        if (c == null) return withInfo(Json.error(1, "课程不存在"), "课程不存在");
        String content = r.param("courseEvaluate.content");
        try {
            if (content != null) content = URLDecoder.decode(content, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException ignored) {
        }
        if (content == null || content.trim().isEmpty()) return withInfo(Json.error(1, "评论内容不能为空"), "评论内容不能为空");
        int max = 0;
        for (JsonElement e : arr(r, "courseComments")) max = Math.max(max, num(e.getAsJsonObject(), "id"));
        JsonObject cm = new JsonObject();
        cm.addProperty("id", max + 1);
        cm.addProperty("courseId", num(c, "id"));
        cm.addProperty("userId", uid);
        cm.addProperty("score", Math.max(0, r.intParam("courseEvaluate.score", 0)));
        cm.addProperty("content", content);
        cm.addProperty("evaluated", now());
        arr(r, "courseComments").add(cm);
        return withInfo(Json.ok(new JsonPrimitive("评论成功")), "评论成功");
    }

    // ---- play and download records ----

    static Object recordPlay(Req r) {
        int uid = userId(r);
        JsonObject w = byId(r, "courseCoursewares", r.intParam("coursewarePlayRecord.courseware.id", -1));
        if (w == null) return Json.error(1, "课件不存在");
        String start = r.param("coursewarePlayRecord.startTime"), end = r.param("coursewarePlayRecord.endTime");
        try {
            LocalDateTime.parse(start.trim(), TIME);
            LocalDateTime.parse(end.trim(), TIME);
        } catch (NullPointerException | DateTimeParseException e) {
            return Json.error(1, "时间格式错误");
        }
        JsonObject rec = new JsonObject();
        rec.addProperty("userId", uid);
        rec.addProperty("coursewareId", num(w, "id"));
        rec.addProperty("startTime", start.trim());
        rec.addProperty("endTime", end.trim());
        arr(r, "coursePlayRecords").add(rec);
        return Json.ok(new JsonPrimitive("记录成功"));
    }

    static Object recordDown(Req r) {
        int uid = userId(r);
        JsonObject w = byId(r, "courseCoursewares", r.intParam("coursewareDownloadRecord.courseware.id", -1));
        if (w == null) return Json.error(1, "课件不存在");
        JsonObject rec = new JsonObject();
        rec.addProperty("userId", uid);
        rec.addProperty("coursewareId", num(w, "id"));
        rec.addProperty("downloadDate", now());
        arr(r, "courseDownRecords").add(rec);
        return Json.ok(new JsonPrimitive("记录成功"));
    }

    /**
     * DownHistoryListResult: the user's played (or downloaded) coursewares grouped by course, most recent first.
     * playDuration = accumulated play time in whole minutes (rounded up); downloadDate = the latest download.
     */
    static Object history(Req r, boolean play) {
        int uid = userId(r);
        Map<Integer, Long> seconds = new TreeMap<>();
        Map<Integer, String> lastPlay = new TreeMap<>(), lastDown = new TreeMap<>();
        for (JsonObject p : where(r, "coursePlayRecords", "userId", uid)) {
            int cw = num(p, "coursewareId");
            long sec = 0;
            try {
                sec = Math.max(0, Duration.between(LocalDateTime.parse(str(p, "startTime"), TIME),
                        LocalDateTime.parse(str(p, "endTime"), TIME)).getSeconds());
            } catch (RuntimeException ignored) {
            }
            seconds.merge(cw, sec, Long::sum);
            lastPlay.merge(cw, str(p, "endTime"), (a, b) -> a.compareTo(b) >= 0 ? a : b);
        }
        for (JsonObject d : where(r, "courseDownRecords", "userId", uid)) {
            lastDown.merge(num(d, "coursewareId"), str(d, "downloadDate"), (a, b) -> a.compareTo(b) >= 0 ? a : b);
        }
        Map<Integer, String> order = play ? lastPlay : lastDown;
        List<Integer> ids = new ArrayList<>(order.keySet());
        ids.sort((a, b) -> order.get(b).compareTo(order.get(a)));
        Map<Integer, JsonObject> groups = new LinkedHashMap<>();
        for (int cwId : ids) {
            JsonObject w = byId(r, "courseCoursewares", cwId);
            JsonObject c = w == null ? null : byId(r, "courses", num(w, "courseId"));
            if (c == null) continue;
            int courseId = num(c, "id");
            JsonObject g = groups.get(courseId);
            if (g == null) {
                g = new JsonObject();
                g.addProperty("id", courseId);
                g.addProperty("name", str(c, "name"));
                g.addProperty("summary", str(c, "summary"));
                g.addProperty("coursewareCount", where(r, "courseCoursewares", "courseId", courseId).size());
                g.addProperty("onlineCount", num(c, "onlineCount"));
                g.add("coursewareVos", new JsonArray());
                groups.put(courseId, g);
            }
            JsonObject v = new JsonObject();
            v.addProperty("id", cwId);
            v.addProperty("imgUrl", r.fileUrl(str(c, "cover")));
            v.addProperty("duration", num(w, "duration"));
            v.addProperty("memo", str(w, "memo"));
            v.addProperty("name", str(w, "name"));
            v.addProperty("downloadDate", lastDown.get(cwId));
            v.addProperty("playDuration", (int) ((seconds.getOrDefault(cwId, 0L) + 59) / 60));
            v.addProperty("url", r.fileUrl(str(w, "file")));
            g.getAsJsonArray("coursewareVos").add(v);
        }
        JsonArray all = new JsonArray();
        groups.values().forEach(all::add);
        return Json.page(all, r);
    }

    // ---- review questions ----

    static Object reviews(Req r) {
        userId(r);
        JsonObject c = course(r, "courseId");
        if (c == null) return Json.error(1, "课程不存在");
        JsonArray all = new JsonArray();
        for (JsonObject rv : where(r, "courseReviews", "courseId", num(c, "id"))) {
            JsonObject o = new JsonObject();
            o.addProperty("id", num(rv, "id"));
            o.addProperty("fileId", num(rv, "fileId"));
            o.addProperty("fileName", str(rv, "fileName"));
            o.addProperty("filePath", r.fileUrl(str(rv, "file")));
            o.addProperty("kind", str(rv, "kind"));
            o.addProperty("name", str(rv, "name"));
            o.addProperty("courseBatchName", str(c, "courseBatchName"));
            all.add(o);
        }
        return Json.page(all, r);
    }

    // ---- offline works ----

    static JsonObject submission(Req r, int uid, int workId) {
        for (JsonObject s : where(r, "courseOfflineSubmissions", "userId", uid)) if (num(s, "offlineWorkId") == workId) return s;
        return null;
    }

    static int workStatus(JsonObject sub) {
        return sub == null ? 0 : num(sub, "workStatus");
    }

    static boolean open(JsonObject work, JsonObject sub) {
        String deadline = str(work, "submitDeadline");
        return workStatus(sub) != 2 && (deadline == null || now().compareTo(deadline) <= 0);
    }

    static Object offlineWorks(Req r) {
        int uid = userId(r);
        JsonObject c = course(r, "courseId");
        if (c == null) return Json.error(1, "课程不存在");
        JsonArray all = new JsonArray();
        for (JsonObject w : where(r, "courseOfflineWorks", "courseId", num(c, "id"))) {
            JsonObject o = new JsonObject();
            o.addProperty("id", num(w, "id"));
            o.addProperty("name", str(w, "name"));
            o.addProperty("submitDeadline", str(w, "submitDeadline"));
            o.addProperty("courseBatchName", str(c, "courseBatchName"));
            o.addProperty("workStatus", workStatus(submission(r, uid, num(w, "id"))));
            all.add(o);
        }
        return Json.page(all, r);
    }

    static Object offlineWork(Req r) {
        int uid = userId(r);
        JsonObject w = byId(r, "courseOfflineWorks", r.intParam("offlineWorkId", -1));
        if (w == null) return Json.error(1, "离线作业不存在");
        JsonObject sub = submission(r, uid, num(w, "id"));
        JsonObject o = new JsonObject();
        o.addProperty("id", num(w, "id"));
        o.addProperty("name", str(w, "name"));
        o.addProperty("fileName", str(w, "fileName"));
        o.addProperty("filePath", r.fileUrl(str(w, "file")));
        o.addProperty("fileId", num(w, "fileId"));
        o.addProperty("replaceSubmitFlag", open(w, sub) ? 1 : 0);
        JsonArray files = new JsonArray();
        if (sub != null && sub.has("files")) {
            for (JsonElement e : sub.getAsJsonArray("files")) {
                JsonObject f = new JsonObject();
                f.addProperty("fileName", str(e.getAsJsonObject(), "fileName"));
                f.addProperty("filePath", r.fileUrl(str(e.getAsJsonObject(), "file")));
                files.add(f);
            }
        }
        o.add("studentOffileWorkFiles", files);
        return Json.ok(o);
    }

    /** Multipart: studentFile x n, offlineWorkId, userId, token. Replaces the user's files and sets workStatus 1. */
    static Object submitOfflineWork(Req r) {
        int uid = userId(r);
        JsonObject w = byId(r, "courseOfflineWorks", r.intParam("offlineWorkId", -1));
        if (w == null) return withInfo(Json.error(1, "离线作业不存在"), "离线作业不存在");
        JsonObject sub = submission(r, uid, num(w, "id"));
        if (!open(w, sub)) return withInfo(Json.error(1, "已过提交截止时间"), "已过提交截止时间");
        List<Upload> uploads = r.files("studentFile");
        if (uploads.isEmpty()) return withInfo(Json.error(1, "请上传作业照片"), "请上传作业照片");
        JsonArray files = new JsonArray();
        for (Upload u : uploads) {
            JsonObject f = new JsonObject();
            String name = u.fileName == null ? "" : u.fileName.replace('\\', '/');
            f.addProperty("fileName", name.substring(name.lastIndexOf('/') + 1));
            f.addProperty("file", r.saveUpload(u));
            files.add(f);
        }
        if (sub == null) {
            sub = new JsonObject();
            sub.addProperty("userId", uid);
            sub.addProperty("offlineWorkId", num(w, "id"));
            arr(r, "courseOfflineSubmissions").add(sub);
        }
        sub.addProperty("workStatus", 1);
        sub.add("files", files);
        return withInfo(Json.ok(new JsonPrimitive("提交成功")), "提交成功");
    }
}
