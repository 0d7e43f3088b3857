/*
 * Connects the course screens to the course web API and to background download tasks, for the user
 * held by the inherited session. newInstance returns the nested concrete class. That class adds
 * the user id or username and the token from the superclass to each request, and several paged
 * lists swap a page size of zero or less for 10. Downloads are queued on the sync-task helper
 * taken from the context, and each task id is a JSON TaskInfo of resource id, type and user, which
 * the lookup methods parse back to filter tasks by owner and type. Playback reports the server
 * does not accept are stored in a local table and resent on later reports.
 */
package com.valteza.service.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.valteza.api.bean.Result;
import com.valteza.api.bean.course.ApplyDefenseResult;
import com.valteza.api.bean.course.ApplyPreDefenseResult;
import com.valteza.api.bean.course.CancleApplyDefenseResult;
import com.valteza.api.bean.course.CommentListResult;
import com.valteza.api.bean.course.CommentListResult2;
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
import com.valteza.api.impl.AbstractCourseApi;
import com.valteza.comm.sync.SyncTask;
import com.valteza.comm.sync.SyncTaskInfo;
import com.valteza.comm.test.activity.i.SyncTaskHelper;
import com.valteza.dao.PlayRecordDao;
import com.valteza.dao.bean.course.PlayRecordBean;
import com.valteza.service.CourseService;
import com.valteza.service.synctask.paramBean.ResourceDownloadParamBean;
import com.valteza.service.synctask.paramBean.TaskInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Holds no logic beyond its constructor; newInstance hands back _AbstractCourseService, where
 * every CourseService method here is implemented.
 */
public abstract class AbstractCourseService extends AbstractUserService._UserService implements CourseService {

    public static AbstractCourseService newInstance(Context context) {
        return new _AbstractCourseService(context);

    }

    public AbstractCourseService(Context context) {
        super(context);
    }

    /**
     * Each method reads the session through getUserId, getUsername and getToken from the
     * user-service superclass at call time, so a request always carries the session current when
     * it is made.
     */
    static class _AbstractCourseService extends AbstractCourseService {

        private PlayRecordDao playRecordDao;
        /**
         * Start and end times of a play are turned into "yyyy-MM-dd HH:mm:ss" strings here, and
         * the same strings are both sent and stored locally, so a later resend carries exactly the
         * text of the first attempt.
         */
        private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        static final int DEFAULT_PAGESIZE = 10;
        /**
         * Field initializers run after super(context) returns, so getContext() is usable here; the
         * cast result may be null, and every sync-task method below checks for that and then does
         * nothing or returns an empty collection.
         */
        SyncTaskHelper syncTaskHelper = (SyncTaskHelper) getContext().getSystemService("synctask_service");

        @SuppressLint("SimpleDateFormat")
        public _AbstractCourseService(Context context) {
            super(context);
            // Keeps playback reports the server did not accept until recordCoursewarePlay manages
            // to resend them.
            playRecordDao = new PlayRecordDao(context, PlayRecordBean.class);

        }

        @Override
        public CourseListResult getCourseListResult(int page, int pageSize) {
            // A pageSize of 0 or -5 becomes 10, while page is passed on as given.
            if (pageSize <= 0) {
                pageSize = DEFAULT_PAGESIZE;
            }
            return AbstractCourseApi.getInstance().getCourseListResult(this.getUserId(), this.getToken(), page, pageSize);
        }

        @Override
        public CourseDetailResult getCourseDetailResult(int courseId) {
            return AbstractCourseApi.getInstance().getCourseDetailResult(this.getUserId(), this.getToken(), courseId);
        }

        @Override
        public CoursewareListResult getCoursewareListResult(int courseId, int page, int pageSize) {
            if (pageSize <= 0) {
                pageSize = DEFAULT_PAGESIZE;
            }
            // This request carries the course id and token but no user id.
            return AbstractCourseApi.getInstance().getCoursewareListResult(courseId, this.getToken(), page, pageSize);
        }

