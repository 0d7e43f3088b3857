/*
 * Response whose data array becomes a LinkedList of OfflineWork items, each with id, name,
 * deadline string, batch name and a numeric status.
 */
package com.valteza.api.bean.course;

import com.google.gson.reflect.TypeToken;
import com.valteza.api.bean.ResultBean;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

public class OfflineWorkListResult extends ResultBean<List<OfflineWorkListResult.OfflineWork>> {

    @Override
    public List<OfflineWork> parseData() {
        Type listType = new TypeToken<LinkedList<OfflineWork>>() {}.getType();
        return getGson().fromJson(data, listType);
    }

    /**
     * Serializable so the cached list can go through Java serialization with its bean.
     */
    public static class OfflineWork implements Serializable{
        public int id;

        public String name;

        public String submitDeadline;
        
        public String courseBatchName;
        
        /**
         * An int, so a missing key reads as 0.
         */
        public int workStatus;
    }
}
