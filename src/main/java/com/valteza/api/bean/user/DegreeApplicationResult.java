/*
 * Holds a degree application check: batch and diploma identifiers as plain fields, and a payload
 * parsed into requirement rows with item, requirement, current value and pass, all as text.
 */
package com.valteza.api.bean.user;

import com.google.gson.reflect.TypeToken;
import com.valteza.api.bean.ResultBean;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

public class DegreeApplicationResult extends ResultBean<List<DegreeApplicationResult.DegreeApplication>> {
	private static final long serialVersionUID = 1L;

	public int degreeBatchId;

	public int diplomaId;

	public String diploma;

	public class DegreeApplication {
		public String item;
		public String requirement;
		public String current;
		public String pass;
	}

	@Override
	public List<DegreeApplication> parseData() {
		// Not cached: each call parses afresh and returns a new list.
		Type listType = new TypeToken<LinkedList<DegreeApplication>>() {
		}.getType();
		return getGson().fromJson(data, listType);
	}

}
