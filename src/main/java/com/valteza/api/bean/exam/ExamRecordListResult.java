/*
 * Turns a reply payload into courses, each holding its own list of exam records. parseData builds
 * them lazily and caches them in courses.
 */
package com.valteza.api.bean.exam;

import com.google.gson.reflect.TypeToken;
import com.valteza.api.bean.ResultBean;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

public class ExamRecordListResult extends ResultBean<List<ExamRecordListResult.Course>> {

	private static final long serialVersionUID = 1L;
	private List<Course> courses;

	@Override
	public List<Course> parseData() {
		// Cached after the first non-null parse; a null result is parsed again on each call.
		if(courses == null) {
			Type listType = new TypeToken<LinkedList<Course>>(){}.getType();
			courses = getGson().fromJson(data, listType);
		}
		return courses;
	}
	
	public static class ExamRecord {
		
		public int recordId;
		
		public int paperId;

		public int appScopeId;

		public String appScopeName;

		public String submitDate;

		public int finishCount;

		public int wrongCount;

		public int questionCount;

	}
	
	public static class Course {
		
		public int userId;
		
		public int courseId;
		
		public String courseName;

		public int recordCount;

		public String courseBatchName;

		/**
		 * Filled by the same fromJson call that builds the course, from a JSON array under
		 * "records"; a missing key leaves this null rather than empty.
		 */
		public List<ExamRecord> records;

	}
}
