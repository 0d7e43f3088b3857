/*
 * Issues the course-test calls of ExamApi through one lazily created instance held in a static
 * field. The protected constructor registers whichever subclass object is built last, and
 * getInstance builds the nested _ExamApi only when none exists yet. Each call joins a fixed path
 * to the shared host through getFullUrl, adds named variables to an HttpHelper builder, and lets
 * the builder fetch the reply and map it into the given result class. Only submitExam posts; the
 * rest use GET.
 */
package com.valteza.api.impl;

import com.valteza.api.ExamApi;
import com.valteza.api.bean.course.CourseListResult;
import com.valteza.api.bean.exam.ExamListResult;
import com.valteza.api.bean.exam.ExamRecordListResult;
import com.valteza.api.bean.exam.ExamRecordResult;
import com.valteza.api.bean.exam.ExamResult;
import com.valteza.api.bean.exam.ResultRankListResult;
import com.valteza.api.bean.exam.ReviewListResult;
import com.valteza.api.bean.exam.SubmitExamResult;
import com.valteza.comm.net.HttpHelper;

public abstract class AbstractCourseTestApi extends AbstractApi implements ExamApi {

	/**
	 * Read by getInstance and written by every constructor call, so it holds the most recently
	 * created instance.
	 */
	private static ExamApi clientApi = null;

	/**
	 * Each construction overwrites clientApi, so building any subclass object replaces what
	 * getInstance returns.
	 */
	protected AbstractCourseTestApi() {
		clientApi = this;
	}

	/**
	 * The new _ExamApi is not assigned here because its constructor has already stored itself in
	 * clientApi, which is then returned.
	 */
	public static ExamApi getInstance() {
		if (clientApi == null) {
			new _ExamApi();
		}
		return clientApi;
	}

	/**
	 * Holds the endpoint paths and variable names; each method builds one request and returns
	 * whatever the builder maps back.
	 */
	static class _ExamApi extends AbstractCourseTestApi {

		public static final String URL_SUBMITEXAM = "/xmu/mobile/student/test/submitAnswer.do";
		public static final String URL_SUBMITEXAM_DURATION = "duration";
		public static final String URL_SUBMITEXAM_STARTTIME = "startTime";
		public static final String URL_PAPERID = "paperId";
		/**
		 * The practiceId arguments below are sent under the variable name testId.
		 */
		public static final String URL_PRACTICEID = "testId";
		public static final String URL_COURSEID = "courseId";
		public static final String URL_GETEXAMDENSERANK = "/xmu/mobile/student/test/getRanking.do";
		public static final String URL_RECORDID = "recordId";
		public static final String URL_CURRENTPAGE = "currentPage";
		public static final String URL_GETEXAMDENSERANK_LOCALUSERPAGE ="localUserPage";
		public static final String URL_GETERROR = "/nec/mobile/student/person/getAnswerWrongHistory";
		public static final String URL_GETRECORD_DETAILS = "/xmu/mobile/student/test/getAnswer.do";
		public static final String URL_GETRECORD = "/nec/mobile/student/person/getAnswerHistory";
		public static final String URL_SUBMITEXAM_ANSWER = "answer";
		public static final String URL_GETCOURSES = "/xmu/mobile/student/course/getCourses.do";
		public static final String URL_USERID = "userId";
		public static final String URL_TOKEN = "token";
		public static final String URL_GETEXAM = "/xmu/mobile/student/test/getTest.do";
		public static final String URL_PAGESIZE = "pageSize";
		public static final String URL_GETEXAMS = "/xmu/mobile/student/test/getCourseTests.do";

		@Override
		public CourseListResult getCourses(int currentPage, int pageSize, int userId, String token) {
			return HttpHelper.getInstance().build(getFullUrl(URL_GETCOURSES))
					.addVariable(URL_CURRENTPAGE, currentPage)
					.addVariable(URL_PAGESIZE, pageSize)
					.addVariable(URL_USERID, userId)
					.addVariable(URL_TOKEN, token)
					.get(CourseListResult.class);
		}

		@Override
		public ExamListResult getExams(int courseId, int currentPage, int pageSize, int userId, String token) {
			return HttpHelper.getInstance().build(getFullUrl(URL_GETEXAMS))
					.addVariable(URL_COURSEID, courseId)
					.addVariable(URL_CURRENTPAGE, currentPage)
					.addVariable(URL_PAGESIZE, pageSize)
					.addVariable(URL_USERID, userId)
					.addVariable(URL_TOKEN, token)
					.get(ExamListResult.class);
		}

		@Override
		public ExamResult getExam(int courseId, int practiceId, int paperId, String token) {
			return HttpHelper.getInstance().build(getFullUrl(URL_GETEXAM))
					.addVariable(URL_COURSEID, courseId)
					.addVariable(URL_PRACTICEID, practiceId)
					.addVariable(URL_PAPERID, paperId)
					.addVariable(URL_TOKEN, token)
					.get(ExamResult.class);
		}

