/*
 * Response whose data array becomes a LinkedList of Courseware items with id, name, url and an
 * integer duration; keys are matched to field names.
 */
package com.valteza.api.bean.course;

import com.google.gson.reflect.TypeToken;
import com.valteza.api.bean.ResultBean;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

public class CoursewareListResult extends ResultBean<List<CoursewareListResult.Courseware>> {

	
	@Override
	public List<Courseware> parseData() {
		Type listType = new TypeToken<LinkedList<Courseware>>() {}.getType();
		return getGson().fromJson(data, listType);
	}

	public static class Courseware {
		public int id;
		public String name;
		public String url;
		public int duration;

	}
}