        @Override
        public void download(int id, int catCode, String downUrl, String dest, String name) {
            // Without a sync-task helper the download is silently skipped and nothing is queued.
            if (syncTaskHelper != null) {
                SyncTaskInfo syncTaskInfo = new SyncTaskInfo();
                com.valteza.service.synctask.paramBean.TaskInfo taskInfo = new com.valteza.service.synctask.paramBean.TaskInfo();
                taskInfo.id = id;
                // Only catCode 1 means courseware; 0, 2 or any other value is queued as a book.
                taskInfo.taskType = catCode == 1 ? TaskInfo.TYPE_COURSEWARE : TaskInfo.TYPE_BOOK;
                taskInfo.userId = this.getUserId();
                // The task id is the JSON of id, type and user, so the same resource queued by two
                // users gives two different ids; getSyncTaskInfo and getSyncTaskInfoByType decode
                // this JSON to filter tasks.
                syncTaskInfo.id = new Gson().toJson(taskInfo);
                syncTaskInfo.name = name;
                // The task is handed over in the INVALID state; the helper's startTask decides
                // what happens next.
                syncTaskInfo.state = SyncTask.State.INVALID.getValue();
                // The user id and token are copied into the parameter bean, so the queued download
                // keeps the session that was current when it was queued.
                ResourceDownloadParamBean bean = new ResourceDownloadParamBean(id, catCode, downUrl, dest, this.getUserId(), this.getToken());
                syncTaskInfo.setParamBean(bean);
                syncTaskHelper.startTask(syncTaskInfo);
            }
        }

        @Override
        public SparseArray<SyncTaskInfo> getSyncTaskInfo(int... ids) {
            if (syncTaskHelper != null) {
                // Sorting is needed for the binary search below and reorders the caller's own
                // array; with no ids, nothing can match and the result is empty.
                Arrays.sort(ids);
                SparseArray<SyncTaskInfo> taskInfoList = new SparseArray();

                List<SyncTaskInfo> taskInfos = null;
                taskInfos = syncTaskHelper.getAllSyncTaskInfo();
                Gson gson = new Gson();
                for (SyncTaskInfo info : taskInfos) {
                    // Every task id is assumed to be TaskInfo JSON, as written by download; the
                    // user and type come from this parsed copy, not from SyncTaskInfo fields.
                    TaskInfo taskInfo = gson.fromJson(info.id, com.valteza.service.synctask.paramBean.TaskInfo.class);
                    if (taskInfo.userId == this.getUserId()) {
                        if ((taskInfo.taskType == TaskInfo.TYPE_BOOK || taskInfo.taskType == TaskInfo.TYPE_COURSEWARE)) {
                            int k = taskInfo.id;
                            // For ids {7, 3}, sorting gives {3, 7}; a task with id 7 is found at
                            // index 1, while id 5 gives a negative index and is skipped.
                            int index = Arrays.binarySearch(ids, k);
                            if (index >= 0) {
                                // The key is the resource id, and put replaces an existing key, so
                                // a book and a courseware task sharing one id leave only the one
                                // found last.
                                taskInfoList.put(k, info);
                            }
                        }
                    }
                }

                return taskInfoList;
            } else {
                return new SparseArray();
            }

        }

        @Override
        public List<SyncTaskInfo> getSyncTaskInfoByType(int type) {
            if (syncTaskHelper != null) {
                List<SyncTaskInfo> taskInfoList = new ArrayList<SyncTaskInfo>();
                List<SyncTaskInfo> taskInfos = null;
                taskInfos = syncTaskHelper.getAllSyncTaskInfo();
                Gson gson = new Gson();
                for (SyncTaskInfo info : taskInfos) {
                    TaskInfo taskInfo = gson.fromJson(info.id, com.valteza.service.synctask.paramBean.TaskInfo.class);
                    if (taskInfo.userId == this.getUserId()) {
                        // Any type value is accepted and compared exactly, so this also returns
                        // course-test tasks if asked for that type.
                        if (taskInfo.taskType == type) {
                            taskInfoList.add(info);
                        }
                    }
                }

                return taskInfoList;
            } else {
                return new ArrayList();
            }
        }

