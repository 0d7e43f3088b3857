package com.valteza.api;

import com.valteza.api.bean.Result;
import com.valteza.api.bean.app.AppVersionResult;
import com.valteza.api.bean.course.CommentResult;
import com.valteza.api.bean.user.AcademicRecordResult;
import com.valteza.api.bean.user.DegreeApplicationResult;
import com.valteza.api.bean.user.ElectiveRecordResult;
import com.valteza.api.bean.user.ExamPlanResult;
import com.valteza.api.bean.user.LearnProcessResult;
import com.valteza.api.bean.user.PersonalInfoResult;
import com.valteza.api.bean.user.SelectCourseDetailBean;
import com.valteza.api.bean.user.TeachPlanResult;
import com.valteza.api.bean.user.UserLoginResult;
import com.valteza.api.bean.user.saveUserOperateResult;

/**
 * Login and modifyPassword take the account name as a String. The profile, record and plan getters
 * take an int userId plus the session token, and so does DegreeApplication. checkAppVersion
 * carries neither. geteExamPlanResult's hasPassExamDate picks past (true) or upcoming exams.
 */
public interface UserApi {
	/**
	 * 用户登录
	 */
	public UserLoginResult login(String acct, String password);
	
	/**
	 * 更改用户头像
	 */
	public Result uploadFace(int id,String file);
	
	/**
	 * 修改用户密码
	 */
	public Result modifyPassword(String acct, String oldPassword, String newPassword, String token);
	
	/**
	 * 获取用户个人信息
	 */
	public PersonalInfoResult getpPersonalInfoResult(int userId, String token);
	
	/**
	 * 获取用户成绩
	 */
	public AcademicRecordResult getAcademicRecordResult(int userId, String token);
	
	/**
	 * 获取学位申请信息
	 */
	public DegreeApplicationResult getDegreeApplicationResult(int userId, String token);

	/**
	 * 获取用户已修课程
	 */
	public ElectiveRecordResult geteElectiveRecordResult(int userId, String token);


	/**
	 * 获取考试安排
	 */
	public ExamPlanResult geteExamPlanResult(int userId, String token, int currentPage, int pageSize, boolean hasPassExamDate);


	/**
	 * 获取计划内课程
	 */
	public TeachPlanResult getTeachPlanResult(int userId, String token);

	/**
	 * 学位申请
	 */
	public CommentResult DegreeApplication( int userId,  int degreeApplicantId, int degreeBatchId, 
			String token, String englishTestTime, String englishTestKind, int englishTestScore, boolean crime, boolean punished, String resume);

	/**
	 * 提交毕业申请
	 */
	public CommentResult getGraduateApplicationResult(int userId, String token, int batchId);

	/**
	 * 获取课程信息
	 */
	public SelectCourseDetailBean getCourseDetailBean(int electiveId, String token);

	/**
	 * 获取修读计划预览
	 */
	public LearnProcessResult getLearnProcessResult(int userId, String token);

	/**
	 * 检查版本更新
	 */
	public AppVersionResult checkAppVersion(String url);

	/**
	 * 用户行为统计
	 */
	public saveUserOperateResult saveUserOperate(String clientData);

}
