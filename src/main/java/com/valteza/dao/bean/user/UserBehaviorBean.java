/*
 * Holds one user action, stored through ORMLite and sent as JSON through Gson. SerializedName sets
 * the JSON keys, so behavior goes out as numIndex and content as addValue. createTime is exposed
 * to JSON but has no column, so it is not persisted.
 */
package com.valteza.dao.bean.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.valteza.comm.db.SimpleBean;

public class UserBehaviorBean extends SimpleBean {

    // 用户ID
    @Expose
    @DatabaseField
    public int userId;

    // 应用版本
    @Expose
    @SerializedName("appVersion")
    @DatabaseField
    public String versionName;

    // 行为
    @Expose
    @SerializedName("numIndex")
    @DatabaseField
    public String behavior;

    // 附加内容
    @Expose
    @SerializedName("addValue")
    @DatabaseField
    public String content;

    // 创建时间
    @Expose
    public long createTime;

    // 观看时长
    @Expose
    @SerializedName("watchTheTime")
    @DatabaseField
    public int watchTheTime;

}
