/*
 * Parses the reply payload into a cached list of article items and maps the server's HTML keys
 * onto fields with different names.
 */
package com.valteza.api.bean.news;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.valteza.api.bean.ResultBean;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

public class TitleBarItemListResult extends ResultBean<List<TitleBarItemListResult.Data>> {

	private static final long serialVersionUID = 1L;
	private List<Data> datas;

	@Override
	public List<Data> parseData() {
		if(datas == null) {
			Type listType = new TypeToken<LinkedList<Data>>(){}.getType();
			datas = getGson().fromJson(data, listType);
		}
		return datas;
	}
	
	public static class Data implements Serializable {
		private static final long serialVersionUID = 1L;
		public int id;
		public String title;
		public String about;
		public String bannerPhotoUrl;
		/**
		 * The names cross over: fileUrl takes the "htmlImageUrl" key, not the page key, so match
		 * fields by their annotation rather than by their names.
		 */
		@SerializedName("htmlUrl")
		public String  htmlFileUrl;
		@SerializedName("htmlImageUrl")
		public String fileUrl;
		public long createTime;
		public int replyCont;
	}
}
