/*
 * Wraps the user-related server calls behind a lazily created singleton whose nested subclass
 * holds the endpoint paths and parameter names. Each call builds a request through the shared
 * HttpHelper instance, adds named parameters, and parses the response into the given result class.
 * Most student calls send the same userId and token parameters. Two calls also post-process the
 * parsed result: academic records are pruned of "-1" scores, and the exam plan's pageCount is
 * overwritten. Callers reach the methods only through getInstance, since the constructor is
 * protected.
 */
package com.valteza.api.impl;

import com.valteza.api.UserApi;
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
import com.valteza.comm.net.HttpHelper;

import java.util.List;

/**
 * 用户相关接口 
 */
public abstract class AbstractUserApi extends AbstractApi implements UserApi {
	
	/**
	 * Set by the constructor, not by getInstance, so constructing any subclass replaces the
	 * instance that getInstance returns.
	 */
	private static UserApi clientApi = null;
	
	/**
	 * Each new instance registers itself here, which is how the bare `new _UserApi()` in
	 * getInstance fills clientApi.
	 */
	protected AbstractUserApi(){
		clientApi = this;
	}
	
	/**
	 * Creates the default implementation only on the first call, when clientApi is still null;
	 * later calls return whichever instance was constructed last.
	 */
	public static UserApi getInstance(){
		if (clientApi == null) new _UserApi();
		return clientApi;
	}
	
	/**
	 * Default implementation, with one endpoint path and parameter-name constants per call,
	 * declared at the end of the class.
	 */
	static class _UserApi extends AbstractUserApi {
		
		@Override
		public UserLoginResult login(String acct, String password) {
			 return HttpHelper.getInstance().build(getFullUrl(URL_LOGIN))
				  .addVariable(URL_LOGIN_ACCT, acct)
				  .addVariable(URL_LOGIN_PASSWORD, password)
				  .UseCache(false).cache(false) 
				  .post(UserLoginResult.class);
		}

		@Override
		public PersonalInfoResult getpPersonalInfoResult(int useId,
				String token) {
			return  HttpHelper.getInstance().build(getFullUrl(URL_GETPERSONALINFO))
					.addVariable(URL_USERID, useId)
					.addVariable(URL_TOKEN, token)
					.get(PersonalInfoResult.class);
		}

		@Override
		public Result modifyPassword(String acct, String oldPassword,
				String newPassword,String token) {
					// The token is sent alongside the old and new password, and the request is
					// posted with the cache switches off.
					return HttpHelper.getInstance()
							.build(getFullUrl(URL_MODIFY))
							.addVariable(URL_MODIFY_ACCT, acct)
							.addVariable(URL_MODIFY_OLD_PASSWORD, oldPassword)
							.addVariable(URL_MODIFY_NEW_PASSWORD, newPassword)
							.addVariable(URL_TOKEN, token)
							.UseCache(false).cache(false)
							.post(Result.class);
			
		}

		@Override
		public saveUserOperateResult saveUserOperate(String json) {
			return null;
		}

		@Override
		public Result uploadFace(int userId, String filePath) {
			return null;
		}

		/**
		 * A null result, or a resultCode other than 0, skips the filtering and is returned as
		 * parsed.
		 */
		@Override
		public AcademicRecordResult getAcademicRecordResult(int useId,
				String token) {
			AcademicRecordResult result = HttpHelper.getInstance()
				.build(getFullUrl(URL_GETACADEMICRECORD))
				.addVariable(URL_USERID, useId)
				.addVariable(URL_TOKEN, token)
				.get(AcademicRecordResult.class);
			
			if (null != result && 0 == result.resultCode){
				List<AcademicRecordResult.AcademicRecord> academicRecords = result.getData();
				if (null != academicRecords && academicRecords.size() > 0){
					// Walks the records from last to first so removing record i never shifts the
					// indices still to be visited.
					for (int i = academicRecords.size()-1; i > -1 ; i--) {
						List<AcademicRecordResult.AcademicRecord.ExamGradeVos> vos = academicRecords.get(i).examGradeVos;
						// A record whose examGradeVos list is null is kept untouched.
						if (vos != null){
							// With zero or one grade, the whole record is dropped when it has no
							// grade or its single grade's finalScore is "-1".
							if (vos.size() < 2){
								AcademicRecordResult.AcademicRecord.ExamGradeVos vo = null;
								if (1 == vos.size())
									vo = vos.get(0);
								if ((0 == vos.size()) || (null != vo && "-1".equals(vo.finalScore))){
									result.getData().remove(academicRecords.get(i));
								}
							}else{
								// With two or more grades, only the "-1" grades are removed and
								// the record stays, even if every grade goes; for example, grades
								// 80, "-1", "-1" leave just 80.
								for (int j = vos.size()-1; j > -1 ; j--) {
									if ("-1".equals(vos.get(j).finalScore))
										result.getData().get(i).examGradeVos.remove(vos.get(j));
								}
							}
						}
					}
				}
			}
			return result;
		}

