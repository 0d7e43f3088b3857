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
	 * @param userId
	 * @param token
	 * @param currentPage
	 *            页码
	 * @param pageSize
	 */
	public CourseListResult getCourseListResult(int userId, String token,
			int currentPage, int pageSize);

	/**
	 * 获取课程详情
	 * 
	 * @param userId
	 * @param token
	 * @param courseId
	 */
	public CourseDetailResult getCourseDetailResult(int userId,
			String token, int courseId);

	/**
	 * 获取课件列表
	 * 
	 * @param courseId
	 * @param token
	 * @param currentPage
	 *            页码
	 * @param pageSize
	 */
	public CoursewareListResult getCoursewareListResult(int courseId,
			String token, int currentPage, int pageSize);

	/**
	 * 播放学习课件
	 * 
	 * @param userId
	 * @param token
	 * @param coursewareId课件id
	 * @param beginTime
	 *            "yyyy-MM-dd HH:mm:ss"
	 * @param endTime
	 *            不限制
	 * @return
	 */
	public CommentResult recordCoursewarePlay(int userId, String token,
			int coursewareId, String beginTime, String endTime);

	/**
	 * 下载学习课件
	 * 
	 * @param userId
	 * @param token
	 * @param coursewareId课件id
	 * @return
	 */
	public CommentResult recordCoursewareDownload(int userId, String token,
			int coursewareId);

	/**
	 * Same currentPage/pageSize pair as the other list calls. The result type comes from the
	 * course bean package, not the resource one of the same name.
	 */
	public CommentListResult getCommentListResult(int userId, String token,
			int currentPage, int pageSize, int courseId);

	/**
	 * 评论课程
	 */
	public CommentResult submitComment(int userId, String token, int courseId, String content, int rating);

	/**
	 * Same parameters and result type as getCoursewarePlayHistory, for the downloaded coursewares.
	 */
	public DownHistoryListResult getHistoryList(int userId, String token,
			int currentPage, int pageSize);

	/**
	 * 获取课件播放历史
	 * 
	 * @param userId
	 * @param token
	 * @param currentPage
	 *            页码
	 * @param pageSize
	 */
	public DownHistoryListResult getCoursewarePlayHistory(int userId,
			String token, int currentPage, int pageSize);

	/* 学期论文系列 */

	/**
	 * 申请预答辩
	 * 
	 * @param username
	 * @param courseBatchName
	 * @param preApply
	 * @param token
	 * @return
	 */
	public ApplyPreDefenseResult applyPreDefense(String username,
			String courseBatchName, int preApply, String token);

	/**
	 * 获取论文详细信息（含考核内容信息、提交论文信息、审核信息）
	 * 
	 * @param username
	 * @param token
	 * @return
	 */
	public ThesisAllInfoResult findThesisAllInfo(String username, String token);

	/**
	 * 获取论文草稿信息
	 * 
	 * @param username
	 * @param courseBatchName
	 * @param token
	 * @return
	 */
	public ThesisDraftInfoResult findThesisDraftInfo(String username,
			String courseBatchName, String token);

	/**
	 * 提交论文草稿
	 * 
	 * @param username
	 * @param courseBatchName
	 * @param version
	 *            论文提交版本
	 * @param title
	 *            论文名称
	 * @param oriOutlineId
	 * @param outline
	 *            开题报告的文件地址
	 * @param oriDraftId
	 * @param draft
	 * @param summary
	 * @param token
	 * @return result == 0提交成功，- 1论文提交记录找不到 -2 没有提交权限 -3 论文提交次数已经用完 （可能
	 *         thesisId有误），--101没有权限访问接口(用户id有误，与登陆后的user不一致) --102 无效的请求参数。
	 */
	public CommitDraftResult commitDraft(String username, String courseBatchName,
			String version, String title, int oriOutlineId, String outline,
			int oriDraftId, String draft, String summary, String token);

	/**
	 * 提交论文现场评议记录
	 * 
	 * @param username
	 * @param courseBatchName
	 * @param content
	 *            评议内容
	 * @param draft
	 * @param parentId
	 * @param token
	 * @return result == 0提交成功，- 1论文提交记录找不到 -2 没有提交权限 -3 论文提交次数已经用完 （可能
	 *         thesisId有误），--101没有权限访问接口(用户id有误，与登陆后的user不一致) --102 无效的请求参数。
	 */
	public Result replayThesisPost(String username, String courseBatchName,
			String content, String draft, int parentId, String token);

	/**
	 * 获取论文过程性评议记录
	 * 
	 * @param username
	 * @param courseBatchName
	 * @param token
	 * @return
	 */
	public PostListResult findThesisPostInfo(String username, String courseBatchName,
			String token);

	/**
	 * 获取过程性评议
	 * 
	 * @param username
	 * @param courseBatchName
	 * @param content
	 * @param draft
	 * @param token
	 * @return result == 0添加成功，- 1论文信息记录找不到 -2 没有提交权限 -3 论文提交次数已经用完 （可能thesisId有误），
	 *         --101没有权限访问接口(用户id有误，与登陆后的user不一致) --102 无效的请求参数。
	 */
	public Result submitThesisPost(String username, String courseBatchName,
			String content, String draft, String token);

	/**
	 * 提交论文定稿
	 * 
	 * @param username
	 * @param courseBatchName
	 * @param token
	 * @return error == 0成功，- 1论文提交记录找不到 -2 没有提交权限 -3 论文提交次数已经用完 （可能thesisId有误）
	 */
	public ConfirmFinalResult confirmFinal(String username, String courseBatchName,
			String token);

	/**
	 * 申请答辩
	 * 
	 * @param username
	 * @param courseBatchName
	 * @param draft
	 * @param repetitionReport
	 * @param repetitionRate
	 * @param token
	 * @return result == 0提交成功，- 1论文提交记录找不到 -2 没有提交权限 -3 论文提交次数已经用完 （可能
	 *         thesisId有误），--101没有权限访问接口(用户id有误，与登陆后的user不一致) --102 无效的请求参数。
	 */
	public ApplyDefenseResult applyDefense(String username, String courseBatchName,
			String draft, String repetitionReport, String repetitionRate,
			String token);

	/**
	 * 取消答辩申请
	 * 
	 * @param username
	 * @param courseBatchName
	 * @param token
	 * @return result == 0提交成功，- 1论文提交记录找不到 -2 没有提交权限 -3 论文提交次数已经用完 （可能
	 *         thesisId有误），--101没有权限访问接口(用户id有误，与登陆后的user不一致) --102 无效的请求参数。
	 */
	public CancleApplyDefenseResult cancleApplyDefense(String username,
			String courseBatchName, String token);

	/**
	 * 获取是否重申申请信息
	 * 
	 * @param username
	 * @param courseBatchName
	 * @param token
	 * @return result == 0提交成功，- 1论文提交记录找不到 -2 没有提交权限 -3 论文提交次数已经用完 （可能
	 *         thesisId有误），--101没有权限访问接口(用户id有误，与登陆后的user不一致) --102 无效的请求参数。
	 */
	public DefenseApplyInfoResult getDefenseApplyInfo(String username,
			String courseBatchName, String token);

	/**
	 * 获取毕业论文答辩信息
	 * 
	 * @param username
	 * @param courseBatchName
	 * @param token
	 * @return return == 0 成功，1 有效停留时间不能超过24小时，（接口提交跨度太久），–100 CODE值不对，（没有提交CODE）
	 *         –101 没有权限访问接口（用户id有误，与登陆后的user不一致） –102 无效的请求参数
	 */
	public DefenseInfoResult getDefenseInfo(String username, String courseBatchName,
			String token);

	/**
	 * 获取是否取消成功
	 * 
	 * @param username
	 * @param courseBatchName
	 * @param token
	 * @return return == 0 成功，1 有效停留时间不能超过24小时，（接口提交跨度太久），–100 CODE值不对，（没有提交CODE）
	 *         –101 没有权限访问接口（用户id有误，与登陆后的user不一致） –102 无效的请求参数
	 */
	public DefenseCancelInfoResult getDefenseCancelInfo(String username,
			String courseBatchName, String token);

	/**
	 * 确认答辩信息
	 * 
	 * @param username
	 * @param courseBatchName
	 * @param token
	 * @return 0为确认成功，1为之前已经确认过，9为状态不正确未到该申请定稿确认阶段，其他信息为可能出错了
	 */
	public InfoConfirmResult infoConfirm(String username, String courseBatchName,
			String token);

	/**
	 * 获取学习进度
	 * 
	 * @param userId
	 * @param token
	 * @return
	 */
	public StudyProgressResult getStudyProgress(int userId, String token);

	/**
	 * 获取离线作业列表
	 * 
	 * @param courseId
	 * @param currentPage
	 *            页码
	 * @param pageSize
	 * @param userId
	 * @param token
	 * @return
	 */
	public OfflineWorkListResult getOfflineWorks(int courseId,
			int currentPage, int pageSize, int userId, String token);

	/**
	 * 获取离线作业
	 * 
	 * @param offlineWorkId
	 * @param userId
	 * @param token
	 * @return
	 */
	public OfflineWorkResult getOfflineWork(int offlineWorkId, int userId,
			String token);

	/**
	 * 提交离线作业
	 * 
	 * @param offlineWorkId
	 * @param localPaths
	 * @param userId
	 * @param token
	 * @return
	 */
	public SubmitOfflineWorkResult submitOfflineWork(int offlineWorkId, String localPaths[],
			int userId, String token);

	/**
	 * 批阅列表
	 * 
	 * @param courseId
	 * @param currentPage
	 *            分页参数，页
	 * @param pageSize
	 *            分页参数，页大小
	 * @param userId
	 * @param token
	 * @return
	 */
	public ReviewListResult getReviews(int courseId, int currentPage,
			int pageSize, int userId, String token);
}
