// Part of the stand-in for the school's server (used only for local runs and tests).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Homework (/homework/, key practiceId) and online tests (/test/, key testId), plus the shared answer history
 * and wrong-topic lists. Seed: examItems (one paper each), examPapers, examRecords, examOtherStudents.
 * Records are scored like the app's AnswerRecord.isRight: a question is right iff the chosen ids equal the valid ones.
 */
public class ExamRoutes {
    public static void register(StubServer s) {
        for (String kind : new String[]{"homework", "test"}) {
            String base = "/xmu/mobile/student/" + kind + "/";
            s.route(base + (kind.equals("homework") ? "getCourseHomeworks.do" : "getCourseTests.do"), r -> exams(r, kind));
            s.route(base + (kind.equals("homework") ? "getHomework.do" : "getTest.do"), ExamRoutes::exam);
            s.route(base + "submitAnswer.do", ExamRoutes::submit);
            s.route(base + "getAnswer.do", ExamRoutes::answer);
            s.route(base + "getRanking.do", ExamRoutes::ranking);
        }
        s.route("/nec/mobile/student/person/getAnswerHistory", r -> history(r, false));
        s.route("/nec/mobile/student/person/getAnswerWrongHistory", r -> history(r, true));
    }

    // ---- seed lookups ----

    private static JsonArray arr(Req r, String key) {
        JsonObject seed = r.server().seed();
        if (!seed.has(key)) seed.add(key, new JsonArray());
        return seed.getAsJsonArray(key);
    }

    private static JsonObject find(JsonArray a, String key, int value) {
        for (JsonElement e : a) if (e.getAsJsonObject().get(key).getAsInt() == value) return e.getAsJsonObject();
        return null;
    }