		@Override
		public LearnProcessResult getLearnProcessResult(int useId,
				String token) {
			return HttpHelper.getInstance()
			.build(getFullUrl(URL_GETLEARNPROCESS))
			.addVariable(URL_USERID, useId)
			.addVariable(URL_TOKEN, token)
			.get(LearnProcessResult.class);
		}

		@Override
		public AppVersionResult checkAppVersion(String url) {
			// A null url falls back to the absolute default address, and a given url is used as
			// is; neither goes through getFullUrl like the other calls.
			return HttpHelper.getInstance()
					.build(url == null ? URL_CHECKAPPVERSION : url)
					.get(AppVersionResult.class);
		}

		@Override
		public ElectiveRecordResult geteElectiveRecordResult(int useId,
				String token) {
			return HttpHelper.getInstance().build(getFullUrl(URL_GETELECTIVERECORD))
					.addVariable(URL_USERID, useId)
					.addVariable(URL_TOKEN, token)
					.get(ElectiveRecordResult.class);
		}

		@Override
		public SelectCourseDetailBean getCourseDetailBean(int eleciveId,
				String token) {
			return HttpHelper.getInstance()
					.build(getFullUrl(URL_GETELECTIVEDETIAIL))
					.addVariable(URL_GETELECTIVEDETIAIL_ID, eleciveId)
					.addVariable(URL_TOKEN, token)
					.get(SelectCourseDetailBean.class);
		}

		@Override
		public ExamPlanResult geteExamPlanResult(int userId, String token,
				int currentPage,int pageSize,boolean hasPassExamDate) {
			// Sends paging inputs and the hasPassExamDate flag as request parameters next to
			// userId and token.
			ExamPlanResult result= HttpHelper.getInstance().build(getFullUrl(URL_GETEXAMPLAN))
					.addVariable(URL_USERID, userId)
					.addVariable(URL_TOKEN, token)
					.addVariable(URL_CURRENTPAGE, currentPage)
					.addVariable(URL_PAGESIZE, pageSize)
					.addVariable(URL_GETEXAMPLAN_HASPASS, hasPassExamDate)
					.get(ExamPlanResult.class);
			// On resultCode 0, pageCount becomes the number of items in the returned data list, so
			// a page of 10 exams yields pageCount 10 whatever the server sent.
			if(result != null&&result.resultCode==0){
				result.pageCount=result.getData().size();
			}
			return result;
		}

		@Override
		public TeachPlanResult getTeachPlanResult(int userId, String token) {
			return  HttpHelper.getInstance()
					.build(getFullUrl(URL_GETTEACHPLAN))
					.addVariable(URL_USERID, userId)
					.addVariable(URL_TOKEN,token)
					.get(TeachPlanResult.class);
		}

		@Override
		public CommentResult getGraduateApplicationResult(int userId,
				String token, int batchid) {
			// The graduation batch id is sent with userId and token, and the cache switches are
			// turned off, though the request is a GET.
			return HttpHelper.getInstance().build(getFullUrl(URL_GETGRADUATEAPPLICATION))
					.addVariable(URL_USERID, userId)
					.addVariable(URL_TOKEN, token)
					.addVariable(URL_GETGRADUATEAPPLICATION_BATCH,batchid)
					.UseCache(false).cache(false)
					.get(CommentResult.class);
		}

		@Override
		public DegreeApplicationResult getDegreeApplicationResult(int userId,
				String token) {
			return HttpHelper.getInstance().build(getFullUrl(URL_GETDEGREEAPPLICATION))
					.addVariable(URL_USERID, userId)
					.addVariable(URL_TOKEN, token)
					.get(DegreeApplicationResult.class);
		}

		@Override
		public CommentResult DegreeApplication(int userId,
				int degreeApplicantId, int degreeBatchId, String token,
				String englishTestTime, String englishTestKind,
				int englishTestScore, boolean crime, boolean punished,
				String resume) {
			// Posts every applicant answer as a separate parameter; crime and punished go as
			// booleans and the English test score as an int.
			return HttpHelper.getInstance().build(getFullUrl(URL_DEGREEAPPLICATION))
					.addVariable(URL_USERID, userId)
					.addVariable(URL_TOKEN, token)
					.addVariable(URL_DEGREEAPPLICATION_APP_ID, degreeApplicantId)
					.addVariable(URL_DEGREEAPPLICATION_BATCH_ID, degreeBatchId)
					.addVariable(URL_DEGREEAPPLICATION_TIME, englishTestTime)
					.addVariable(URL_DEGREEAPPLICATION_KIND, englishTestKind)
					.addVariable(URL_DEGREEAPPLICATION_SCORE, englishTestScore)
					.addVariable(URL_DEGREEAPPLICATION_CRIME, crime)
					.addVariable(URL_DEGREEAPPLICATION_PUNISHED, punished)
					.addVariable(URL_DEGREEAPPLICATION_RESUME, resume)
					.UseCache(false).cache(false)
					.post(CommentResult.class);
		}
		
