/*
 * Wraps a server reply whose payload is a list of exams and turns it into Exam objects on demand
 * through parseData.
 */
package com.valteza.api.bean.exam;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.valteza.api.bean.ResultBean;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

public class ExamListResult extends ResultBean<List<ExamListResult.Exam>> {

	private static final long serialVersionUID = 1L;
	private List<Exam> exams;

	@Override
	public List<Exam> parseData() {
		// Parses once and caches the list. If Gson yields null, for example when data is null,
		// this check stays true and each later call parses again.
		if(exams == null) {
			// The anonymous TypeToken subclass keeps the generic element type at runtime, so Gson
			// builds a LinkedList of Exam rather than a list of untyped maps.
			Type listType = new TypeToken<LinkedList<Exam>>(){}.getType();
			exams = getGson().fromJson(data, listType);
		}
		return exams;
	}
	
	public static class Exam {
		public int courseId;
		public String courseName;

		public int currentBatch;

		public int courseBatchId;
		public String courseBatchName;

		public double score;

		/**
		 * 0普通试题 1其他试题
		 */
		@SerializedName("paperId")
		public int examinationPaperNum;

		@SerializedName(value="practiceId",alternate="testId")
		public int examinationPaperId;

		@SerializedName(value="practiceName",alternate="testName")
		public String examName;
	}
}
