/*
 * Serves the exam screens: paper lists, papers, exam records and rankings come from the
 * course-test API, and answer records kept on the device are read through AnswerRecordDao by
 * answer batch number. A paper is submitted directly by submitExam, which fetches the paper again,
 * builds the answer JSON and marks the record as history once the server accepts it. It can also
 * be queued as a sync task whose id is a JSON TaskInfo holding the batch number and user.
 * autoSubmitExam later restarts unfinished course-test tasks and removes finished ones.
 */
package com.valteza.service.impl;

import android.content.Context;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.valteza.api.bean.course.CourseListResult;
import com.valteza.api.bean.exam.ExamListResult;
import com.valteza.api.bean.exam.ExamRecordListResult;
import com.valteza.api.bean.exam.ExamRecordResult;
import com.valteza.api.bean.exam.ExamResult;
import com.valteza.api.bean.exam.ResultRankListResult;
import com.valteza.api.bean.exam.SubmitExamResult;
import com.valteza.api.impl.AbstractCourseTestApi;
import com.valteza.comm.sync.SyncTask;
import com.valteza.comm.sync.SyncTaskInfo;
import com.valteza.comm.test.activity.i.SyncTaskHelper;
import com.valteza.dao.AnswerRecordDao;
import com.valteza.dao.bean.exam.AnswerRecord;
import com.valteza.service.ExamService;
import com.valteza.service.synctask.paramBean.SubmitExamParamBean;
import com.valteza.service.synctask.paramBean.TaskInfo;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

/**
 * Holds no logic beyond its constructor; newInstance returns _ExamService, which implements every
 * ExamService method.
 */
public abstract class AbstractCourseTestService extends AbstractUserService._UserService implements ExamService {

    public static AbstractCourseTestService newInstance(Context context) {
        return new _ExamService(context);
    }

    public AbstractCourseTestService(Context context) {
        super(context);
    }

    static class _ExamService extends AbstractCourseTestService {

        AnswerRecordDao answerRecordDao;

        static final int DEFAULT_PAGESIZE = 10;

        SyncTaskHelper syncTaskHelper;

        public _ExamService(Context context) {
            super(context);
            answerRecordDao = new AnswerRecordDao(context);
            // May be null when the context has no service by this name; the sync-task methods then
            // do nothing or return an empty array.
            syncTaskHelper = (SyncTaskHelper) getContext().getSystemService("synctask_service");
        }

        @Override
        public CourseListResult getCourses(int page, int pageSize) {

            // Page and page size are passed on unchanged, with no default.
            return AbstractCourseTestApi.getInstance().getCourses(page, pageSize, this.getUserId(), this.getToken());
        }

        @Override
        public ExamListResult getExams(int courseId, int page, int pageSize) {
            // Both 1 and values below it become 10, so a page size of 1 can never be requested
            // here.
            if (pageSize <= 1) {
                pageSize = DEFAULT_PAGESIZE;
            }
            return AbstractCourseTestApi.getInstance().getExams(courseId, page, pageSize, this.getUserId(), this.getToken());
        }

        @Override
        public ExamResult getExam(int courseId, int paperId, int paperNum) {
            return AbstractCourseTestApi.getInstance().getExam(courseId, paperId, paperNum, this.getToken());
        }

        @Override
        public int getNewAnswerbatches(int courseId, int paperId, int paperNum) {
            // The batch numbers come only from the local table, filtered by course, paper, paper
            // number and current user.
            return answerRecordDao.getNewBatches(courseId, paperId, paperNum, this.getUserId());
        }

        @Override
        public int[] getAllAnswerbatches(int courseId, int paperId, int paperNum) {
            return answerRecordDao.getAllbatches(courseId, paperId, paperNum, this.getUserId());
        }

        @Override
        public boolean deleteAnswerRecord(int answerbatches) {

            return answerRecordDao.delete(answerbatches);
        }

