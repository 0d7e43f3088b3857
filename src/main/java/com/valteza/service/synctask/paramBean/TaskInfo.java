/*
 * Holds the identifying data of a persisted task and builds one by parsing the JSON held in a
 * SyncTaskInfo's id with a shared Gson instance.
 */
package com.valteza.service.synctask.paramBean;

import com.google.gson.Gson;
import com.valteza.comm.sync.SyncTaskInfo;

/**
 * 需要保存数据库的任务的数据
 */
public class TaskInfo {
    public int id;//任务在数据库的主键id，或者任务的一个id
    public int userId;//用户ID
    public int taskType;//任务类型

    //任务类型
    public static int TYPE_APP = 0;
    public static int TYPE_COURSEWARE = 1;
    public static int TYPE_BOOK = 2;
    public static int TYPE_EXAM = 3;
    public static int TYPE_USERBEHAVIOR = 4;
    public static int TYPE_COURSE_TEST = 5;

    static Gson gson = new Gson();

    /**
     * The id must hold TaskInfo JSON; Gson fills id, userId and taskType from matching keys.
     */
    public static TaskInfo parse(SyncTaskInfo syncTaskInfo) {
        return gson.fromJson(syncTaskInfo.id, TaskInfo.class);
    }
}