		public static final String URL_LOGIN                = "/xmu/mobile/auth.do";
	    /**
	     * Same parameter name as URL_MODIFY_ACCT, so login and password change send the account
	     * under one key.
	     */
	    public static final String URL_LOGIN_ACCT           = "username";

	    public static final String URL_LOGIN_PASSWORD = "password";
	    
	    public static final String URL_GETPERSONALINFO      = "/xmu/mobile/student/person/getUserInfo.do";
	    
	    /**
	     * Key shared by nearly every student request to carry the user id.
	     */
	    public static final String URL_USERID           = "userId";
	    
	    /**
	     * Key shared by every authenticated request to carry the session token.
	     */
	    public static final String URL_TOKEN           = "token";
	    
	    public static final String URL_MODIFY               = "/xmu/mobile/password.do";
	    
	    public static final String URL_MODIFY_ACCT          = "username";
	    
	    public static final String URL_MODIFY_OLD_PASSWORD  = "oldPassword";
	    
	    public static final String URL_MODIFY_NEW_PASSWORD  = "newPassword";
	    
	    public static final String URL_SAVEUSEROPERATE = "/mlearning/RsSrvAction!saveUserOperateAction.action";
	    
	    public static final String URL_SAVEUSEROPERATE_JSON = "jsonStr";
	    
	    public static final String URL_UPLOADFACE = "/mlearning/RsSrvAction!uploadUserPic.action";
	    
	    /**
	     * Same parameter name as URL_GETDEGREEAPPLICATION_USERID.
	     */
	    public static final String URL_UPLOADFACE_ID = "authUserData.id";
	    
	    public static final String URL_UPLOADFACE_IMAGE = "image";
	    
	    public static final String URL_GETACADEMICRECORD = "/xmu/mobile/student/person/findGrade.do";
	    
	    /**查看学习进度**/
	    public static final String URL_GETLEARNPROCESS = "/xmu/mobile/student/person/findMyStudies.do";
	    
	    public static final String URL_CHECKAPPVERSION = "https://paper.example/xmuadmin/uploadVersion.ver";
	    
	    /**获取选课记录**/
	    public static final String URL_GETELECTIVERECORD = "/xmu/mobile/student/person/findElective.do";
	    /**获取选课详情**/
	    public static final String URL_GETELECTIVEDETIAIL= "/xmu/mobile/student/person/getElectiveDetail.do";
	    /**考试计划**/
	    public static final String URL_GETEXAMPLAN = "/xmu/mobile/student/person/findExamInfo.do";
	    
	    public static final String URL_CURRENTPAGE= "currentPage";
	    
	    public static final String URL_PAGESIZE="pageSize";
	    
	    public static final String URL_GETEXAMPLAN_HASPASS="hasPassExamDate";
	    /**教学计划**/
	    public static final String URL_GETTEACHPLAN ="/xmu/mobile/student/person/getTeachingPlan.do";
	    /**获取用户选课记录的选课ID**/
	    public static final String URL_GETELECTIVEDETIAIL_ID = "electiveId";
	    
	    public static final String URL_GETGRADUATEAPPLICATION = "/xmu/mobile/student/person/applyGraduation.do";
	    
	    public static final String URL_GETGRADUATEAPPLICATION_BATCH="graduationBatchId";
	    
	    /**
	     * Both degree endpoints sit under a different path prefix from the other student endpoints
	     * and have no ".do" suffix.
	     */
	    public static final String URL_GETDEGREEAPPLICATION ="/nec/mobile/student/person/findDegreeInfo";
	    
	    public static final String URL_GETDEGREEAPPLICATION_USERID ="authUserData.id";
	    
	    public static final String URL_DEGREEAPPLICATION = "/nec/mobile/student/person/applyDegree";
	    
	    public static final String URL_DEGREEAPPLICATION_APP_ID = "degree.applicant.id";
	    
	    public static final String URL_DEGREEAPPLICATION_BATCH_ID="degree.degreeBatch.id";
	    
	    public static final String URL_DEGREEAPPLICATION_TIME="englishTestTime";
	    
	    public static final String URL_DEGREEAPPLICATION_KIND="degree.englishTestKind";
	    
	    public static final String URL_DEGREEAPPLICATION_SCORE="degree.englishTestScore";
	    
	    public static final String URL_DEGREEAPPLICATION_CRIME="degree.crime";
	    
	    public static final String URL_DEGREEAPPLICATION_PUNISHED="degree.punished";
	    
	    public static final String URL_DEGREEAPPLICATION_RESUME="degree.resume";
	}
}
