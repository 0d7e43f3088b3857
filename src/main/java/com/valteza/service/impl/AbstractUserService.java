/*
 * Keeps the logged-in user in a local user table and supplies that identity to the other services.
 * The current user is the first row of page 1 of the history list, and id, token and username are
 * derived from it, with -1 or an empty string when no row exists. login calls the user API, writes
 * or updates the user row with the credentials and token, and clears a logout flag in shared
 * preferences. logout only sets that flag. Most other methods forward to the user API with the id
 * and token, and downloadAPP queues a download sync task.
 */
package com.valteza.service.impl;

import android.annotation.SuppressLint;
import android.content.Context;

import com.google.gson.Gson;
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
import com.valteza.api.impl.AbstractUserApi;
import com.valteza.comm.sync.SyncTask;
import com.valteza.comm.sync.SyncTaskInfo;
import com.valteza.comm.sync.imp.synctask.paramBean.DownloadParamBean;
import com.valteza.comm.test.activity.i.SyncTaskHelper;
import com.valteza.dao.UserDao;
import com.valteza.dao.bean.user.UserBean;
import com.valteza.service.SPUtils;
import com.valteza.service.UserService;
import com.valteza.service.synctask.paramBean.TaskInfo;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public abstract class AbstractUserService extends AbstractService implements UserService {

    public AbstractUserService(Context context) {
        super(context);
    }

    public static AbstractUserService newInstance(Context context) {
        return new _UserService(context);
    }


    /**
     * Package-private, but extended by the exam and news services so that they share its identity
     * helpers.
     */
    static class _UserService extends AbstractUserService {

        static final int DEFAULT_PAGESIZE = 10;

        /**
         * The shared-preferences key for the logout flag. login writes false, logout writes true,
         * and isHaslogout reads it.
         */
        private static final String LOGIN_OUT = "login_out";

        private UserDao userDao;


        SyncTaskHelper syncTaskHelper;


        public _UserService(Context context) {
            super(context);
            this.userDao = new UserDao(context, UserBean.class);
            syncTaskHelper = (SyncTaskHelper) getContext().getSystemService("synctask_service");

        }

        @Override
        public UserBean getCurrentUser() {
            // Asks the DAO for page 1 with size 1, so the current user is whichever row the DAO
            // returns first. The result is null when the table is empty.
            List<UserBean> userBeans = getHistoryUserList(1, 1);
            return userBeans != null && userBeans.size() > 0 ? userBeans.get(0) : null;
        }

        @Override
        public List<UserBean> getHistoryUserList(int currentPage, int pageSize) {
            // Only zero or negative sizes become 10. A size of 1 is kept here, unlike in the exam
            // service, which also replaces 1.
            if (pageSize <= 0) {
                pageSize = DEFAULT_PAGESIZE;
            }
            return userDao.queryForDB(currentPage, pageSize);
        }

        protected int getUserId() {
            UserBean userBean = getCurrentUser();
            // Callers send -1 as the user id when no user is stored.
            return userBean == null ? -1 : userBean.userId;
        }


        protected String getToken() {
            UserBean userBean = getCurrentUser();
            return userBean == null ? "" : userBean.token;
        }


        protected String getUsername() {
            UserBean userBean = getCurrentUser();
            return userBean == null ? "" : userBean.username;
        }

        @Override
        public UserLoginResult login(String username, String password, boolean isAutoLogin) {
            UserLoginResult loginResult = AbstractUserApi.getInstance().login(username, password);
            if (loginResult != null && loginResult.resultCode == 0) {
                UserBean userBean = new UserBean();
                userBean.userId = loginResult.getData().userId;
                // Looks for an existing row with the same userId so that the save below reuses it.
                // Fields not set here then keep their stored values.
                List<UserBean> queryForDB = userDao.queryForDB(userBean);
                if (queryForDB.size() > 0) {
                    userBean = queryForDB.get(0);
                }
                userBean.username = username;
                userBean.password = password;
                // The token comes from the top level of the login result. The profile fields come
                // from its data object.
                userBean.token = loginResult.token;
                userBean.isAutoLogin = isAutoLogin;
                userBean.photo = loginResult.getData().photo;
                userBean.realName = loginResult.getData().realName;
                userDao.saveForDB(userBean);
                // The logout flag is cleared only after a successful login has been saved. A
                // failed login leaves the flag and the stored row unchanged.
                SPUtils.put(getContext(), LOGIN_OUT, false);
            }
            return loginResult;
        }

        @Override
        public UserLoginResult backstageLogin() {
            UserLoginResult login = null;
            UserBean currentUser = getCurrentUser();
            if (currentUser != null) {
                // Replays the stored username, password and auto-login choice. It returns null
                // when no user is stored, and it does not check the logout flag.
                login = login(currentUser.username, currentUser.password, currentUser.isAutoLogin);
            }
            return login;
        }

        @Override
        public void logout() {
            // Only the flag changes. The user row and its token stay, so getToken still returns
            // the old token afterwards.
            SPUtils.put(getContext(), LOGIN_OUT, true);
        }

        @Override
        public boolean isHaslogout() {
            // Reads false when the flag has never been written.
            return (Boolean) SPUtils.get(getContext(), LOGIN_OUT, false);
        }

        @Override
        public Result modifyPassword(String oldPwd, String newPwd) {
            return AbstractUserApi.getInstance().modifyPassword(getUsername(), oldPwd, newPwd, getToken());
        }

        @Override
        public Result uploadFace(String filePath) {
            return null;
        }


        @Override
        public PersonalInfoResult getpPersonalInfoResult() {
            return AbstractUserApi.getInstance().getpPersonalInfoResult(getUserId(), getToken());
        }

        @Override
        public AcademicRecordResult getAcademicRecordResult() {
            return AbstractUserApi.getInstance().getAcademicRecordResult(getUserId(), getToken());
        }

        @Override
        public LearnProcessResult getLearnProcessResult() {

            return AbstractUserApi.getInstance().getLearnProcessResult(getUserId(), getToken());
        }

        @Override
        public ElectiveRecordResult geteElectiveRecordResult() {
            return AbstractUserApi.getInstance().geteElectiveRecordResult(getUserId(), getToken());
        }

        @Override
        public SelectCourseDetailBean getCourseDetailBean(int electiveId) {
            return AbstractUserApi.getInstance().getCourseDetailBean(electiveId, getToken());
        }

        @Override
        public ExamPlanResult geteExamPlanResult(int pageNo, int pageSize, boolean isHasPass) {
            if (pageSize <= 0) {
                pageSize = DEFAULT_PAGESIZE;
            }
            return AbstractUserApi.getInstance().geteExamPlanResult(getUserId(), getToken(), pageNo, pageSize, isHasPass);
        }

        @Override
        public TeachPlanResult getTeachPlanResult() {
            return AbstractUserApi.getInstance().getTeachPlanResult(getUserId(), getToken());
        }

        @Override
        public CommentResult GraduateApplicationResult(int batchId) {
            return AbstractUserApi.getInstance().getGraduateApplicationResult(getUserId(), getToken(), batchId);
        }

        /**
         * 获取学位申请信息
         */
        @Override
        public DegreeApplicationResult getDegreeApplicationResult() {
            return AbstractUserApi.getInstance().getDegreeApplicationResult(getUserId(), getToken());
        }

        /**
         * 学位申请
         */
        @Override
        public CommentResult DegreeApplication(String englishScoreTime, String englishScoreType, int englishScore, boolean crime, boolean punished, String resume) {
            // The application needs diplomaId and degreeBatchId, so the application info is
            // fetched first. Null is returned when that fetch fails or has a nonzero code.
            DegreeApplicationResult degreeApplicationResult = getDegreeApplicationResult();
            if (degreeApplicationResult != null && degreeApplicationResult.resultCode == 0) {
                int diplomaId = degreeApplicationResult.diplomaId;
                int degreeBatchId = degreeApplicationResult.degreeBatchId;
                return AbstractUserApi.getInstance().DegreeApplication(getUserId(), diplomaId, degreeBatchId, getToken(), englishScoreTime, englishScoreType, englishScore, crime, punished, resume);
            } else {
                return null;
            }

        }

        @SuppressLint("DefaultLocale")
        public static String getMD5Str(String str) {
            MessageDigest messageDigest = null;

            try {
                messageDigest = MessageDigest.getInstance("MD5");
                messageDigest.reset();
                messageDigest.update(str.getBytes("UTF-8"));
            } catch (NoSuchAlgorithmException e) {
                System.out.println("NoSuchAlgorithmException caught!");
                // A missing MD5 algorithm ends the whole process rather than returning a value.
                System.exit(-1);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            byte[] byteArray = messageDigest.digest();

            StringBuffer md5StrBuff = new StringBuffer();

            for (int i = 0; i < byteArray.length; i++) {
                // Each byte is masked to 0–255 and written as two lowercase hex digits, giving 32
                // characters. For example, byte -1 becomes "ff", and byte 5 gives "5", which is
                // padded to "05".
                if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
                    md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
                else
                    md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
            }

            return md5StrBuff.toString();
        }


        /**
         * 得到App版本信息
         */
        @Override
        public AppVersionResult checkAppVersion(String url) {
            return AbstractUserApi.getInstance().checkAppVersion(url);
        }


        /**
         * 下载APP
         */
        @Override
        public SyncTaskInfo downloadAPP(String fileUrl, String fileSavePath) {
            // Any file already at the save path is deleted first, even when no sync helper exists
            // and nothing is queued.
            new File(fileSavePath).delete();
            if (syncTaskHelper != null) {
                SyncTaskInfo syncTaskInfo = new SyncTaskInfo();
                //序列化的id
                TaskInfo taskInfo = new TaskInfo();
                // Id -1 and user id -1 mark this task as tied to no answer batch and no user. Its
                // app type keeps it out of the exam-task scans in the exam service.
                taskInfo.id = -1;
                taskInfo.taskType = TaskInfo.TYPE_APP;
                taskInfo.userId = -1;
                syncTaskInfo.id = new Gson().toJson(taskInfo);
                syncTaskInfo.name = "下载“示例网校”APP";
                syncTaskInfo.state = SyncTask.State.INVALID.getValue();

                DownloadParamBean downloadParamBean = new DownloadParamBean(fileUrl, fileSavePath);
                syncTaskInfo.setParamBean(downloadParamBean);

                syncTaskHelper.startTask(syncTaskInfo);
                // The queued task info is returned so the caller can follow its progress. Without
                // a sync helper, null is returned.
                return syncTaskInfo;
            }
            return null;

        }

    }
}
