/*
 * Uploads locally stored user behaviour records in batches. Each pass reads a batch from
 * UserBehaviorDao, copies each record's createDate into createTime as milliseconds, wraps the
 * batch with the device identifier, model and Android release, and sends it as JSON through
 * AbstractUserApi. A batch is deleted locally only after the server answers with result code 0, so
 * failed batches stay for a later run. The loop ends when a query returns nothing, an upload
 * fails, or stop has been called.
 */
package com.valteza.service.synctask.paramBean;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.valteza.api.bean.user.saveUserOperateResult;
import com.valteza.api.impl.AbstractUserApi;
import com.valteza.comm.sync.SyncTask;
import com.valteza.comm.sync.imp.synctask.ParamBean;
import com.valteza.comm.sync.imp.synctask.SimpleSyncTask;
import com.valteza.dao.UserBehaviorDao;
import com.valteza.dao.bean.user.UserBehaviorBean;
import com.valteza.dao.bean.user.UserBehaviorListBean;

import java.util.List;

/**
 * 用户行为上传服务
 */
public class SubmitUserBehaviorParamBean extends ParamBean {
    private Context mContext;
    private String imei = "";

    /**
     * Without READ_PHONE_STATE the id stays empty; a null id from the telephony service is
     * replaced by a fixed default.
     */
    public SubmitUserBehaviorParamBean(Context context) {
        this.mContext = context;
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService
                (Context.TELEPHONY_SERVICE);
        if (ContextCompat.checkSelfPermission(mContext, android.Manifest
                .permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
            imei = tm.getDeviceId();
        if (imei == null)
            imei = "00000000";
    }

    @Override
    public SyncTask<?> getSyncTask() {
        return new SimpleSyncTask<>(new SimpleSyncTask.SimpleCallable<Void>() {

            // Set false by stop and checked only after a batch has been uploaded and deleted, so a
            // batch in progress finishes first.
            boolean run = true;

            @Override
            public Void call() throws Exception {
                stateChange(SyncTask.State.START, 0);
                UserBehaviorDao userBehaviorDao = new UserBehaviorDao(mContext);
                // Only fields marked with Gson's @Expose annotation are serialised.
                Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                while (true) {
                    List<UserBehaviorBean> userBehaviorBeans = userBehaviorDao.queryForDB(1, 50, true);
                    for (UserBehaviorBean bean : userBehaviorBeans) {
                        bean.createTime = bean.createDate.getTime();
                    }
                    if (userBehaviorBeans == null || userBehaviorBeans.size() <= 0) {
                        return null;
                    } else {
                        UserBehaviorListBean userBehaviorListBean = new UserBehaviorListBean();
                        userBehaviorListBean.phoneIMEI = imei;
                        userBehaviorListBean.phoneModel = Build.MODEL;
                        userBehaviorListBean.phoneType = "android" + Build.VERSION.RELEASE;
                        userBehaviorListBean.behaviorBeans = userBehaviorBeans;
                        saveUserOperateResult result = AbstractUserApi.getInstance().saveUserOperate(gson.toJson(userBehaviorListBean));
                        if (result != null && result.resultCode == 0) {
                            // Removing the uploaded records keeps the next pass from sending them
                            // again.
                            userBehaviorDao.deleteForDB(userBehaviorBeans);
                        } else {
                            // Returning on failure leaves the records in the database for a later
                            // run.
                            return null;
                        }
                    }
                    if (!run) {
                        break;
                    }
                }
                return null;
            }

            @Override
            public void stop() {
                run = false;
            }

            @Override
            public void delete() {
                stop();
            }
        });
    }
}
