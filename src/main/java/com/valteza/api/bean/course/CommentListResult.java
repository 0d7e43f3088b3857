/*
 * Response whose data array is parsed into a LinkedList of Comment, each carrying score, content,
 * star count, evaluator name and photo URL, and nested evaluator and courseware objects whose
 * fields are filled from JSON keys of the same names.
 */
package com.valteza.api.bean.course;

import com.google.gson.reflect.TypeToken;
import com.valteza.api.bean.ResultBean;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

public class CommentListResult extends ResultBean<List<CommentListResult.Comment>> {

	@Override
	public List<Comment> parseData() {
		// The anonymous TypeToken subclass keeps the element type, so Gson builds Comment objects
		// instead of generic maps.
		Type listType = new TypeToken<LinkedList<Comment>>() {}.getType();
		return getGson().fromJson(data, listType);
	}

	public static class Comment {
		public int id;
		public String enabled;
		public String score;
		public String content;
		public Evaluator evaluator;
		public Courseware courseware;
		
		public String evaluatorName;
		public String evaluated;
		public String evaluatorPhotoUrl;
		/**
		 * Stays 0 when the key is absent from a comment.
		 */
		public int star;

		public class Evaluator {
			public int id;
			public String name;
			public String password;
			public String realName;
			public String admin;
			public String locked;
			public String memo;
			public String state;
			public int onlineCount;
			public int testTimes;
			public String enabled;
			public String creator;
			public String created;
		}

		public class Courseware {
			public int id;
			public String name;
			public String memo;
			public String jobTitle;
			public String teacher;
			public String setted;
			public String golive;
			public String enabled;
			public String setter;
			public String course;
			public String version;
		}
	}
}
