package com.valteza.api;

import com.valteza.api.bean.Result;
import com.valteza.api.bean.course.ApplyDefenseResult;
import com.valteza.api.bean.course.ApplyPreDefenseResult;
import com.valteza.api.bean.course.CancleApplyDefenseResult;
import com.valteza.api.bean.course.CommentListResult;
import com.valteza.api.bean.course.CommentResult;
import com.valteza.api.bean.course.CommitDraftResult;
import com.valteza.api.bean.course.ConfirmFinalResult;
import com.valteza.api.bean.course.CourseDetailResult;
import com.valteza.api.bean.course.CourseListResult;
import com.valteza.api.bean.course.CoursewareListResult;
import com.valteza.api.bean.course.DefenseApplyInfoResult;
import com.valteza.api.bean.course.DefenseCancelInfoResult;
import com.valteza.api.bean.course.DefenseInfoResult;
import com.valteza.api.bean.course.DownHistoryListResult;
import com.valteza.api.bean.course.InfoConfirmResult;
import com.valteza.api.bean.course.OfflineWorkListResult;
import com.valteza.api.bean.course.OfflineWorkResult;
import com.valteza.api.bean.course.PostListResult;
import com.valteza.api.bean.course.StudyProgressResult;
import com.valteza.api.bean.course.SubmitOfflineWorkResult;
import com.valteza.api.bean.course.ThesisAllInfoResult;
import com.valteza.api.bean.course.ThesisDraftInfoResult;
import com.valteza.api.bean.exam.ReviewListResult;

public interface CourseApi {
	/**
	 * 获取课程列表
	 * 
	 * @param type
	 *            1必修课程 2专业选修 3公共选修
	 * @param userId
	 * @param currentPage
	 *            页码
	 * @param pageSize
	 */
	public CourseListResult getCourseListResult(int type, String userId,
			int currentPage, int pageSize);

	/**
	 * 获取课程详情
	 * 
	 * @param courseId
	 * @param userId
	 * @param type
	 *            1必修课程 2专业选修 3公共选修
	 */
	public CourseDetailResult getCourseDetailResult(int courseId,
			String userId, int type);

	/**
	 * 获取课件列表
	 * 
	 * @param chapterId
	 *            章节id
	 * @param userId
	 * @param currentPage
	 *            页码
	 * @param pageSize
	 */
	public CoursewareListResult getCoursewareListResult(int chapterId,
			String userId, int currentPage, int pageSize);

	/**
	 * 播放学习课件
	 * 
	 * @param courseId
	 * @param userId
	 * @param coursewareId课件id
	 * @param beginTime
	 *            "yyyy-MM-dd HH:mm:ss"
	 * @param endTime
	 *            不限制
	 * @return
	 */
	public CommentResult recordCoursewarePlay(int courseId, String userId,
			int coursewareId, String beginTime, String endTime);

	/**
	 * 下载学习课件
	 * 
	 * @param courseId
	 * @param userId
	 * @param coursewareId课件id
	 * @return
	 */
	public CommentResult recordCoursewareDownload(int courseId, String userId,
			int coursewareId);

	/**
	 * Same currentPage/pageSize pair as the other list calls. The result type comes from the
	 * course bean package, not the resource one of the same name.
	 */
	public CommentListResult getCommentListResult(int courseId, String userId,
			int currentPage, int pageSize, int type);

	/**
	 * 评论课程
	 */
	public CommentResult submitComment(int userId, String token, int courseId, String content, int rating);

	/**
	 * Same parameters and result type as getCoursewarePlayHistory, keyed by chapter id.
	 */
	public DownHistoryListResult getHistoryList(int chapterId, String userId,
			int currentPage, int pageSize);

	/**
	 * 获取课件播放历史
	 * 
	 * @param chapterId
	 * @param userId
	 * @param currentPage
	 *            页码
	 * @param pageSize
	 */
	public DownHistoryListResult getCoursewarePlayHistory(int chapterId,
			String userId, int currentPage, int pageSize);

	/* 学期论文系列 */

	/**
	 * 申请预答辩
	 * 
	 * @param userId
	 * @param courseId
	 *            课程课时id
	 * @param type
	 *            1论文 2设计
	 * @param title
	 *            标题
	 * @return
	 */
	public ApplyPreDefenseResult applyPreDefense(String userId,
			String courseId, int type, String title);

