/*
 * Response whose data object becomes one CourseDetail with id, name, summary and integer counts;
 * absent numeric keys leave their fields at 0.
 */
package com.valteza.api.bean.course;

import com.valteza.api.bean.ResultBean;

public class CourseDetailResult extends ResultBean<CourseDetailResult.CourseDetail> {

	@Override
	public CourseDetail parseData() {
		return getGson().fromJson(data, CourseDetail.class);
	}

	public static class CourseDetail {
		public int id;
		public String name;
		public String summary;
		public int coursewareCount;
		public int onlineCount;
		public int evaluateScore;

	}
}
