/*
 * Extends the encrypted download with a resource id, type, user id, token and a destination
 * template in which {userId} is replaced by the user id. Before each download the callable records
 * the courseware download with the course API, keeping success in param so later runs skip it. It
 * then fills in the destination from the template and hands over to the parent's call for download
 * and encryption. Numeric getters parse the stored strings and fall back to a default when a value
 * is missing or empty.
 */
package com.valteza.service.synctask.paramBean;

import com.valteza.api.bean.course.CommentResult;
import com.valteza.api.impl.AbstractCourseApi;
import com.valteza.comm.sync.SyncTask;
import com.valteza.comm.sync.imp.synctask.SimpleSyncTask;

/**
 * 下载任务定义
 */
public class ResourceDownloadParamBean extends EncryptionDownloadParamBean {
    private static String RESID = "resId";
    private static String TYPE = "type";
    private static String USERID = "userId";
    private static String TOKEN = "token";
    private static String RECORDDOWN = "recordDown";
    private static String DESTPATH2 = "destPath2";

    public ResourceDownloadParamBean() {

    }

    /**
     * The real destination is left empty and the path goes into destPath2 as a template, which
     * ensureUrl resolves at run time.
     */
    public ResourceDownloadParamBean(int resId, int type, String downUrl, String destPath, int userId, String token) {
        super(downUrl, "");
        setResId(resId);
        setType(type);
        setUserId(userId);
        setDestPath2(destPath);
        setToken(token);
    }

    public void setResId(int resId) {
        param.put(RESID, String.valueOf(resId));
    }

    public int getResId() {
        String value = param.get(RESID);
        if (value == null || "".equals(value))
            return -1;
        return Integer.valueOf(value);
    }

    public void setType(int type) {
        param.put(TYPE, String.valueOf(type));
    }

    /**
     * Missing or empty gives 1, unlike the ids, which give -1.
     */
    public int getType() {
        String value = param.get(TYPE);
        if (value == null || "".equals(value))
            return 1;
        return Integer.valueOf(value);
    }

    public void setUserId(int userId) {
        param.put(USERID, String.valueOf(userId));
    }

    public int getUserId() {
        String value = param.get(USERID);
        if (value == null || "".equals(value))
            return -1;
        return Integer.valueOf(value);
    }

    public String getToken() {
        return param.get(TOKEN);
    }

    public void setToken(String token) {
        param.put(TOKEN, token);
    }

    public void setDestPath2(String downloadHome) {
        param.put(DESTPATH2, downloadHome);
    }

    public String getDestPath2() {
        return param.get(DESTPATH2);
    }

    /**
     * Kept in param so the flag stays with the task's parameters across runs of call.
     */
    private void setRecordDown(boolean b) {
        param.put(RECORDDOWN, String.valueOf(b));
    }

    private boolean getRecordDown() {
        String value = param.get(RECORDDOWN);
        if (value == null || "".equals(value))
            return false;
        return Boolean.parseBoolean(value);
    }

    @Override
    public SyncTask<?> getSyncTask() {
        return new SimpleSyncTask<>(new MySimpleCallable());
    }


    class MySimpleCallable extends EncryptionDownloadParamBean.MySimpleCallable {
        /**
         * Throws IllegalArgumentException when no URL is set. The destination is built only if
         * still empty, so an explicitly set path wins; e.g. template /data/{userId}/a.valteza2
         * with user 42 gives /data/42/a.valteza2, which the parent then encrypts with
         * EncryptionTool2.
         */
        private void ensureUrl() {
            String url = getURL();
            if (url == null || "".equals(url)) {
                throw new IllegalArgumentException("下载地址有问题");
            }
            if (getDestPath() == null || "".equals(getDestPath())) {
                setDestPath(getDestPath2().replaceAll("\\{userId\\}", getUserId() + ""));
            }
            stateChange(SyncTask.State.START, 0, ResourceDownloadParamBean.this.toString());
        }


        @Override
        public Boolean call() throws Exception {
            // A null or nonzero result leaves the flag false, so the next run tries recording
            // again; the download proceeds either way.
            if (!getRecordDown()) {
                CommentResult res = AbstractCourseApi.getInstance().recordCoursewareDownload(getUserId(), getToken(), getResId());
                if (res != null && res.resultCode == 0) {
                    setRecordDown(true);
                    //记录成功后发改变顶层的提示
                    stateChange(SyncTask.State.START, 0, ResourceDownloadParamBean.this.toString());
                }
            }
            ensureUrl();

            return super.call();
        }
    }

}
