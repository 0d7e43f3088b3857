// Part of the stand-in for the school's server (used only for local runs and tests).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Login (auth.do) and the app-version file. */
public class AuthRoutes {
    public static void register(StubServer s) {
        s.route("/xmu/mobile/auth.do", AuthRoutes::login);
        s.route("/xmuadmin/uploadVersion.ver", AuthRoutes::versions);
    }

    /** The seed user with that "username", or null. */
    public static JsonObject findUser(StubServer s, String username) {
        if (username == null || !s.seed().has("users")) return null;
        for (JsonElement e : s.seed().getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (u.has("username") && username.equals(u.get("username").getAsString())) return u;
        }
        return null;
    }

    /** UserLoginResult: top-level token, data {userId, username, realName, photo}. */
    static Object login(Req r) {
        String name = r.param("username"), password = r.param("password");
        if (name == null || name.isEmpty() || password == null || password.isEmpty()) return Json.error(1, "用户名和密码不能为空");
        JsonObject u = findUser(r.server(), name.trim());
        if (u == null || !u.has("password") || !password.equals(u.get("password").getAsString())) return Json.error(1, "用户名或密码错误");
        JsonObject data = new JsonObject();
        data.add("userId", u.get("userId"));
        data.addProperty("username", u.get("username").getAsString());
        if (u.has("realName")) data.add("realName", u.get("realName"));
        if (u.has("photo")) data.addProperty("photo", r.fileUrl(u.get("photo").getAsString()));
        JsonObject reply = Json.ok(data);
        reply.addProperty("token", r.server().issueToken(u));
        return reply;
    }

    /** AppVersionResult from seed "versions": [{type, code, name, remark, file}]; downloadPath is computed. */
    static Object versions(Req r) {
        JsonArray result = new JsonArray();
        JsonArray seeded = r.server().seed().has("versions") ? r.server().seed().getAsJsonArray("versions") : new JsonArray();
        for (JsonElement e : seeded) {
            JsonObject v = e.getAsJsonObject();
            JsonObject d = new JsonObject();
            d.addProperty("type", v.get("type").getAsString());
            d.addProperty("verionCode", v.get("code").getAsString());
            d.addProperty("verionName", v.get("name").getAsString());
            d.addProperty("remark", v.has("remark") ? v.get("remark").getAsString() : "");
            d.addProperty("downloadPath", r.fileUrl(v.get("file").getAsString()));
            result.add(d);
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        // a seeded "versionsResultCode" stands for a broken version file (the app shows "版本升级配置文件错误")
        o.addProperty("resultCode", r.server().seed().has("versionsResultCode") ? r.server().seed().get("versionsResultCode").getAsInt() : 0);
        o.add("result", result);
        return o;
    }
}
