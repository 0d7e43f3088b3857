package com.valteza.api;

import com.valteza.api.bean.course.CourseListResult;
import com.valteza.api.bean.exam.ExamListResult;
import com.valteza.api.bean.exam.ExamRecordListResult;
import com.valteza.api.bean.exam.ExamRecordResult;
import com.valteza.api.bean.exam.ExamResult;
import com.valteza.api.bean.exam.ResultRankListResult;
import com.valteza.api.bean.exam.ReviewListResult;
import com.valteza.api.bean.exam.SubmitExamResult;

/**
 * Exam listing, taking, submitting, records and rankings, each call with the session token.
 * getExamRecord is overloaded: the paged form returns a record list, and (recordId, token) returns
 * one record's paper. In getExamDenseRank, localUserPage 1 asks for the page holding the user.
 */
public interface ExamApi {
	
	/**
	 * 获取课程列表
	 * @param currentPage 页码
	 * @param pageSize 
	 * @param userId
	 * @param token
	 * @return
	 */
	public CourseListResult getCourses(int currentPage,int pageSize, int userId, String token);
	
	/**
	 * 
	 * @param courseId
	 * @param currentPage 页码
	 * @param pageSize 
	 * @param userId
	 * @param token
	 */
	public ExamListResult getExams(int courseId, int currentPage,int pageSize, int userId, String token);
	
	/**
	 * 批阅列表
	 * @param courseId
	 * @param currentPage 分页参数，页
	 * @param pageSize 分页参数，页大小
	 * @param userId
	 * @param token
	 * @return
	 */
	public ReviewListResult getReviews(int courseId, int currentPage, int pageSize, int userId, String token);
	
	
	/**
	 * 参加考试，获取考试接口
	 * @param courseId
	 * @param practiceId
	 * @param paperId
	 * @param token
	 * @return
	 */
	public ExamResult getExam(int courseId, int practiceId, int paperId, String token);
	
	
	/**
	 * 提交试卷
	 * @param answerJson
	 * @param userId
	 * @param courseId
	 * @param practiceId
	 * @param paperId
	 * @param startTime
	 * @param duration
	 * @param token
	 * @return
	 */
	public SubmitExamResult submitExam(String answerJson, int userId, int courseId, int practiceId, int paperId, String startTime,String duration,String token);
	
	
	/**
	 * 考试记录列表
	 * @param currentPage
	 * @param pageSize
	 * @param userId
	 * @param token
	 * @return
	 */
	public ExamRecordListResult getExamRecord(int currentPage, int pageSize, int userId, String token);
	
	/**
	 * 考试记录结果，获取单个考试记录中试卷内容
	 * @param recordId 考试记录
	 * @param token
	 * @return
	 */
	public ExamRecordResult getExamRecord(int recordId, String token);
	
	
	/**
	 * 错题本列表
	 * @param currentPage 
	 * @param pageSize
	 * @param userId
	 * @param token
	 * @return
	 */
	public ExamRecordListResult getErrorTopic(int currentPage, int pageSize, int userId, String token);
	
	
	
	/**
	 * 获取作业或考试成绩排行榜
	 * @param recordId
	 * @param localUserPage 1 asks for the page holding the user instead of currentPage
	 * @param currentPage
	 * @param pageSize
	 * @param token
	 * @return
	 */
	public ResultRankListResult getExamDenseRank(int recordId, int localUserPage, int currentPage, int pageSize, String token);

	
}
