/*
 * Reply listing the messages on a paper. Each Data entry carries a post with its author, role,
 * time, content and attached Draft, plus the matching reply fields. Data and Draft implement
 * Serializable because Result does and they are reachable through the data list; without it,
 * serializing a reply would fail. Draft exposes its fields only through getters.
 */
package com.valteza.api.bean.course;

import com.valteza.api.bean.Result;

import java.io.Serializable;
import java.util.List;

/**
 * 论文留言列表
 */
public class PostListResult extends Result {
	private static final long serialVersionUID = 1L;

	public List<Data> data;

	public static class Data implements Serializable {
		private static final long serialVersionUID = 1L;
		public int id;
		public String posterName;
		public String postRoleName;
		public String posted;
		public String content;
		public Draft draft;
		public int replayId;
		public String replayName;
		public String replayRoleName;
		public String replayed;
		public String replayContent;
		public Draft replayDraft;
		public int replayFlag;
	}

	public static class Draft implements Serializable {
		private static final long serialVersionUID = 1L;
		private int id;
		private String path;
		private String title;

		public int getId() {
			return id;
		}

		public String getPath() {
			return path;
		}

		public String getTitle() {
			return title;
		}
	}
}
