/*
 * Parses the reply payload into a cached flat list of entries with id, parentId and name; any
 * hierarchy exists only in the parentId values.
 */
package com.valteza.api.bean.news;

import com.google.gson.reflect.TypeToken;
import com.valteza.api.bean.ResultBean;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

public class TitleBarResult extends ResultBean<List<TitleBarResult.Data>> {

	private static final long serialVersionUID = 1L;
	List<Data> datas;

	@Override
	public List<Data> parseData() {
		// A null parse result is not cached, so the next call tries again.
		if (datas == null) {
			Type listType = new TypeToken<LinkedList<Data>>() {
			}.getType();
			datas = getGson().fromJson(data, listType);
		}
		return datas;
	}

	public static class Data {
		public int id;
		public int parentId;
		public String name;
	}
}
