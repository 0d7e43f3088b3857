/*
 * Response whose data array becomes a LinkedList of DownHistory entries, each a course with counts
 * and its list of downloaded items giving image URL, duration, play duration, download date and
 * url.
 */
package com.valteza.api.bean.course;

import com.google.gson.reflect.TypeToken;
import com.valteza.api.bean.ResultBean;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

public class DownHistoryListResult extends ResultBean<List<DownHistoryListResult.DownHistory>> {
	private static final long serialVersionUID = 1L;

	@Override
	public List<DownHistory> parseData() {
		Type listType = new TypeToken<LinkedList<DownHistory>>() {}.getType();
		return getGson().fromJson(data, listType);
	}


	public static class DownHistory {

		public int id;
		public String name;
		public String summary;
		public int coursewareCount;
		public int onlineCount;

		/**
		 * Gson uses this declared generic type to read the nested array into CoursewareVos
		 * objects.
		 */
		public List<CoursewareVos> coursewareVos;

		public class CoursewareVos {

			public int id;
			public String imgUrl;
			public int duration;
			public String memo;
			public String name;
			public String downloadDate;
			public int playDuration;
			public String url;
		}
	}

}