	/**
	 * 获取论文详细信息（含考核内容信息、提交论文信息、审核信息）
	 * 
	 * @param courseId
	 *            课程课时id
	 * @param userId
	 * @return
	 */
	public ThesisAllInfoResult findThesisAllInfo(String courseId, String userId);

	/**
	 * 获取论文草稿信息
	 * 
	 * @param courseId
	 *            课程课时id
	 * @param thesisId
	 *            论文信息ID
	 * @param userId
	 * @return
	 */
	public ThesisDraftInfoResult findThesisDraftInfo(String courseId,
			String thesisId, String userId);

	/**
	 * 提交论文草稿
	 * 
	 * @param userId
	 * @param courseId
	 *            课程课时id
	 * @param thesisId
	 *            论文信息id
	 * @param title
	 *            论文名称
	 * @param type
	 *            1 论文 2设计
	 * @param content
	 *            论文内容
	 * @param current
	 *            论文提交版本（—1 草稿，0 初稿 ）
	 * @param outlineTitle
	 *            开题报告的名称
	 * @param outlinePath
	 *            开题报告的文件地址
	 * @return result == 0提交成功，- 1论文提交记录找不到 -2 没有提交权限 -3 论文提交次数已经用完 （可能
	 *         thesisId有误），--101没有权限访问接口(用户id有误，与登陆后的user不一致) --102 无效的请求参数。
	 */
	public CommitDraftResult commitDraft(String userId, String courseId,
			String thesisId, String title, int type, String content,
			int current, String outlineTitle, String outlinePath, String remark);

	/**
	 * 提交论文现场评议记录
	 * 
	 * @param userId
	 * @param courseId
	 *            课程课时id
	 * @param thesisId
	 *            论文信息id
	 * @param teacher
	 *            1是学生 2教师
	 * @param content
	 *            评议内容
	 * @return result == 0提交成功，- 1论文提交记录找不到 -2 没有提交权限 -3 论文提交次数已经用完 （可能
	 *         thesisId有误），--101没有权限访问接口(用户id有误，与登陆后的user不一致) --102 无效的请求参数。
	 */
	public Result replayThesisPost(String userId, String courseId,
			String thesisId, String teacher, int type, String content);

	/**
	 * 获取论文过程性评议记录
	 * 
	 * @param courseId
	 * @param thesisId
	 * @param userId
	 * @return
	 */
	public PostListResult findThesisPostInfo(String userId, String courseId,
			String thesisId);

	/**
	 * 获取过程性评议
	 * 
	 * @param userId
	 * @param courseId
	 *            课程课时id
	 * @param thesisId
	 *            论文信息id
	 * @param content
	 *            查询内容
	 * @return result == 0添加成功，- 1论文信息记录找不到 -2 没有提交权限 -3 论文提交次数已经用完 （可能thesisId有误），
	 *         --101没有权限访问接口(用户id有误，与登陆后的user不一致) --102 无效的请求参数。
	 */
	public Result submitThesisPost(String userId, String courseId,
			String thesisId, String time, String content);

	/**
	 * 提交论文定稿
	 * 
	 * @param userId
	 * @param courseId
	 *            课程课时id
	 * @param thesisId
	 *            论文信息id
	 * @return error == 0成功，- 1论文提交记录找不到 -2 没有提交权限 -3 论文提交次数已经用完 （可能thesisId有误）
	 */
	public ConfirmFinalResult confirmFinal(String userId, String courseId,
			String thesisId);

	/**
	 * 申请答辩
	 * 
	 * @param courseId
	 *            课程课时id
	 * @param thesisId
	 *            论文信息id
	 * @param applyTitle
	 *            答辩申请的论文题目
	 * @param applyPlanTime
	 *            答辩铺用计划时间
	 * @param userId
	 * @return result == 0提交成功，- 1论文提交记录找不到 -2 没有提交权限 -3 论文提交次数已经用完 （可能
	 *         thesisId有误），--101没有权限访问接口(用户id有误，与登陆后的user不一致) --102 无效的请求参数。
	 */
	public ApplyDefenseResult applyDefense(String userId, String courseId,
			String thesisId, String applyTitle, String applyPlanTime,
			String remark);

