/*
 * Parses the payload into the detail of one course elective: course, batch, cover image, elective
 * date and type, and credit. A new object is built on every parseData call.
 */
package com.valteza.api.bean.user;

import com.valteza.api.bean.ResultBean;

public class SelectCourseDetailBean extends ResultBean<SelectCourseDetailBean.SelectCourseDetail> {
	private static final long serialVersionUID = 1L;

	@Override
	public SelectCourseDetail parseData() {
		return getGson().fromJson(data, SelectCourseDetail.class);
	}

	public class SelectCourseDetail {

		public String courseCoverUrl;
		public String courseName;
		public int courseId;
		public String electiveDate;
		public String credit;
		public String courseBatchName;
		public int electiveId;
		public String electiveType;
		public int courseBatchId;
	}
}
