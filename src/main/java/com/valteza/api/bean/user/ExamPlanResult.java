/*
 * Parses the payload into exam plan entries, each giving one exam's course, date, session, room,
 * seat and method. The list is cached once a parse returns non-null.
 */
package com.valteza.api.bean.user;

import com.google.gson.reflect.TypeToken;
import com.valteza.api.bean.ResultBean;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

public class ExamPlanResult extends ResultBean<List<ExamPlanResult.ExamPlan>> {

	private List<ExamPlan> result;

	@Override
	public List<ExamPlan> parseData() {
		// A null parse is not kept, so the next call tries again.
		if (result == null) {
			Type listType = new TypeToken<LinkedList<ExamPlan>>() {
			}.getType();
			result = getGson().fromJson(data, listType);
		}
		return result;
	}

	public class ExamPlan {
		public String published;
		public int courseId;
		public String examDate;
		public int examSessionId;
		public String courseName;
		public String examRoomName;
		/**
		 * seatNo is a string, so a seat label keeps any leading zeros or letters.
		 */
		public String seatNo;
		public int examRoomId;
		public int examDateId;
		public int examMethodId;
		public int examBatchId;
		public String examRoomAddress;
		public String examMethodName;
	}
}
