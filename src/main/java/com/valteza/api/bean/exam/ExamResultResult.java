/*
 * Exam summary: a name, total points and, per Item, the counts of right and wrong answers for one
 * topic type.
 */
package com.valteza.api.bean.exam;

import com.valteza.api.bean.Result;

import java.util.List;

/**
 * 本地统计的答题结果
 */
public class ExamResultResult extends Result {
	private static final long serialVersionUID = 1L;

	public String name;
	public int totalPoints;
	public List<Item> data;

	public static class Item {
		public int topicType;
		public int rightNum;
		public int wrongNum;
	}
}
