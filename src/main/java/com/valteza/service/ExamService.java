/*
 * Declares the exam operations: paged courses, exams, records and wrong topics, loading a paper,
 * and submitting answers by answer batch id. An answer batch is looked up by course id, paper id
 * and paper number, and the local AnswerRecord is fetched and deleted by batch id.
 */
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

public interface ExamService {

    public CourseListResult getCourses(int currentPage, int pageSize);

    public ExamListResult getExams(int courseId, int currentPage, int pageSize);

    public ExamResult getExam(int courseId, int paperId, int paperNum);

    /**
     * Submits one batch and returns a result, while asyncSubmitExam submits the same batch and
     * returns nothing.
     */
    public SubmitExamResult submitExam(int answerbatches);

    public void asyncSubmitExam(int answerbatches);

    public ExamRecordListResult getExamRecord(int currentPage, int pageSize);

    /**
     * Overload: a single int returns one record, while page number plus page size returns a paged list.
     */
    public ExamRecordResult getExamRecord(int id);

    public ExamRecordListResult getErrorTopic(int currentPage, int pageSize);

    /**
     * Returns every batch id for one course, paper and paper number, while getNewAnswerbatches
     * returns a single id.
     */
    public int[] getAllAnswerbatches(int courseId, int paperId, int paperNum);

    public int getNewAnswerbatches(int courseId, int paperId, int paperNum);

    public SparseArray<SyncTaskInfo> getSyncTaskInfo(int...answerbatches);

    public boolean deleteAnswerRecord(int answerbatches);
    
    AnswerRecord getAnswerRecord(int answerbatches);

    /**
     * Takes no arguments; NetListenService calls it each time a network becomes available.
     */
    public void autoSubmitExam();

    public ResultRankListResult getExamDenseRank(int recordId, int currentPage, int pageSize);

}