        @Override
        public ResourceDownloadParamBean getResParamBean(SyncTaskInfo info) {
            try {
                // The bean is rebuilt by reflection from the stored class name, so that class
                // needs a public no-argument constructor, and its parse method fills it from the
                // stored parameter text.
                Class<?> clazz = Class.forName(info.className);
                ResourceDownloadParamBean resParamBean = (ResourceDownloadParamBean) clazz.newInstance();
                return (ResourceDownloadParamBean) resParamBean.parse(info.param);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            // Reached when the class cannot be found, instantiated or accessed; other exceptions,
            // such as a failed cast, propagate to the caller.
            return null;
        }

        @Override
        public CommentListResult2 getCommentListResult(int page, int pageSize, int courseId) {
            if (pageSize <= 0) {
                pageSize = DEFAULT_PAGESIZE;
            }

            // The course detail is fetched only for its evaluation score, which sits beside the
            // requested page of comments.
            CourseDetailResult courseDetailResult = AbstractCourseApi.getInstance().getCourseDetailResult(this.getUserId(), this.getToken(), courseId);
            CommentListResult commentListResult = AbstractCourseApi.getInstance().getCommentListResult(this.getUserId(), this.getToken(), page, pageSize, courseId);
            CommentListResult2 result = new CommentListResult2();
            // Success needs a detail result with code 0 and a non-null comment list; the comment
            // list's own result code is not checked, so it is passed through as received.
            if (courseDetailResult != null && courseDetailResult.resultCode == 0 && commentListResult != null) {
                result.resultCode = 0;
                // A detail result with no data still counts as success, with an average score of
                // 0.
                result.averageScore = courseDetailResult.getData() != null ? courseDetailResult.getData().evaluateScore : 0;
                result.commentListResult = commentListResult;
            } else {
                result.resultCode = 1;
                result.averageScore = 0;
                result.commentListResult = null;
            }

            return result;
        }

        @Override
        public CommentResult submitComment(int courseId, String content, int score) {
            return AbstractCourseApi.getInstance().submitComment(this.getUserId(), this.getToken(), courseId, content, score);
        }

        @Override
        public CommentResult recordCoursewarePlay(int courseWareId, long startTime, long endTime) {
            // Both times are epoch milliseconds and are formatted in the device's default time
            // zone.
            String start = simpleDateFormat.format(new Date(startTime));
            String end = simpleDateFormat.format(new Date(endTime));
            CommentResult commentResult = AbstractCourseApi.getInstance().recordCoursewarePlay(this.getUserId(), this.getToken(), courseWareId, start, end);
            PlayRecordBean playRecordBean = new PlayRecordBean();
            // When the server accepts the report, nothing is stored; the bean only gets the user
            // id.
            if (commentResult != null && commentResult.resultCode == 0) {
                playRecordBean.associatedId = this.getUserId();
            } else {
                // 记录本次播放情况
                playRecordBean.startTime = start;
                playRecordBean.endTime = end;
                playRecordBean.associatedId = this.getUserId();
                playRecordBean.coursewareId = courseWareId;
                // The failed play is saved before the resend loop below, so it is resent in this
                // same call.
                playRecordDao.createForDB(playRecordBean);
            }
            //再查询数据库中是否还有没有记录成功的播放
            PlayRecordBean playRecordBeanQ = new PlayRecordBean();
            playRecordBeanQ.associatedId = this.getUserId();
            List<PlayRecordBean> playRecordBeans = null;
            // Only associatedId is set on the query bean, and every row returned is resent below.
            playRecordBeans = playRecordDao.queryForDB(playRecordBeanQ);
            if (playRecordBeans != null) {
                System.out.println("111记录播放没成功的次数：" + playRecordBeans.size());
                // Each stored row is resent one at a time; a row is deleted only when its resend
                // returns code 0, and the rest stay for the next call, so one call can send the
                // same play twice.
                for (int i = 0; i < playRecordBeans.size(); i++) {
                    CommentResult commentResult1 = AbstractCourseApi.getInstance().recordCoursewarePlay(this.getUserId(), this.getToken(), playRecordBeans.get(i).coursewareId, playRecordBeans.get(i).startTime, playRecordBeans.get(i).endTime);
                    if (commentResult1 != null && commentResult1.resultCode == 0) {
                        //如果成功，删掉一次记录
                        playRecordDao.deleteForDB(Arrays.asList(playRecordBeans.get(i)));
                    }
                }
            }
            // Only the result of the first report is returned; the outcome of the resends is not
            // reported to the caller.
            return commentResult;
        }

        @Override
        public CommentResult recordCoursewareDownload(int courseWareId) {
            return AbstractCourseApi.getInstance().recordCoursewareDownload(this.getUserId(), this.getToken(), courseWareId);
        }

        @Override
        public DownHistoryListResult getHistoryList(int page, int pageSize) {
            if (pageSize <= 0) {
                pageSize = DEFAULT_PAGESIZE;
            }

            return AbstractCourseApi.getInstance().getHistoryList(this.getUserId(), this.getToken(), page, pageSize);
        }

        @Override
        public DownHistoryListResult getCoursewarePlayHistory(int page, int pageSize) {
            if (pageSize <= 0) {
                pageSize = DEFAULT_PAGESIZE;
            }
            return AbstractCourseApi.getInstance().getCoursewarePlayHistory(this.getUserId(), this.getToken(), page, pageSize);
        }

        @Override
        public StudyProgressResult getStudyProgress() {
            return AbstractCourseApi.getInstance().getStudyProgress(this.getUserId(), this.getToken());
        }

        @Override
        public ReviewListResult getReviews(int courseId, int page, int pageSize) {
            // No page-size default is applied here, unlike the other paged lists above.
            return AbstractCourseApi.getInstance().getReviews(courseId, page, pageSize, this.getUserId(), this.getToken());
        }

        @Override
        public OfflineWorkListResult getOfflineWorks(int courseId, int page, int pageSize) {
            return AbstractCourseApi.getInstance().getOfflineWorks(courseId, page, pageSize, this.getUserId(), this.getToken());
        }

        @Override
        public OfflineWorkResult getOfflineWork(int offlineWorkId) {
            return AbstractCourseApi.getInstance().getOfflineWork(offlineWorkId, this.getUserId(), this.getToken());
        }

        @Override
        public SubmitOfflineWorkResult submitOfflineWork(int offlineWorkId, String[] studentFiles) {
            return AbstractCourseApi.getInstance().submitOfflineWork(offlineWorkId, studentFiles, this.getUserId(), this.getToken());
        }

        @Override
        public ThesisAllInfoResult findThesisAllInfo() {
            // The thesis methods from here on identify the user by username, not by numeric id,
            // and most also pass a course batch name.
            return AbstractCourseApi.getInstance().findThesisAllInfo(this.getUsername(), this.getToken());
        }

        @Override
        public ThesisDraftInfoResult findThesisDraftInfo(String courseBatchName) {
            return AbstractCourseApi.getInstance().findThesisDraftInfo(this.getUsername(), courseBatchName, this.getToken());
        }

        @Override
        public InfoConfirmResult infoConfirm(String courseBatchName) {
            return AbstractCourseApi.getInstance().infoConfirm(this.getUsername(), courseBatchName, this.getToken());
        }

        @Override
        public ApplyPreDefenseResult applyPreDefense(String courseBatchName, int preApply) {
            return AbstractCourseApi.getInstance().applyPreDefense(this.getUsername(), courseBatchName, preApply, this.getToken());
        }

        @Override
        public CommitDraftResult commitDraft(String courseBatchName,
             String version, String title, int oriOutlineId,
             String outline, int oriDraftId, String draft, String summary) {
            return AbstractCourseApi.getInstance().commitDraft(this.getUsername(), courseBatchName, version, 
                title, oriOutlineId, outline, oriDraftId, draft, summary, this.getToken());
        }

        @Override
        public DefenseApplyInfoResult getDefenseApplyInfo(String courseBatchName) {
            return AbstractCourseApi.getInstance().getDefenseApplyInfo(this.getUsername(), courseBatchName, this.getToken());
        }

        @Override
        public ApplyDefenseResult applyDefense(String courseBatchName,
            String draft, String repetitionReport, String repetitionRate) {
            return AbstractCourseApi.getInstance().applyDefense(this.getUsername(), courseBatchName, 
                draft, repetitionReport, repetitionRate, this.getToken());
        }

        @Override
        public DefenseCancelInfoResult getDefenseCancelInfo(String courseBatchName) {
            return AbstractCourseApi.getInstance().getDefenseCancelInfo(this.getUsername(), courseBatchName, this.getToken());
        }

        @Override
        public  CancleApplyDefenseResult cancleApplyDefense(String courseBatchName) {
            return AbstractCourseApi.getInstance().cancleApplyDefense(this.getUsername(), courseBatchName, this.getToken());
        }

        @Override
        public DefenseInfoResult getDefenseInfo(String courseBatchName) {
            return AbstractCourseApi.getInstance().getDefenseInfo(this.getUsername(), courseBatchName, this.getToken());
        }

        @Override
        public ConfirmFinalResult confirmFinal(String courseBatchName) {
            return AbstractCourseApi.getInstance().confirmFinal(this.getUsername(), courseBatchName, this.getToken());
        }

        @Override
        public PostListResult findThesisPostInfo(String courseBatchName) {
            return AbstractCourseApi.getInstance().findThesisPostInfo(this.getUsername(), courseBatchName, this.getToken());
        }

        @Override
        public Result submitThesisPost(String courseBatchName, String content, String draft) {
            return AbstractCourseApi.getInstance().submitThesisPost(this.getUsername(), 
                courseBatchName, content, draft, this.getToken());
        }

        @Override
        public Result replayThesisPost(String courseBatchName, String content, String draft, int parentId) {
            return AbstractCourseApi.getInstance().replayThesisPost(this.getUsername(), 
                courseBatchName, content, draft, parentId, this.getToken());
        }
    }
}
