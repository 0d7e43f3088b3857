/*
 * Response whose data array becomes a LinkedList of StudyProgress rows, each pairing a user id and
 * course name with four counts.
 */
package com.valteza.api.bean.course;

import com.google.gson.reflect.TypeToken;
import com.valteza.api.bean.ResultBean;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

public class StudyProgressResult extends ResultBean<List<StudyProgressResult.StudyProgress>> {

    private static final long serialVersionUID = 1L;

    @Override
    public List<StudyProgress> parseData() {
        Type listType = new TypeToken<LinkedList<StudyProgress>>() {
        }.getType();
        return getGson().fromJson(data, listType);
    }

    public static class StudyProgress implements Serializable{

        public int userId;

        public String courseName;

        /**
         * Boxed Integer, so an absent key stays null rather than 0, unlike userId.
         */
        public Integer coursewareCount;

        public Integer onlineTest;
        
        public Integer onlineWork;
        
        public Integer offlineWork;
    }
}
