/*
 * Holds one exam paper as Gson fills it from JSON: paper-level totals and identifiers, the list of
 * questions, each question's answer options, and each question's kind as an enum. Where
 * @SerializedName is present the Java field name and the JSON key differ, so a change of server
 * key means changing the annotation value, not the field.
 */
package com.valteza.api.bean.exam;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ExamItemBean implements Serializable {
	private static final long serialVersionUID = 1L;

	@SerializedName("questions")
	public List<Topic> data;

	@SerializedName("totalScore")
	public int totalPoints;

	@SerializedName("totalTime")
	public int answerTime;

	/**
	 * 课程ID
	 */
	public int courseId;

	/**
	 * 是否收藏该考试 false
	 */
	public boolean collect = false;

	/**
	 * 0普通试题 1其他试题
	 */
	@SerializedName("paperId")
	public int examinationPaperNum;

	/**
	 * Filled from "practiceId" or, failing that, "testId"; if one JSON object carries both keys,
	 * Gson keeps the value it reads last, so key order decides which wins.
	 */
	@SerializedName(value="practiceId",alternate="testId")
	public int examinationPaperId;

	@SerializedName(value="practiceName",alternate="testName")
	public String name;

	public int id;

	/**
	 * 及格线
	 */
	public int passMark;

	public static class Topic implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * 题Id
		 */
		public int id;

		/**
		 * 题号
		 */
		public int qid;
	
		/**
		 * 课程计划编号
		 */
		public int eduCurriculaId;

		/**
		 * 标准答案
		 */
		public String rightAnswers;

		/**
		 * 试题内容
		 */
		public String content;

		/*
		 * 难易度 1:容易（easy）2:中等（normal）3:困难（hard）
		 */
		public int topicDifficulty;

		/**
		 * 分值
		 */
		public int score;
	
		/**
		 * 题目类型
		 */
		@SerializedName("type")
		public TotalPoints topicType;
	
		public static class Answer implements Serializable{
			private static final long serialVersionUID = 1L;

			@SerializedName("content")
			public String answerContent;
	
			@SerializedName("index")
			public String answerCode;

			public int id;
	
			public int valid;
		}

		@SerializedName("answers")
		public List<Answer> answerList;
	}

	/**
	 * 试题类型
	 */
	public enum TotalPoints {
		/**
		 * 单选题
		 */
		SINGLE(1),
		/**
		 * 多选题
		 */
		MULT(2),
		/**
		 * 判断题
		 */
		JUDGE(3);

		/**
		 * Numeric code per question kind. Gson maps the JSON "type" value by constant name
		 * (SINGLE, MULT, JUDGE), not by this number, so the number is reached only through
		 * getValue().
		 */
		private int value;

		private TotalPoints(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}
}
