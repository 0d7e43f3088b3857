/*
 * Provides the current user's exam features. Course, paper, exam-record, wrong-question and
 * ranking queries go straight to the exam API singleton, with the user id and token read from the
 * inherited user service. Answer batches are kept in a local answer-record store. A batch is
 * submitted either inline by submitExam, which refetches the paper to build the JSON payload and
 * marks the local record as history on success, or by queuing a background sync task whose id is a
 * JSON-serialized TaskInfo. autoSubmitExam and getSyncTaskInfo parse that same id format back to
 * restart, delete or find those tasks.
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
import com.valteza.api.impl.AbstractExamApi;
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
 * Extends the concrete user service, so each getUserId and getToken call reads the current user
 * from the local user table at the moment of the call.
 */
public abstract class AbstractExamService extends AbstractUserService._UserService implements ExamService {

    public AbstractExamService(Context context) {
        super(context);
    }

    public static AbstractExamService newInstance(Context context) {
        return new _ExamService(context);
    }

    static class _ExamService extends AbstractExamService {

        /**
         * Replaces any requested page size of 1 or less, so a requested size of 1 also becomes 10.
         */
        static final int DEFAULT_PAGESIZE = 10;

        AnswerRecordDao answerRecordDao;

        /**
         * Hides the field of the same name in the user service. Both are filled by the same
         * system-service lookup and may be null, which every method that uses this one checks.
         */
        SyncTaskHelper syncTaskHelper;


        public _ExamService(Context context) {
            super(context);
            answerRecordDao = new AnswerRecordDao(context);
            syncTaskHelper = (SyncTaskHelper) getContext().getSystemService("synctask_service");
        }

        @Override
        public CourseListResult getCourses(int currentPage, int pageSize) {
            return AbstractExamApi.getInstance().getCourses(currentPage, pageSize, getUserId(), getToken());
        }

        @Override
        public ExamListResult getExams(int courseId, int currentPage, int pageSize) {
            pageSize = pageSize > 1 ? pageSize : DEFAULT_PAGESIZE;
            return AbstractExamApi.getInstance().getExams(courseId, currentPage, pageSize, getUserId(), getToken());
        }

        @Override
        public ExamResult getExam(int courseId, int paperId, int paperNum) {
            return AbstractExamApi.getInstance().getExam(courseId, paperId, paperNum, getToken());
        }

        @Override
        public int getNewAnswerbatches(int courseId, int paperId, int paperNum) {
            return answerRecordDao.getNewBatches(courseId, paperId, paperNum, getUserId());
        }

        @Override
        public int[] getAllAnswerbatches(int courseId, int paperId, int paperNum) {
            return answerRecordDao.getAllbatches(courseId, paperId, paperNum, getUserId());
        }

        @Override
        public boolean deleteAnswerRecord(int answerbatches) {
            return answerRecordDao.delete(answerbatches);
        }

