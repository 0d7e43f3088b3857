/*
 * Plain Gson target for a list of notices, each with title, id and publish date, plus counters and
 * a result code.
 */
package com.valteza.api.bean.news;

import java.util.List;

public class NoticeListResult {
	public List<Data> data;

	public int dataCount;

	public int pageCount;
	public int resultCode;
	public int count;

	public static class Data {
		public String publishDate;
		public String title;
		public int id;
	}
}
