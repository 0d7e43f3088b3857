// Part of the stand-in for the school's server (used only for local runs and tests).
package stubserver;

/** One route. The return value becomes the reply: JsonElement/POJO/Map as JSON, a java.io.File served raw, null gives 404. */
public interface Handler {
    Object handle(Req req) throws Exception;
}
