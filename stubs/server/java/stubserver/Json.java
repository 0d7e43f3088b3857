// Part of the stand-in for the school's server (used only for local runs and tests).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Builders for the app's ResultBean envelope. */
public final class Json {
    private Json() {}

    /** {"status":"success","resultCode":0,"data":data} */
    public static JsonObject ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        o.addProperty("resultCode", 0);
        o.add("data", data);
        return o;
    }

    /** {"status":"fail","resultCode":code,"data":msg} */
    public static JsonObject error(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "fail");
        o.addProperty("resultCode", code);
        o.addProperty("data", msg);
        return o;
    }

    /** One page of all: dataCount = total items, pageCount = items in this page (params currentPage from 1, pageSize default 10). */
    public static JsonObject page(JsonArray all, Req r) {
        int page = Math.max(1, r.intParam("currentPage", 1));
        int size = r.intParam("pageSize", 10);
        if (size <= 0) size = 10;
        size = Math.min(size, 10000);
        long from = (long) (page - 1) * size;
        JsonArray slice = new JsonArray();
        for (long i = from; i < Math.min(all.size(), from + size); i++) slice.add(all.get((int) i));
        JsonObject o = ok(slice);
        o.addProperty("dataCount", all.size());
        o.addProperty("pageCount", slice.size());
        return o;
    }
}