	/**
	 * 取消答辩申请
	 * 
	 * @param userId
	 * @param courseId
	 *            课程课时id
	 * @param thesisId
	 *            论文信息id
	 * @return result == 0提交成功，- 1论文提交记录找不到 -2 没有提交权限 -3 论文提交次数已经用完 （可能
	 *         thesisId有误），--101没有权限访问接口(用户id有误，与登陆后的user不一致) --102 无效的请求参数。
	 */
	public CancleApplyDefenseResult cancleApplyDefense(String userId,
			String courseId, String thesisId);

	/**
	 * 获取是否重申申请信息
	 * 
	 * @param userId
	 * @param courseId
	 *            课程课时id
	 * @param thesisId
	 *            论文信息id
	 * @return result == 0提交成功，- 1论文提交记录找不到 -2 没有提交权限 -3 论文提交次数已经用完 （可能
	 *         thesisId有误），--101没有权限访问接口(用户id有误，与登陆后的user不一致) --102 无效的请求参数。
	 */
	public DefenseApplyInfoResult getDefenseApplyInfo(String userId,
			String courseId, String thesisId);

	/**
	 * 获取毕业论文答辩信息
	 * 
	 * @param userId
	 * @param courseId
	 *            课程课时id
	 * @param thesisId
	 *            论文信息ID id
	 * @return return == 0 成功，1 有效停留时间不能超过24小时，（接口提交跨度太久），–100 CODE值不对，（没有提交CODE）
	 *         –101 没有权限访问接口（用户id有误，与登陆后的user不一致） –102 无效的请求参数
	 */
	public DefenseInfoResult getDefenseInfo(String userId, String courseId,
			String thesisId);

	/**
	 * 获取是否取消成功
	 * 
	 * @param userId
	 * @param courseId
	 *            课程课时id
	 * @param thesisId
	 *            论文信息ID id
	 * @return return == 0 成功，1 有效停留时间不能超过24小时，（接口提交跨度太久），–100 CODE值不对，（没有提交CODE）
	 *         –101 没有权限访问接口（用户id有误，与登陆后的user不一致） –102 无效的请求参数
	 */
	public DefenseCancelInfoResult getDefenseCancelInfo(String userId,
			String courseId, String thesisId);

	/**
	 * 确认答辩信息
	 * 
	 * @param courseId
	 * @param userId
	 * @param thesisId
	 * @return 0为确认成功，1为之前已经确认过，9为状态不正确未到该申请定稿确认阶段，其他信息为可能出错了
	 */
	public InfoConfirmResult infoConfirm(String userId, String courseId,
			String thesisId);

	/**
	 * 获取学习进度
	 * 
	 * @param course_id
	 * @param user_id
	 * @return
	 */
	public StudyProgressResult getStudyProgress(int course_id, String user_id);

	/**
	 * 获取离线作业列表
	 * 
	 * @param offline_flag
	 *            是否离线作业 0非离线作业，1离线作业
	 * @param currentPage
	 *            页码
	 * @param pageSize
	 * @param course_id
	 * @param user_id
	 * @return
	 */
	public OfflineWorkListResult getOfflineWorks(int offline_flag,
			int currentPage, int pageSize, int course_id, String user_id);

	/**
	 * 获取离线作业
	 * 
	 * @param id
	 * @param course_id
	 * @param user_id
	 * @return
	 */
	public OfflineWorkResult getOfflineWork(int id, int course_id,
			String user_id);

	/**
	 * 提交离线作业
	 * 
	 * @param id
	 * @param course_id
	 * @return
	 */
	public SubmitOfflineWorkResult submitOfflineWork(int id, String localPaths[],
			int course_id, String user_id);

	/**
	 * 批阅列表
	 * 
	 * @param offline_flag
	 *            是否是离线作业 0不是 1是
	 * @param currentPage
	 *            分页参数，页
	 * @param pageSize
	 *            分页参数，页大小
	 * @param course_id
	 * @param user_id
	 * @return
	 */
	public ReviewListResult getReviews(int offline_flag, int currentPage,
			int pageSize, int course_id, String user_id);
}
