// Part of the stand-in for the school's server (used only for local runs and tests).
package stubserver;

/** A multipart file part: the client's file name and the bytes. */
public class Upload {
    public final String fileName;
    public final byte[] bytes;

    public Upload(String fileName, byte[] bytes) {
        this.fileName = fileName;
        this.bytes = bytes;
    }
}
