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
 * Exam listing, taking, submitting, records and rankings, with user_id as a String. getCourses
 * uses type 0 for current and 1 for history, unlike the 1/2/3 type in CourseApi. getExamRecord is
 * overloaded: the paged form returns a record list, and (id, user_id) returns one record's paper.
 * In getExam, execute_time 1 returns this attempt, and 0 returns the latest unstarted or running
 * one. In getExamDenseRank, type 1 is homework and 2 is exam.
 */
public interface ExamApi {
	
	/**
	 * 获取课程列表
	 * @param type0正常课程 1历史课程
	 * @param currentPage 页码
	 * @param pageSize 
	 * @return
	 */
	public CourseListResult getCourses(int type, int currentPage,int pageSize, String user_id);
	
	/**
	 * 
	 * @param exam_flag 是否含有考试信息，1有，0无
	 * @param currentPage 页码
	 * @param pageSize 
	 * @param cource_id
	 * @param user_id
	 */
	public ExamListResult getExams(int exam_flag, int currentPage,int pageSize, int cource_id, String user_id);
	
	/**
	 * 批阅列表
	 * @param offline_flag 是否是离线作业 0不是 1是
	 * @param currentPage 分页参数，页
	 * @param pageSize 分页参数，页大小
	 * @param course_id
	 * @param user_id
	 * @return
	 */
	public ReviewListResult getReviews(int offline_flag, int currentPage, int pageSize, int course_id, String user_id);
	
	
	/**
	 * 参加考试，获取考试接口
	 * @param exam_id
	 * @param course_id
	 * @param execute_time 值为1的时候返回本次考试，值为0的时候返回最新的未考试或正在考试的考试记录
	 * @param user_id
	 * @return
	 */
	public ExamResult getExam(int exam_id, int course_id, int execute_time, String user_id);
	
	
	/**
	 * 提交试卷
	 * @param user_id
	 * @param record_id 
	 * @param exam_id
	 * @param course_id
	 * @param execute_time
	 * @param final_answer
	 * @return
	 */
	public SubmitExamResult submitExam(String user_id, int record_id, int exam_id, int course_id, int execute_time, String final_answer,String startTime,String endTime);
	
	
	/**
	 * 考试记录列表
	 * @param currentPage
	 * @param pageSize
	 * @param course_id
	 * @param user_id
	 * @return
	 */
	public ExamRecordListResult getExamRecord(int currentPage, int pageSize, int course_id, String user_id);
	
	/**
	 * 考试记录结果，获取单个考试记录中试卷内容
	 * @param id 考试记录
	 * @param user_id
	 * @return
	 */
	public ExamRecordResult getExamRecord(int id, String user_id);
	
	
	/**
	 * 错题本列表
	 * @param currentPage 
	 * @param pageSize
	 * @param course_id
	 * @param user_id
	 * @return
	 */
	public ExamRecordListResult getErrorTopic(int currentPage, int pageSize, int course_id, String user_id);
	
	
	
	/**
	 * 获取作业或考试成绩排行榜
	 * @param id
	 * @param type1作业 2考试
	 * @param currentPage
	 * @param pageSize
	 * @param user_id
	 * @return
	 */
	public ResultRankListResult getExamDenseRank(int id, int type, int currentPage, int pageSize, String user_id);

	
}
