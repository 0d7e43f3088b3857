/*
 * Parses the payload into a teaching plan grouped by term; each term lists its courses with name,
 * code, id and credit. The list is rebuilt on every call.
 */
package com.valteza.api.bean.user;

import com.google.gson.reflect.TypeToken;
import com.valteza.api.bean.ResultBean;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

public class TeachPlanResult extends ResultBean<List<TeachPlanResult.TeachPlan>> {

	@Override
	public List<TeachPlan> parseData() {
		Type listType = new TypeToken<LinkedList<TeachPlan>>() {
		}.getType();
		return getGson().fromJson(data, listType);
	}

	public class TeachPlan {
		public int term;

		public List<TeachingPlanInfos> teachingPlanInfos;

		public class TeachingPlanInfos {
			public String courseName;
			/**
			 * credit is an int here, while the elective detail keeps credit as text, so a
			 * fractional credit such as 2.5 fails this parse.
			 */
			public int credit;
			public String courseCode;
			public int courseId;
		}

	}
}
