/*
 * Declares the user's account operations: login with a remember option, a backstage login that
 * takes no credentials, logout and its state, and past users. It also covers profile and study
 * records, password change, face upload, app download and version check, and degree and graduation
 * applications.
 */
package com.valteza.service;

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
import com.valteza.comm.sync.SyncTaskInfo;
import com.valteza.dao.bean.user.UserBean;

import java.util.List;

public interface UserService {

    public List<UserBean> getHistoryUserList(int currentPage, int pageSize);

    public UserBean getCurrentUser();

    public void logout();

    public boolean isHaslogout();

    public UserLoginResult login(String username, String password, boolean isRemember);

    public UserLoginResult backstageLogin();

    public Result uploadFace(String filePath);

    public PersonalInfoResult getpPersonalInfoResult();

    public AcademicRecordResult getAcademicRecordResult();

    public ElectiveRecordResult geteElectiveRecordResult();

    public DegreeApplicationResult getDegreeApplicationResult();

    public TeachPlanResult getTeachPlanResult();

    /**
     * isHasPass selects which plans the page includes.
     */
    public ExamPlanResult geteExamPlanResult(int pageNo, int pageSize, boolean isHasPass);

    public LearnProcessResult getLearnProcessResult();

    public SelectCourseDetailBean getCourseDetailBean(int electiveId);

    public Result modifyPassword(String oldPassword, String newPassword);

    /**
     * Unlike the query calls, this returns the sync task for the download rather than a Result.
     */
    public SyncTaskInfo downloadAPP(String fileUrl, String fileSavePath);

    public AppVersionResult checkAppVersion(String url);

    /**
     * Sends the English score time, type and value, two yes/no declarations, and a resume in one
     * application.
     */
    public CommentResult DegreeApplication(String englishScoreTime, String englishScoreType, int englishScore, boolean crime,
                                           boolean punished, String resume);

    public CommentResult GraduateApplicationResult(int batchId);

}
