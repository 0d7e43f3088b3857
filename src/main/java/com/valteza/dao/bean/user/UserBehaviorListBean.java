/*
 * Wraps a batch of behavior records with device details into one JSON payload. Gson writes the
 * list under data, and the model and IMEI under phoneInfo and phoneHardWareId.
 */
package com.valteza.dao.bean.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 用户行为
 *
 *
 */
public class UserBehaviorListBean {

    @Expose
    @SerializedName("data")
    public List<UserBehaviorBean> behaviorBeans;

    // 手机信息
    @Expose
    @SerializedName("phoneInfo")
    public String phoneModel;

    // IMEI
    @Expose
    @SerializedName("phoneHardWareId")
    public String phoneIMEI;

    // 手机类型
    @Expose
    public String phoneType;

}
