package com.valteza.service;

import android.util.SparseArray;

import com.valteza.api.bean.course.CourseListResult;
import com.valteza.api.bean.exam.ExamListResult;
import com.valteza.api.bean.exam.ExamRecordListResult;
import com.valteza.api.bean.exam.ExamRecordResult;
import com.valteza.api.bean.exam.ExamResult;
import com.valteza.api.bean.exam.ResultRankListResult;
import com.valteza.api.bean.exam.SubmitExamResult;
import com.valteza.comm.sync.SyncTaskInfo;
import com.valteza.dao.bean.exam.AnswerRecord;

/**
 * Exam operations. NetListenService holds two implementations of this interface, one for exams and
 * one for course tests.
 */
public interface ExamService {

    public CourseListResult getCourses(int type, int pageNumber);

    public ExamListResult getExams(int id, int type, int pageNumber);

    public ExamResult getExam(int id, int xs, int examType);

    public SubmitExamResult submitExam(int id);

    public void asyncSubmitExam(int id);

    public ExamRecordListResult getExamRecord(int type, int pageNumber);

    /**
     * Overload: a single int returns one record, while type plus page number returns a paged list.
     */
    public ExamRecordResult getExamRecord(int id);

    public ExamRecordListResult getErrorTopic(int type, int pageNumber);

    public int[] getAllAnswerbatches(int id, int courseId, int examType);

    public int getNewAnswerbatches(int id, int courseId, int examType);

    public SparseArray<SyncTaskInfo> getSyncTaskInfo(int...taskType);

    public boolean deleteAnswerRecord(int id);
    
    AnswerRecord getAnswerRecord(int examid);

    /**
     * NetListenService calls this each time a network becomes available.
     */
    public void autoSubmitExam();

    public ResultRankListResult getExamDenseRank(int id, int courseId, int examType);

}