    private static int num(JsonObject o, String key) {
        return o.get(key).getAsInt();
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    /** The item named by practiceId or testId (ids are disjoint, so either family finds any item), else by paperId. */
    private static JsonObject item(Req r) {
        JsonArray items = arr(r, "examItems");
        int id = r.intParam("practiceId", r.intParam("testId", -1));
        JsonObject it = find(items, "id", id);
        return it != null ? it : find(items, "paperId", r.intParam("paperId", -1));
    }

    private static JsonObject paper(Req r, JsonObject item) {
        return find(arr(r, "examPapers"), "paperId", num(item, "paperId"));
    }

    /** {realName, photo} of a seed user or of one of the other (non-login) students. */
    private static JsonObject person(Req r, int userId) {
        JsonObject u = find(arr(r, "users"), "userId", userId);
        return u != null ? u : find(arr(r, "examOtherStudents"), "userId", userId);
    }

    // ---- scoring ----

    private static List<String> ids(JsonArray a) {
        List<String> l = new ArrayList<>();
        if (a != null) for (JsonElement e : a) {
            String v = e.isJsonPrimitive() ? e.getAsString().trim() : "";
            if (!v.isEmpty()) l.add(v);
        }
        Collections.sort(l);
        return l;
    }

    /** Scores the record's "answer" against its paper and stores score, questionCount, wrongCount, finishCount. */
    private static void score(JsonObject rec, JsonObject paper) {
        int score = 0, wrong = 0, finish = 0, count = 0;
        for (JsonElement qe : paper.getAsJsonArray("questions")) {
            JsonObject q = qe.getAsJsonObject();
            count++;
            List<String> chosen = new ArrayList<>();
            for (JsonElement ae : rec.getAsJsonArray("answer")) {
                JsonObject a = ae.getAsJsonObject();
                if (a.has("questionId") && a.get("questionId").getAsInt() == num(q, "id")) {
                    chosen = ids(a.has("answerIds") && a.get("answerIds").isJsonArray() ? a.getAsJsonArray("answerIds") : null);
                    break;
                }
            }
            List<String> right = new ArrayList<>();
            for (JsonElement ae : q.getAsJsonArray("answers")) {
                if (num(ae.getAsJsonObject(), "valid") == 1) right.add(String.valueOf(num(ae.getAsJsonObject(), "id")));
            }
            Collections.sort(right);
            if (!chosen.isEmpty()) finish++;
            if (!chosen.isEmpty() && chosen.equals(right)) score += num(q, "score");
            else wrong++;
        }
        rec.addProperty("score", score);
        rec.addProperty("questionCount", count);
        rec.addProperty("wrongCount", wrong);
        rec.addProperty("finishCount", finish);
    }

    /** All records, each completed on first use (seed records give "picks": option labels per question). */
    private static JsonArray records(Req r) {
        JsonArray recs = arr(r, "examRecords");
        for (JsonElement e : recs) {
            JsonObject rec = e.getAsJsonObject();
            if (rec.has("score")) continue;
            JsonObject item = find(arr(r, "examItems"), "id", num(rec, "itemId"));
            JsonObject paper = paper(r, item);
            if (!rec.has("answer")) {
                JsonArray answer = new JsonArray();
                JsonArray qs = paper.getAsJsonArray("questions"), picks = rec.getAsJsonArray("picks");
                for (int n = 0; n < qs.size(); n++) {
                    JsonObject q = qs.get(n).getAsJsonObject();
                    String pick = picks != null && n < picks.size() ? picks.get(n).getAsString() : "";
                    JsonArray chosen = new JsonArray();
                    for (JsonElement ae : q.getAsJsonArray("answers")) {
                        if (pick.contains(ae.getAsJsonObject().get("index").getAsString())) chosen.add(num(ae.getAsJsonObject(), "id"));
                    }
                    JsonObject a = new JsonObject();
                    a.addProperty("questionId", num(q, "id"));
                    a.add("answerIds", chosen);
                    answer.add(a);
                }
                rec.add("answer", answer);
            }
            rec.addProperty("courseId", num(item, "courseId"));
            rec.addProperty("paperId", num(item, "paperId"));
            score(rec, paper);
        }
        return recs;
    }

    // ---- routes ----

    /** The course's homework or tests with the caller's best score (-1 = 未测试). */
    static Object exams(Req r, String kind) {
        int userId = num(r.user(), "userId");
        int courseId = r.intParam("courseId", -1);
        JsonArray recs = records(r), all = new JsonArray();
        for (JsonElement e : arr(r, "examItems")) {
            JsonObject it = e.getAsJsonObject();
            if (!kind.equals(str(it, "kind")) || num(it, "courseId") != courseId) continue;
            int best = -1;
            for (JsonElement re : recs) {
                JsonObject rec = re.getAsJsonObject();
                if (num(rec, "userId") == userId && num(rec, "itemId") == num(it, "id")) best = Math.max(best, num(rec, "score"));
            }
            boolean hw = kind.equals("homework");
            JsonObject o = new JsonObject();
            o.addProperty("courseId", courseId);
            o.addProperty("courseName", str(it, "courseName"));
            o.addProperty("currentBatch", num(it, "currentBatch"));
            o.addProperty("courseBatchId", num(it, "courseBatchId"));
            o.addProperty("courseBatchName", str(it, "courseBatchName"));
            o.addProperty("score", best);
            o.addProperty("paperId", num(it, "paperId"));
            o.addProperty(hw ? "practiceId" : "testId", num(it, "id"));
            o.addProperty(hw ? "practiceName" : "testName", str(it, "name"));
            all.add(o);
        }
        return Json.page(all, r);
    }

    /** The paper with questions, options and their valid flags. */
    static Object exam(Req r) {
        r.user();
        JsonObject it = item(r);
        if (it == null) return Json.error(1, "试卷不存在");
        JsonObject paper = paper(r, it);
        boolean hw = "homework".equals(str(it, "kind"));
        JsonArray questions = new JsonArray();
        int total = 0, no = 0;
        for (JsonElement qe : paper.getAsJsonArray("questions")) {
            JsonObject q = qe.getAsJsonObject(), o = new JsonObject();
            StringBuilder rightAnswers = new StringBuilder();
            for (JsonElement ae : q.getAsJsonArray("answers")) {
                JsonObject a = ae.getAsJsonObject();
                if (num(a, "valid") == 1) rightAnswers.append(rightAnswers.length() > 0 ? "," : "").append(str(a, "index"));
            }
            o.add("id", q.get("id"));
            o.addProperty("qid", ++no);
            o.addProperty("eduCurriculaId", num(it, "courseId"));
            o.addProperty("rightAnswers", rightAnswers.toString());
            o.add("content", q.get("content"));
            o.addProperty("topicDifficulty", q.has("topicDifficulty") ? num(q, "topicDifficulty") : 1);
            o.add("score", q.get("score"));
            o.add("type", q.get("type"));
            o.add("answers", q.get("answers").deepCopy());
            questions.add(o);
            total += num(q, "score");
        }
        JsonObject d = new JsonObject();
        d.addProperty("id", num(it, "id"));
        d.addProperty("courseId", num(it, "courseId"));
        d.addProperty("paperId", num(it, "paperId"));
        d.addProperty(hw ? "practiceId" : "testId", num(it, "id"));
        d.addProperty(hw ? "practiceName" : "testName", str(it, "name"));
        d.addProperty("totalScore", total);
        d.addProperty("totalTime", paper.has("totalTime") ? num(paper, "totalTime") : 0);
        d.addProperty("passMark", paper.has("passMark") ? num(paper, "passMark") : 0);
        d.addProperty("collect", false);
        d.add("questions", questions);
        return Json.ok(d);
    }

    /** Scores the answers, stores a record and returns its id as top-level recordId. */
    static Object submit(Req r) {
        JsonObject user = r.user();
        JsonObject it = item(r);
        if (it == null) return Json.error(1, "试卷不存在");
        if (num(it, "currentBatch") != 1) return Json.error(1, "该试卷已不在当前开课批次，不能提交");
        JsonArray answer = new JsonArray();
        try {
            for (JsonElement e : JsonParser.parseString(r.param("answer") == null ? "" : r.param("answer")).getAsJsonArray()) {
                JsonObject a = e.getAsJsonObject(), o = new JsonObject();
                o.addProperty("questionId", a.get("questionId").getAsInt());
                o.add("answerIds", a.has("answerIds") && a.get("answerIds").isJsonArray() ? a.getAsJsonArray("answerIds") : new JsonArray());
                answer.add(o);
            }
        } catch (RuntimeException e) {
            return Json.error(1, "答案格式错误");
        }
        JsonArray recs = records(r);
        int recordId = 0;
        for (JsonElement e : recs) recordId = Math.max(recordId, num(e.getAsJsonObject(), "recordId"));
        JsonObject rec = new JsonObject();
        rec.addProperty("recordId", ++recordId);
        rec.addProperty("userId", num(user, "userId"));
        rec.addProperty("itemId", num(it, "id"));
        rec.addProperty("courseId", num(it, "courseId"));
        rec.addProperty("paperId", num(it, "paperId"));
        rec.add("answer", answer);
        rec.addProperty("startTime", r.param("startTime"));
        rec.addProperty("submitDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        rec.addProperty("duration", r.param("duration"));
        score(rec, paper(r, it));
        // the stored answer ids are ints (answer() hands them back as int[]); they were scored as given
        for (JsonElement e : answer) {
            JsonArray ints = new JsonArray();
            for (String v : ids(e.getAsJsonObject().getAsJsonArray("answerIds"))) {
                try {
                    ints.add(Integer.parseInt(v));
                } catch (NumberFormatException ignored) {
                }
            }
            e.getAsJsonObject().add("answerIds", ints);
        }
        recs.add(rec);
        JsonObject reply = Json.ok(new JsonObject());
        reply.addProperty("recordId", recordId);
        return reply;
    }

    /** The caller's own record; answers in a top-level "answer" array. */
    static Object answer(Req r) {
        int userId = num(r.user(), "userId");
        JsonObject rec = find(records(r), "recordId", r.intParam("recordId", -1));
        if (rec == null || num(rec, "userId") != userId) return Json.error(1, "答题记录不存在");
        JsonObject d = new JsonObject();
        d.addProperty("recordId", num(rec, "recordId"));
        d.addProperty("score", num(rec, "score"));
        JsonObject reply = Json.ok(d);
        reply.add("answer", rec.get("answer").deepCopy());
        return reply;
    }

    /** Dense ranking of all records of the same homework/test, best first; localUserPage=1 gives the caller's page. */
    static Object ranking(Req r) {
        int userId = num(r.user(), "userId");
        JsonArray recs = records(r);
        JsonObject rec = find(recs, "recordId", r.intParam("recordId", -1));
        if (rec == null) return Json.error(1, "答题记录不存在");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : recs) if (num(e.getAsJsonObject(), "itemId") == num(rec, "itemId")) rows.add(e.getAsJsonObject());
        rows.sort((a, b) -> num(a, "score") != num(b, "score") ? num(b, "score") - num(a, "score") : num(a, "recordId") - num(b, "recordId"));
        int size = r.intParam("pageSize", 10);
        if (size <= 0) size = 10;
        int page = Math.max(1, r.intParam("currentPage", 1));
        if (r.intParam("localUserPage", 0) == 1) {
            // the asked record if it is the caller's, else the caller's best; page 1 if the caller has none
            int at = -1;
            for (int n = 0; n < rows.size(); n++) {
                JsonObject x = rows.get(n);
                if (num(x, "userId") == userId && (at < 0 || x == rec)) at = n;
            }
            page = at < 0 ? 1 : at / size + 1;
        }
        JsonArray data = new JsonArray();
        int rank = 0, last = Integer.MIN_VALUE;
        for (int n = 0; n < rows.size(); n++) {
            JsonObject x = rows.get(n);
            if (n == 0 || num(x, "score") != last) rank++;
            last = num(x, "score");
            if (n < (page - 1) * size || n >= page * size) continue;
            JsonObject p = person(r, num(x, "userId")), o = new JsonObject();
            o.addProperty("ranking", rank);
            o.addProperty("userId", num(x, "userId"));
            o.addProperty("photo", p == null ? null : r.fileUrl(str(p, "photo")));
            o.addProperty("studentName", p == null ? "" : str(p, "realName"));
            o.addProperty("score", last);
            o.addProperty("examinationPaperNum", num(x, "paperId"));
            o.addProperty("examinationPaperId", num(x, "itemId"));
            data.add(o);
        }
        JsonObject reply = Json.ok(data);
        reply.addProperty("dataCount", rows.size());
        reply.addProperty("pageCount", data.size());
        reply.addProperty("currentPage", page);
        return reply;
    }

    /** The caller's records (homework and tests) grouped by course, newest first; wrongOnly keeps wrongCount>0. */
    static Object history(Req r, boolean wrongOnly) {
        int userId = num(r.user(), "userId");
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : records(r)) {
            JsonObject rec = e.getAsJsonObject();
            if (num(rec, "userId") == userId && (!wrongOnly || num(rec, "wrongCount") > 0)) mine.add(rec);
        }
        mine.sort((a, b) -> {
            int c = String.valueOf(str(b, "submitDate")).compareTo(String.valueOf(str(a, "submitDate")));
            return c != 0 ? c : num(b, "recordId") - num(a, "recordId");
        });
        Map<Integer, JsonObject> groups = new TreeMap<>();
        Map<Integer, JsonArray> lists = new LinkedHashMap<>();
        for (JsonObject rec : mine) {
            JsonObject it = find(arr(r, "examItems"), "id", num(rec, "itemId"));
            int courseId = num(it, "courseId");
            if (!groups.containsKey(courseId)) {
                JsonObject g = new JsonObject();
                g.addProperty("userId", userId);
                g.addProperty("courseId", courseId);
                g.addProperty("courseName", str(it, "courseName"));
                g.addProperty("courseBatchName", str(it, "courseBatchName"));
                groups.put(courseId, g);
                lists.put(courseId, new JsonArray());
            }
            JsonObject o = new JsonObject();
            o.addProperty("recordId", num(rec, "recordId"));
            o.addProperty("paperId", num(it, "paperId"));
            o.addProperty("appScopeId", num(it, "id"));
            o.addProperty("appScopeName", str(it, "name"));
            o.addProperty("submitDate", str(rec, "submitDate"));
            o.addProperty("score", num(rec, "score"));
            o.addProperty("finishCount", num(rec, "finishCount"));
            o.addProperty("wrongCount", num(rec, "wrongCount"));
            o.addProperty("questionCount", num(rec, "questionCount"));
            lists.get(courseId).add(o);
        }
        JsonArray all = new JsonArray();
        for (Map.Entry<Integer, JsonObject> g : groups.entrySet()) {
            g.getValue().addProperty("recordCount", lists.get(g.getKey()).size());
            g.getValue().add("records", lists.get(g.getKey()));
            all.add(g.getValue());
        }
        return Json.page(all, r);
    }
}
