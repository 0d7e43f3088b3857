/*
 * Holds a learning-progress check: diploma number and graduation batch as plain fields, and a
 * payload that parseData turns, on each call, into rows with item, requirement, current value and
 * pass.
 */
package com.valteza.api.bean.user;

import com.google.gson.reflect.TypeToken;
import com.valteza.api.bean.ResultBean;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

public class LearnProcessResult extends ResultBean<List<LearnProcessResult.LearnProcess>> {
	private static final long serialVersionUID = 1L;

	public String diplomaNo;

	public int graduationBatch;

	public class GraduationBatch {
		public int id;
	}

	public class LearnProcess
	{
		public String item;
		public String requirement;
		public String current;
		/**
		 * A boolean here, where the degree rows keep pass as text. Gson reads a JSON string
		 * through Boolean.parseBoolean, so any string other than "true" in any case becomes false.
		 */
		public boolean pass;
	}

	@Override
	public List<LearnProcess> parseData() {
		Type listType = new TypeToken<LinkedList<LearnProcess>>() {
		}.getType();
		return getGson().fromJson(data, listType);
	}
}