        @Override
        public SubmitExamResult submitExam(int answerbatches) {
            AnswerRecord record = answerRecordDao.getAnswerRecord(answerbatches);
            if (record != null) {
                // Code 2 means the record was already submitted; code 3 below means no record has
                // this batch number.
                if(record.isHistory){
                    SubmitExamResult result = new SubmitExamResult();
                    result.resultCode = 2;
                    return result;
                } else {
                    // The paper is fetched again because the answer JSON is built against it. The
                    // record's courseId, paperId and paperNum fill getExam's parameters.
                    ExamResult examResult = AbstractCourseTestApi.getInstance().getExam(record.courseId,record.paperId,record.paperNum,getToken());
                    if(examResult!=null&&examResult.resultCode==0&&examResult.getData() !=null){
                        SubmitExamResult result = null;
                        try {
                            String jsonStr = record.getJsonStr(examResult.getData());
                            // The startTime remark must hold epoch milliseconds as a whole number;
                            // only JSONException is caught, so a missing or non-numeric value
                            // makes Long.parseLong throw out of this method.
                            result = AbstractCourseTestApi.getInstance().submitExam(jsonStr,getUserId(),record.courseId,record.paperId,record.paperNum,new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(record.getRemark("startTime")))),record.getRemark("duration"),getToken());
                        } catch (JSONException e) {
                            e.printStackTrace();
                            result = new SubmitExamResult();
                            // Code 4 means the answers could not be turned into JSON against the
                            // fetched paper.
                            result.resultCode = 4;
                        }
                        if(result!=null){
                            if(result.resultCode==0){
                                // Marking the record as history after code 0 makes any later
                                // submitExam for this batch return code 2 without calling the
                                // server.
                                answerRecordDao.markHistory(answerbatches, true);
                            }
                        }else {
                            // A null result from the API, or a failed paper fetch, returns null,
                            // so callers must check for null as well as result codes.
                            return null;
                        }
                        return  result;
                    } else return null;

                }
            } else {
                SubmitExamResult result = new SubmitExamResult();
                result.resultCode = 3;
                return result;
            }
        }

        @Override
        public void asyncSubmitExam(int answerbatches) {
            if (syncTaskHelper != null) {
                SyncTaskInfo syncTaskInfo = new SyncTaskInfo();
                TaskInfo taskInfo = new TaskInfo();
                // The batch number goes into the TaskInfo id, and getSyncTaskInfo later matches on
                // this value.
                taskInfo.id = answerbatches;
                taskInfo.taskType = TaskInfo.TYPE_COURSE_TEST;
                taskInfo.userId = this.getUserId();
                syncTaskInfo.id = new Gson().toJson(taskInfo);
                syncTaskInfo.name = "提交试卷";
                syncTaskInfo.state = SyncTask.State.INVALID.getValue();
                // The parameter bean gets only the context and batch number; the answers are read
                // again when the task runs.
                SubmitExamParamBean param = new SubmitExamParamBean(getContext(), answerbatches);
                syncTaskInfo.setParamBean(param);
                syncTaskHelper.startTask(syncTaskInfo);
            }
        }

        @Override
        public void autoSubmitExam() {
            if (syncTaskHelper != null) {
                List<SyncTaskInfo> taskInfos = null;
                taskInfos = syncTaskHelper.getAllSyncTaskInfo();
                // Every course-test task is handled whatever its userId, so tasks queued by
                // another user are restarted or removed too.
                for (SyncTaskInfo info : taskInfos) {
                    try {
                        TaskInfo taskInfo = TaskInfo.parse(info);
                        if (taskInfo.taskType == TaskInfo.TYPE_COURSE_TEST) {
                            // A task at progress 100 or more is removed; any other is started
                            // again.
                            if (info.progress >= 100) {
                                syncTaskHelper.deleteTask(info);
                            } else {
                                syncTaskHelper.startTask(info);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public SparseArray<SyncTaskInfo> getSyncTaskInfo(int... answerbatches) {
            if (syncTaskHelper != null) {
                // Sorts the caller's array in place so that binarySearch works; for {12, 4} a task
                // with id 12 is found at index 1.
                Arrays.sort(answerbatches);
                SparseArray<SyncTaskInfo> taskInfoList = new SparseArray();

                List<SyncTaskInfo> taskInfos = null;
                taskInfos = syncTaskHelper.getAllSyncTaskInfo();
                Gson gson = new Gson();
                for (SyncTaskInfo info : taskInfos) {
                    TaskInfo taskInfo = gson.fromJson(info.id, TaskInfo.class);
                    // The user and type come from the TaskInfo JSON in the task id, as written by
                    // asyncSubmitExam.
                    if (taskInfo.userId == this.getUserId()) {
                        if ((taskInfo.taskType == TaskInfo.TYPE_COURSE_TEST )) {
                            int k = taskInfo.id;
                            int index = Arrays.binarySearch(answerbatches, k);
                            if (index >= 0) {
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
        public AnswerRecord getAnswerRecord(int answerbatches) {
            return answerRecordDao.getAnswerRecord(answerbatches);
        }

        @Override
        public ExamRecordListResult getExamRecord(int page, int pageSize) {
            // As in getExams, 1 and lower become 10.
            if (pageSize <= 1) {
                pageSize = DEFAULT_PAGESIZE;
            }
            return AbstractCourseTestApi.getInstance().getExamRecord(page, pageSize, this.getUserId(), this.getToken());
        }

        @Override
        public ExamRecordResult getExamRecord(int recordId) {
            return AbstractCourseTestApi.getInstance().getExamRecord(recordId, this.getToken());
        }

        @Override
        public ExamRecordListResult getErrorTopic(int page, int pageSize) {
            if (pageSize <= 1) {
                pageSize = DEFAULT_PAGESIZE;
            }
            return AbstractCourseTestApi.getInstance().getErrorTopic(page, pageSize, this.getUserId(), this.getToken());
        }

        @Override
        public ResultRankListResult getExamDenseRank(int recordId, int page, int pageSize) {
            if (pageSize <= 1) {
                pageSize = DEFAULT_PAGESIZE;
            }
            // page -1 asks for the user's own rank
            boolean myRank = false;
            // The own-rank flag is sent as 1, in place of the page value.
            if (page == -1) {
                myRank = true;
            }

            // For page -1 the flag is 1 and page is still sent as -1; for any other page the flag
            // is 0.
            return AbstractCourseTestApi.getInstance().getExamDenseRank(recordId, myRank ? 1 : 0, page, pageSize, this.getToken());
        }
    }
}
