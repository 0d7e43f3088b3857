/*
 * Holds the right and wrong counts per topic type, the distinct type values, and the summed score.
 */
package com.valteza.dao.bean.exam;

import android.util.SparseIntArray;

public class AnswerProfile {

	// 顺序答对数量
	public SparseIntArray rightCount = new SparseIntArray();

	// 顺序答错数量
	public SparseIntArray wrongCount = new SparseIntArray();

	// 顺序题型
	public int[] topicType;

	// 总共得分
	public int results = 0;
}