        @Override
        public SubmitExamResult submitExam(int answerbatches) {
            // Result codes: 2 means the batch was already submitted, 3 means the local record is
            // gone, and 4 means the local answers could not be turned into JSON. Otherwise the
            // server's result is returned, or null when the paper fetch or the submit call fails.
            AnswerRecord answerRecord = answerRecordDao.getAnswerRecord(answerbatches);
            if (answerRecord != null) {
                if (answerRecord.isHistory) {
                    SubmitExamResult result = new SubmitExamResult();
                    result.resultCode = 2;
                    return result;
                } else {
                    // The paper is fetched again because getJsonStr needs the paper data to turn
                    // the stored answers into the submit payload.
                    ExamResult examResult = AbstractExamApi.getInstance().getExam(answerRecord.courseId, answerRecord.paperId, answerRecord.paperNum, getToken());
                    if (examResult != null && examResult.resultCode == 0 && examResult.getData() != null) {
                        SubmitExamResult result;
                        try {
                            String jsonStr = answerRecord.getJsonStr(examResult.getData());
                            // The startTime remark is parsed as epoch milliseconds and formatted
                            // in the device's default time zone. The duration remark is sent as
                            // stored.
                            result = AbstractExamApi.getInstance().submitExam(jsonStr, getUserId(), answerRecord.courseId, answerRecord.paperId, answerRecord.paperNum, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(answerRecord.getRemark("startTime")))), answerRecord.getRemark("duration"), getToken());
                        } catch (JSONException e) {
                            //如果本地json有误，直接返回 数据异常的提示
                            e.printStackTrace();
                            result = new SubmitExamResult();
                            result.resultCode = 4;
                        }
                        if (result != null) {
                            // Only a successful submit (code 0) marks the record as history, so a
                            // later call on the same batch returns code 2 instead of submitting
                            // again.
                            if (result.resultCode == 0)
                                answerRecordDao.markHistory(answerbatches, true);
                            return result;
                        }
                    }
                }
            } else {
                SubmitExamResult result = new SubmitExamResult();
                //考试提交失败，存储记录已被删除
                result.resultCode = 3;
                return result;
            }
            // Reached when the paper fetch fails, returns a nonzero code or has no data, or when
            // the submit API returns null.
            return null;
        }

        @Override
        public void asyncSubmitExam(int answerbatches) {
            if (syncTaskHelper != null) {
                SyncTaskInfo syncTaskInfo = new SyncTaskInfo();
                TaskInfo taskInfo = new TaskInfo();
                taskInfo.id = answerbatches;
                taskInfo.taskType = TaskInfo.TYPE_EXAM;
                taskInfo.userId = getUserId();
                // The id holds the batch number, the exam type and the user id as JSON.
                // getSyncTaskInfo and autoSubmitExam decode this id to match tasks, so its shape
                // must stay compatible with TaskInfo.
                syncTaskInfo.id = new Gson().toJson(taskInfo);
                syncTaskInfo.name = "提交试卷";
                // Starts in the INVALID state and is handed to the helper. The parameter bean
                // carries the batch number so that the task can do the submit itself.
                syncTaskInfo.state = SyncTask.State.INVALID.getValue();

                SubmitExamParamBean submitExamParamBean = new SubmitExamParamBean(getContext(), answerbatches);
                syncTaskInfo.setParamBean(submitExamParamBean);

                syncTaskHelper.startTask(syncTaskInfo);
            }
        }

        @Override
        public void autoSubmitExam() {
            if(syncTaskHelper != null) {
                List<SyncTaskInfo> syncTaskInfos = syncTaskHelper.getAllSyncTaskInfo();
                TaskInfo taskInfo;
                // Goes through every stored task of the exam type, whatever its user id. Tasks at
                // 100 percent or more are removed, and all others are started again. Any exception
                // is caught per task, so one unreadable id does not stop the loop.
                for (SyncTaskInfo syncTaskInfo : syncTaskInfos) {
                    try {
                        taskInfo = TaskInfo.parse(syncTaskInfo);
                        if (taskInfo.taskType == TaskInfo.TYPE_EXAM) {
                            if (syncTaskInfo.progress >= 100) {
                                syncTaskHelper.deleteTask(syncTaskInfo);
                            } else {
                                syncTaskHelper.startTask(syncTaskInfo);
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
            if(syncTaskHelper != null) {
                // The sort is needed for the binary search below and reorders the caller's array
                // in place. For example, {7, 3} becomes {3, 7}, and a task whose batch is 7 is
                // then found.
                Arrays.sort(answerbatches);
                SparseArray<SyncTaskInfo> syncTaskInfoSparse = new SparseArray<>();
                List<SyncTaskInfo> syncTaskInfos = syncTaskHelper.getAllSyncTaskInfo();
                //遍历全部任务，查找当前用户的考试提交任务
                Gson gson = new Gson();
                TaskInfo taskInfo;
                int answerbatch;
                for (SyncTaskInfo syncTaskInfo : syncTaskInfos) {
                    taskInfo = gson.fromJson(syncTaskInfo.id, TaskInfo.class);
                    // Keeps only the current user's exam tasks whose batch was requested. If two
                    // tasks share a batch, the later one in the list replaces the earlier one in
                    // the map.
                    if (taskInfo.userId == getUserId() && taskInfo.taskType == TaskInfo.TYPE_EXAM) {
                        answerbatch = taskInfo.id;
                        if (Arrays.binarySearch(answerbatches, answerbatch) >= 0) {
                            syncTaskInfoSparse.put(answerbatch, syncTaskInfo);
                        }
                    }
                }
                return syncTaskInfoSparse;
            }
            // With no sync helper, the caller gets an empty map rather than null.
            return new SparseArray<>();
        }

        @Override
        public AnswerRecord getAnswerRecord(int answerbatches) {
            return answerRecordDao.getAnswerRecord(answerbatches);
        }

        @Override
        public ExamRecordListResult getExamRecord(int currentPage, int pageSize) {
            pageSize = pageSize > 1 ? pageSize : DEFAULT_PAGESIZE;
            return AbstractExamApi.getInstance().getExamRecord(currentPage, pageSize, getUserId(), getToken());
        }

        @Override
        public ExamRecordResult getExamRecord(int paperLogId) {
            return AbstractExamApi.getInstance().getExamRecord(paperLogId, getToken());
        }

        @Override
        public ExamRecordListResult getErrorTopic(int currentPage, int pageSize) {
            pageSize = pageSize > 1 ? pageSize : DEFAULT_PAGESIZE;
            return AbstractExamApi.getInstance().getErrorTopic(currentPage, pageSize, getUserId(), getToken());
        }

        @Override
        public ResultRankListResult getExamDenseRank(int recordId,int currentPage,int showNum){
            showNum = showNum > 1 ? showNum : DEFAULT_PAGESIZE;
            //页码为-1时查询范围取1，否则取0
            int rankRange = currentPage != -1 ? 0 : 1;
            return AbstractExamApi.getInstance().getExamDenseRank(recordId,rankRange,currentPage,showNum,getToken());
        }

    }

}
