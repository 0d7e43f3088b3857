/*
 * Response whose data object is mapped by the shared Gson into Data, a flat set of string fields
 * such as student number, title, major and username.
 */
package com.valteza.api.bean.course;

import com.valteza.api.bean.ResultBean;

// 毕业学习-确认定稿信息
public class ConfirmFinalResult extends ResultBean<ConfirmFinalResult.Data> {
	@Override
	public Data parseData() {
		return getGson().fromJson(data, Data.class);
	}
	public static class Data {
		public String entranceBatch;
		public String studentNo;
		public String title;
		public String summary;
		public String name;
		public String major;
		public String center;
		public String eduLevel;
		public String username;
	}
}
