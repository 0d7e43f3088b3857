/*
 * Parses the reply payload into review materials, each a file reference with id, name, path, kind
 * and course batch. The list is cached after the first non-null parse, so a null result is parsed
 * again on the next call.
 */
package com.valteza.api.bean.exam;

import com.google.gson.reflect.TypeToken;
import com.valteza.api.bean.ResultBean;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

public class ReviewListResult extends ResultBean<List<ReviewListResult.Review>> {

	private static final long serialVersionUID = 1L;
	private List<Review> reviews;

	@Override
	public List<Review> parseData() {
		if(reviews == null) {
			Type listType = new TypeToken<LinkedList<Review>>(){}.getType();
			reviews = getGson().fromJson(data, listType);
		}
		return reviews;
	}
	
	public static class Review {
		public int id;
		public int fileId;
		public String fileName;
		public String filePath;
		public String kind;
		public String name;
		public String courseBatchName;
	}
}