		/**
		 * Posts the answers under the answer variable along with ids, start time, duration, user
		 * and token; answerJson is passed through as given.
		 */
		@Override
		public SubmitExamResult submitExam(String answerJson, int userId, int courseId, int practiceId, int paperId,
										   String startTime, String duration, String token) {
			return HttpHelper.getInstance()
					.build(getFullUrl(URL_SUBMITEXAM))
					.addVariable(URL_SUBMITEXAM_ANSWER, answerJson)
					.addVariable(URL_COURSEID, courseId)
					.addVariable(URL_PRACTICEID, practiceId)
					.addVariable(URL_PAPERID, paperId)
					.addVariable(URL_SUBMITEXAM_STARTTIME, startTime)
					.addVariable(URL_SUBMITEXAM_DURATION, duration)
					.addVariable(URL_USERID, userId)
					.addVariable(URL_TOKEN, token)
					.post(SubmitExamResult.class);
		}

		/**
		 * Paged history of a user's answer records, read from a path under /nec rather than /xmu.
		 */
		@Override
		public ExamRecordListResult getExamRecord(int currentPage, int pageSize, int userId, String token) {
			return HttpHelper.getInstance().build(getFullUrl(URL_GETRECORD))
					.addVariable(URL_CURRENTPAGE, currentPage)
					.addVariable(URL_PAGESIZE, pageSize)
					.addVariable(URL_USERID, userId)
					.addVariable(URL_TOKEN, token)
					.get(ExamRecordListResult.class);
		}

		/**
		 * Loads one record's answers by recordId alone; no user id is sent, only the token.
		 */
		@Override
		public ExamRecordResult getExamRecord(int recordId, String token) {
			return HttpHelper.getInstance().build(getFullUrl(URL_GETRECORD_DETAILS))
					.addVariable(URL_RECORDID, recordId)
					.addVariable(URL_TOKEN, token)
					.get(ExamRecordResult.class);
		}

		/**
		 * Same parameters and result type as the paged record history, but reads the wrong-answer
		 * history path.
		 */
		@Override
		public ExamRecordListResult getErrorTopic(int currentPage, int pageSize, int userId, String token) {
			return HttpHelper.getInstance().build(getFullUrl(URL_GETERROR))
					.addVariable(URL_CURRENTPAGE, currentPage)
					.addVariable(URL_PAGESIZE, pageSize)
					.addVariable(URL_USERID, userId)
					.addVariable(URL_TOKEN, token)
					.get(ExamRecordListResult.class);
		}

		/**
		 * Requests one page of the ranking for a record, then derives paging fields locally.
		 */
		@Override
		public ResultRankListResult getExamDenseRank(int recordId, int localUserPage, int currentPage, int pageSize, String token) {
			HttpHelper.Builder builder = HttpHelper.getInstance().build(getFullUrl(URL_GETEXAMDENSERANK))
					.addVariable(URL_RECORDID, recordId)
					.addVariable(URL_PAGESIZE, pageSize)
					.addVariable(URL_TOKEN, token);
					// A localUserPage of exactly 1 takes the place of currentPage, so the request
					// carries localUserPage=1 and no currentPage; any other value sends
					// currentPage instead.
					if(localUserPage == 1){
						builder.addVariable(URL_GETEXAMDENSERANK_LOCALUSERPAGE, localUserPage);
					}else{
						builder.addVariable(URL_CURRENTPAGE, currentPage);
					}
					ResultRankListResult resultRankListResult = builder.get(ResultRankListResult.class);
			// Only a non-null result with resultCode 0 gets paging fields; e.g. dataCount 23 with
			// pageSize 10 gives totalPage 2 + 1 = 3, while 20 gives exactly 2; a pageSize of 0
			// throws ArithmeticException here.
			if (null != resultRankListResult && resultRankListResult.resultCode == 0)
			{
				// 总页数 = 向上取整(dataCount / pageSize)
				resultRankListResult.totalPage = resultRankListResult.dataCount / pageSize + (resultRankListResult.dataCount % pageSize > 0 ? 1 : 0);
				// startPage and endPage both take the server's currentPage, describing a one-page
				// window.
				resultRankListResult.startPage = resultRankListResult.currentPage;
				resultRankListResult.endPage = resultRankListResult.currentPage;
			}
			// A null result or one with a non-zero resultCode comes back untouched.
			return resultRankListResult;
		}

		/**
		 * The path is written inline; otherwise a plain paged GET keyed by course and user.
		 */
		@Override
		public ReviewListResult getReviews(int courseId, int currentPage, int pageSize, int userId, String token) {
			return HttpHelper.getInstance().build(getFullUrl("/xmu/mobile/student/reviewQuestion/getReviewQuestion.do"))
					.addVariable(URL_COURSEID, courseId)
					.addVariable(URL_CURRENTPAGE, currentPage)
					.addVariable(URL_PAGESIZE, pageSize)
					.addVariable(URL_USERID, userId)
					.addVariable(URL_TOKEN, token)
					.get(ReviewListResult.class);
		}
	}
}
