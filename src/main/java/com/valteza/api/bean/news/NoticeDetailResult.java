/*
 * Plain Gson target for one notice's detail: the notice under data with its attachments, plus the
 * reply's counters and result code, with no parseData step.
 */
package com.valteza.api.bean.news;

import java.util.List;

public class NoticeDetailResult {
	
	public Data data;

	public int dataCount;
	public int pagerCount;
	public int resultCode;
	public int count;

	public static class Data {
		public List<AttachmentList> attachmentList;

		public String publishDate;
		public String title;
		public String categoryName;
		public int id;
		public String content;
	}

	public static class AttachmentList {
		public String name;
		public int id;
		public String url;
	}

}
