/*
 * Holds one page of a score ranking: paging counters alongside a payload that parseData turns into
 * ResultRank rows and caches.
 */
package com.valteza.api.bean.exam;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.valteza.api.bean.ResultBean;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

public class ResultRankListResult extends ResultBean<List<ResultRankListResult.ResultRank>> {

	private static final long serialVersionUID = 1L;

	public int totalPage;
	public int startPage;
	public int endPage;
	public int currentPage;
	
	List<ResultRank> ranks;

	@Override
	public List<ResultRank> parseData() {
		if(ranks == null) {
			// Asks Gson for the List interface, so Gson picks its default implementation, an
			// ArrayList, where the sibling results request a LinkedList.
			Type listType = new TypeToken<List<ResultRank>>(){}.getType();
			ranks = getGson().fromJson(data, listType);
		}
		return ranks;
	}
	
	public static class ResultRank implements Serializable {
		private static final long serialVersionUID = 1L;

		@SerializedName("ranking")
		public int denseRank;

		public int userId;

		@SerializedName("photo")
		public String userPic;

		@SerializedName("studentName")
		public String userName;

		/**
		 * The JSON "score" value lands here unscaled. Because the field is an int, a fractional
		 * value such as 87.5 makes Gson fail the whole parse.
		 */
		@SerializedName("score")
		public int scorePercent;

		public int examinationPaperNum;

		public int examinationPaperId;

	}
}
