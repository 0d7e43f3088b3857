// Part of the stand-in for the school's server (used only for local runs and tests).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * News channels and items, notices. Seed keys (news.json): newsNoticeCategories [{id, name}],
 * newsNotices [{id, categoryId, title, publishDate, content, attachments:[{id, name, file}]}] where content may hold
 * {file:NAME} placeholders (replaced by absolute file URLs), newsGroups [{id, parentId, name}],
 * newsItems [{id, groupId, title, about, createTime, page, image?, banner?, replyCont}].
 */
public class NewsRoutes {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Pattern FILE_REF = Pattern.compile("\\{file:([^}]+)\\}");

    public static void register(StubServer s) {
        s.route("/xmu/mobile/student/news/getNewsGroup.do", NewsRoutes::groups);
        s.route("/xmu/mobile/student/news/getNewsList.do", NewsRoutes::list);
        s.route("/xmu/mobile/student/news/getNews.do", NewsRoutes::detail);
    }

    static List<JsonObject> all(Req r, String key) {
        List<JsonObject> out = new ArrayList<>();
        JsonObject seed = r.server().seed();
        if (seed.has(key)) for (JsonElement e : seed.getAsJsonArray(key)) out.add(e.getAsJsonObject());
        return out;
    }

    static JsonObject byId(List<JsonObject> list, int id) {
        for (JsonObject o : list) if (o.get("id").getAsInt() == id) return o;
        return null;
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    static long millis(String time) {
        return LocalDateTime.parse(time, TIME).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    static boolean tokenOk(Req r) {
        try {
            r.user();
            return true;
        } catch (TokenExpired e) {
            return false;
        }
    }

    /**
     * resultCode -1 with a data value the notice beans can parse: NoticeListResult and NoticeDetailResult map "data"
     * to a list or an object, so the core's string would break them (null data leaves the key out).
     */
    static JsonObject expired(JsonElement data) {
        JsonObject o = Json.error(-1, "token失效");
        o.remove("data");
        if (data != null) o.add("data", data);
        return o;
    }

    /** The news channels. */
    static Object groups(Req r) {
        r.user();
        JsonArray out = new JsonArray();
        for (JsonObject g : all(r, "newsGroups")) {
            JsonObject o = new JsonObject();
            o.add("id", g.get("id"));
            o.addProperty("parentId", g.has("parentId") ? g.get("parentId").getAsInt() : 0);
            o.add("name", g.get("name"));
            out.add(o);
        }
        return Json.ok(out);
    }

    /**
     * Notices of a notice category (all notices when categoryId is absent, unpaged unless paging is sent), or the
     * items of a news channel. Items carry the union of both beans' fields; the envelope suits both.
     */
    static Object list(Req r) {
        if (!tokenOk(r)) return expired(new JsonArray());
        String cat = r.param("categoryId");
        int catId = r.intParam("categoryId", -1);
        JsonArray items = new JsonArray();
        if (cat == null || byId(all(r, "newsNoticeCategories"), catId) != null) {
            List<JsonObject> notices = new ArrayList<>();
            for (JsonObject n : all(r, "newsNotices")) if (cat == null || n.get("categoryId").getAsInt() == catId) notices.add(n);
            notices.sort((a, b) -> str(b, "publishDate").compareTo(str(a, "publishDate")));
            for (JsonObject n : notices) {
                JsonObject o = new JsonObject();
                o.add("id", n.get("id"));
                o.add("title", n.get("title"));
                o.add("publishDate", n.get("publishDate"));
                o.addProperty("createTime", millis(str(n, "publishDate")));
                items.add(o);
            }
        } else if (byId(all(r, "newsGroups"), catId) != null) {
            List<JsonObject> news = new ArrayList<>();
            for (JsonObject n : all(r, "newsItems")) if (n.get("groupId").getAsInt() == catId) news.add(n);
            news.sort((a, b) -> str(b, "createTime").compareTo(str(a, "createTime")));
            for (JsonObject n : news) {
                JsonObject o = new JsonObject();
                o.add("id", n.get("id"));
                o.add("title", n.get("title"));
                o.add("about", n.get("about"));
                if (str(n, "banner") != null) o.addProperty("bannerPhotoUrl", r.fileUrl(str(n, "banner")));
                o.addProperty("htmlUrl", r.fileUrl(str(n, "page")));
                if (str(n, "image") != null) o.addProperty("htmlImageUrl", r.fileUrl(str(n, "image")));
                o.addProperty("createTime", millis(str(n, "createTime")));
                o.addProperty("publishDate", str(n, "createTime"));
                o.addProperty("replyCont", n.has("replyCont") ? n.get("replyCont").getAsInt() : 0);
                items.add(o);
            }
        }
        JsonObject reply;
        if (r.param("currentPage") == null && r.param("pageSize") == null) {
            reply = Json.ok(items);
            reply.addProperty("dataCount", items.size());
            reply.addProperty("pageCount", items.size());
        } else {
            reply = Json.page(items, r);
        }
        reply.add("count", reply.get("dataCount"));
        return reply;
    }

    /** One notice with its HTML body and attachments. */
    static Object detail(Req r) {
        if (!tokenOk(r)) return expired(null);
        JsonObject n = byId(all(r, "newsNotices"), r.intParam("newsId", -1));
        if (n == null) {
            JsonObject o = Json.error(1, "通知不存在");
            o.remove("data");
            return o;
        }
        JsonObject d = new JsonObject();
        d.add("id", n.get("id"));
        d.add("title", n.get("title"));
        d.add("publishDate", n.get("publishDate"));
        JsonObject cat = byId(all(r, "newsNoticeCategories"), n.get("categoryId").getAsInt());
        d.addProperty("categoryName", cat == null ? "通知" : str(cat, "name"));
        Matcher m = FILE_REF.matcher(str(n, "content") == null ? "" : str(n, "content"));
        StringBuffer html = new StringBuffer();
        while (m.find()) m.appendReplacement(html, Matcher.quoteReplacement(r.fileUrl(m.group(1))));
        m.appendTail(html);
        d.addProperty("content", html.toString());
        JsonArray atts = new JsonArray();
        if (n.has("attachments")) for (JsonElement e : n.getAsJsonArray("attachments")) {
            JsonObject a = e.getAsJsonObject(), o = new JsonObject();
            o.add("id", a.get("id"));
            o.add("name", a.get("name"));
            o.addProperty("url", r.fileUrl(str(a, "file")));
            atts.add(o);
        }
        d.add("attachmentList", atts);
        JsonObject reply = Json.ok(d);
        reply.addProperty("dataCount", 1);
        reply.addProperty("pagerCount", 1);
        reply.addProperty("count", 1);
        return reply;
    }
}
