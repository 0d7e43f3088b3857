/*
 * Response whose data array is parsed into a LinkedList of Course entries holding ids, names,
 * URLs, display flags and counts.
 */
package com.valteza.api.bean.course;

import com.google.gson.reflect.TypeToken;
import com.valteza.api.bean.ResultBean;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

public class CourseListResult extends ResultBean<List<CourseListResult.Course>> {
    private static final long serialVersionUID = 1L;

    @Override
    public List<Course> parseData() {
        // getData caches a non-null result, so repeated getData calls on one bean do not rebuild
        // this list.
        Type listType = new TypeToken<LinkedList<Course>>() {
        }.getType();
        return getGson().fromJson(data, listType);
    }

    /**
     * Serializable so a parsed list, held in ResultBean's non-transient cache field, can pass
     * through Java serialization with its bean.
     */
    public static class Course implements Serializable {
        public int id;
        public String name;
        public String summary;
        public int coursewareCount;
        public int onlineCount;
        public int studyingCount;
        public String url;
        public String coverUrl;
        public int reviewShowFlag;
        public int offlineWorkShowFlag;
        public int onlineTestCount;
        public int paperCount;
        public int reviewQuestionCount;
        public int offlineWorkCount;

    }
}
