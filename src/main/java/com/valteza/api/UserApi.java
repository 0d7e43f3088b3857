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
 * Login and modifyPassword take userId as a String. The profile, record and plan getters take an
 * int userId plus the session token. DegreeApplication and checkAppVersion carry neither.
 * geteExamPlanResult takes examType 1 for term exams and 2 for make-up exams.
 */
public interface UserApi {
	/**
	 * 用户登录
	 */
	public UserLoginResult login(String userId, String password);
	
	/**
	 * 更改用户头像
	 */
	public Result uploadFace(int id,String file);
	
	/**
	 * 修改用户密码
	 */
	public Result modifyPassword(String userId, String passOld, String passNew, String token);
	
	/**
	 * 获取用户个人信息
	 */
	public PersonalInfoResult getpPersonalInfoResult(int userId, String token);
	
	/**
	 * 获取用户成绩
	 */
	public AcademicRecordResult getAcademicRecordResult(int userId, String token);
	
	/**
	 * 获取用户毕业论文答辩信息
	 */
	public DegreeApplicationResult getDegreeApplicationResult(int userId, String token);

	/**
	 * 获取用户已修课程
	 */
	public ElectiveRecordResult geteElectiveRecordResult(int userId, String token);


	/**
	 * 获取考试安排
	 * @param examType 考试类别：1学期考试、2补考
	 */
	public ExamPlanResult geteExamPlanResult(int userId, String token, int examType, int middleChange, boolean all);


	/**
	 * 获取计划内课程
	 */
	public TeachPlanResult getTeachPlanResult(int userId, String token);

	/**
	 * 提交毕业申请
	 */
	public CommentResult DegreeApplication( int degreeType,  int type, int status, 
			String title, String titleEn, String speciality, int score, boolean header, boolean subjectClerk, String remark);

	/**
	 * 获取毕业申请信息
	 */
	public CommentResult getGraduateApplicationResult(int userId, String token, int type);

	/**
	 * 获取课程信息
	 */
	public SelectCourseDetailBean getCourseDetailBean(int courseId, String token);

	/**
	 * 获取修读计划预览
	 */
	public LearnProcessResult getLearnProcessResult(int userId, String token);

	/**
	 * 检查版本更新
	 */
	public AppVersionResult checkAppVersion(String version);

	/**
	 * 用户行为统计
	 */
	public saveUserOperateResult saveUserOperate(String clientData);

}
