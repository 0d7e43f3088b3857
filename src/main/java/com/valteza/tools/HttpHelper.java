/*
 * Wraps the no-cache GET and POST calls of the parent helper with a token-expiry check. When a
 * response is a ResultBean with resultCode -1, it logs the user out, runs a background login
 * through AbstractUserService, and, if that login succeeds, writes the new token into the caller's
 * variable map and repeats the request once. If the login fails, the registered TokenInvalidTip
 * listener is told with TOKEN_INVALID_JUMP. The cached getForObject and postForObject pass
 * straight through without this check.
 */
package com.valteza.tools;

import android.content.Context;

import com.valteza.api.bean.ResultBean;
import com.valteza.api.bean.user.UserLoginResult;
import com.valteza.comm.cache.imp.SimpleDiscCache;
import com.valteza.comm.net.imp.ReplaceIPHttpHelper;
import com.valteza.service.impl.AbstractUserService;

import java.util.Map;

/**
 * @describe 获取数据的时候判断下token是否过期，如果token过期增加登录功能，然后再次获取对应的数据。
 */
public class HttpHelper extends ReplaceIPHttpHelper {
    public static final int TOKEN_INVALID_TIP = 11_1000;
    /**
     * Code passed to the listener when the token has expired and the automatic login did not
     * succeed.
     */
    public static final int TOKEN_INVALID_JUMP = 11_1100;
    public static final String TOKEN = "token";
    private Context mContext;

    /**
     * Optional listener. A retry after a successful re-login happens only when this is set; when
     * it is null the caller gets the original -1 response back.
     */
    public TokenInvalidTip tokenInvalidTip;

    public HttpHelper(SimpleDiscCache<String> cache, Context context) {
        super(cache, context);
        mContext = context;
    }

    public <T> T getForObjectNoCache(String url, Class<T> responseType, Map<String, ?> urlVariables) {
        T object = super.getForObjectNoCache(url, responseType, urlVariables);
        // A resultCode of -1 is taken to mean an expired token; UserLoginResult responses and null
        // results are returned unchanged.
        if (!(object instanceof UserLoginResult) && object != null && object instanceof ResultBean && ((ResultBean) object).resultCode == -1) {

            AbstractUserService service = AbstractUserService.newInstance(mContext);

            service.logout();//退出登录

            UserLoginResult result = service.backstageLogin();//自动登录

            if (null != result && result.resultCode == 0) {
                if (null != tokenInvalidTip && urlVariables.containsKey(TOKEN)) {
                    // The caller's own map is written in place, so it must accept Object values
                    // and be mutable, and after the call it holds the new token.
                    Map<String, Object> map = (Map<String, Object>) urlVariables;
                    map.put(TOKEN, result.token);
                    // Only one retry is made; whatever it returns is passed back, even another -1.
                    object = super.getForObjectNoCache(url, responseType, map);
                }
            } else {
                // Reached when the login returned null or a non-zero resultCode.
                if (null != tokenInvalidTip) {
                    tokenInvalidTip.tokenInvalidTip(TOKEN_INVALID_JUMP);//token过期并且自动登录失败
                }
            }
        }
        return object;
    }

    /**
     * Same expiry handling as the GET variant, with the request body resent unchanged on the
     * retry.
     */
    public <T> T postForObjectNoCache(String url, Object request, Class<T> responseType, Map<String, ?> uriVariables) {
        T object = super.postForObjectNoCache(url, request, responseType, uriVariables);

        if (!(object instanceof UserLoginResult) && object != null && object instanceof ResultBean && ((ResultBean) object).resultCode == -1) {
            AbstractUserService service = AbstractUserService.newInstance(mContext);

            service.logout();//退出登录

            UserLoginResult result = service.backstageLogin();//自动登录
            if (null != result && result.resultCode == 0) {
                if (null != tokenInvalidTip && uriVariables.containsKey(TOKEN)) {
                    Map<String, Object> map = (Map<String, Object>) uriVariables;
                    map.put(TOKEN, result.token);
                    object = super.postForObjectNoCache(url, request, responseType, map);
                }
            } else {
                if (null != tokenInvalidTip) {
                    tokenInvalidTip.tokenInvalidTip(TOKEN_INVALID_JUMP);//token过期并且自动登录失败
                }
            }
        }

        return object;
    }

    /**
     * Delegates directly; no token check or retry is applied to cached requests.
     */
    public <T> T getForObject(String url, Class<T> responseType, Map<String, ?> urlVariables) {


        return super.getForObject(url, responseType, urlVariables);
    }

    public <T> T postForObject(String url, Object request, Class<T> responseType, Map<String, ?> uriVariables) {

        return super.postForObject(url, request, responseType, uriVariables);
    }

    public interface TokenInvalidTip {

        /**
         * 提示token过期了
         */
        void tokenInvalidTip(int tip);

    }

    public TokenInvalidTip getTokenInvalidTip() {
        return tokenInvalidTip;
    }

    public void setTokenInvalidTip(TokenInvalidTip tokenInvalidTip) {
        this.tokenInvalidTip = tokenInvalidTip;
    }
}
