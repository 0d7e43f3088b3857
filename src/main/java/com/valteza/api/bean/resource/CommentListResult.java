/*
 * Gson target for a list of comments, each with a score, a time, its text and the commenting user.
 * The rest of the reply is handled by ListResult.
 */
package com.valteza.api.bean.resource;

import com.valteza.api.bean.ListResult;

import java.util.List;

public class CommentListResult extends ListResult {

	public List<Data> data;

	public static class Data {
		public int id;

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
