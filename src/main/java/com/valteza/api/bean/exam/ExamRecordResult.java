/*
 * Carries a list of answers, each a question id with the chosen answer ids. parseData yields null,
 * so callers read answer directly.
 */
package com.valteza.api.bean.exam;

import com.valteza.api.bean.ResultBean;

import java.io.Serializable;
import java.util.List;

public class ExamRecordResult extends ResultBean<String> {
	private static final long serialVersionUID = 1L;

	public List<Item> answer;
	
	@Override
	public String parseData() {
		return null;
	}

	public static class Item implements Serializable{
		private static final long serialVersionUID = 1L;

		public int questionId;
		public int[] answerIds;
	}
}
