// Part of the stand-in for the school's server (used only for local runs and tests).
package stubserver;

/** Thrown by Req.user()/userByName(); the core answers {"status":"fail","resultCode":-1,"data":"token失效"} with HTTP 200. */
public class TokenExpired extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public TokenExpired() { super("token失效"); }
}
