/*
 * Parses the payload into academic records, each with a courseware list and an exam grade list.
 * The list is cached after the first non-null parse.
 */
package com.valteza.api.bean.user;

import com.google.gson.reflect.TypeToken;
import com.valteza.api.bean.ResultBean;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

public class AcademicRecordResult extends ResultBean<List<AcademicRecordResult.AcademicRecord>> {

	private static final long serialVersionUID = 1L;
	private List<AcademicRecord> result;

	@Override
	public List<AcademicRecord> parseData() {
		if(result == null) {
			Type listType = new TypeToken<LinkedList<AcademicRecord>>(){}.getType();
			result = getGson().fromJson(data, listType);
		}
		return result;
	}

	public static class AcademicRecord {

		public int id;
		public String name;
		public String summary;
		public int coursewareCount;
		public int onlineCount;
		public List<CoursewareVos> coursewareVos;

		/**
		 * Only the id is read from each courseware entry; Gson ignores any other keys in that JSON
		 * object.
		 */
		public class CoursewareVos {
			public int id;
		}

		public List<ExamGradeVos> examGradeVos;

		public static class ExamGradeVos {
			public int examGradeId;
			public int courseBatchId;
			public String courseBatchName;
			/**
			 * finalScore is text, so a JSON number such as 85 and a word both parse; numeric
			 * comparison needs a conversion by the caller.
			 */
			public String finalScore;
		}
	}
}
