/*
 * Works like the plain comment list, but each comment also names its courseware and an image URL.
 * Its User type is a separate class with the same fields, so the two User types cannot be assigned
 * to each other.
 */
package com.valteza.api.bean.resource;

import com.valteza.api.bean.ListResult;

import java.util.List;

public class CoursewareCommentResult extends ListResult {
	private static final long serialVersionUID = 1L;

	public List<Data> data;

	public static class Data {
		public int id;

		public String coursewareName;

		public String imageFileUrl;
		
		public int score;

		public long evaTime;

		public String content;

		public User appraiser;
	}

	public static class User {
		public int id;
		public String acct;
		public String name;
		public String mobile;
		public String email;
		public int sex;
		public int userType;
		public int studyTime;
		public String fileUrl;
	}
}
