/*
 * Defines a task that submits one batch of exam answers, identified by the stored answerbatches
 * value, through AbstractExamService using the context given at construction. The callable reports
 * START, then STOP at 100 and true on result code 0, or STOP at 0 and false otherwise. stop and
 * delete do nothing, so a submission runs to its end once started.
 */
package com.valteza.service.synctask.paramBean;

import android.content.Context;

import com.valteza.api.bean.exam.SubmitExamResult;
import com.valteza.comm.sync.SyncTask;
import com.valteza.comm.sync.imp.synctask.ParamBean;
import com.valteza.comm.sync.imp.synctask.SimpleSyncTask;
import com.valteza.service.impl.AbstractExamService;

/**
 * 交卷任务定义
 */
public class SubmitExamParamBean extends ParamBean {
    private static String ANSWERBATCHES = "answerbatches";
    private Context mContext;

    public SubmitExamParamBean(Context context) {
        this.mContext = context;
    }

    public SubmitExamParamBean(Context context, int answerbatches) {
        this.mContext = context;
        setAnswerbatches(answerbatches);
    }

    public void setAnswerbatches(int answerbatches) {
        param.put(ANSWERBATCHES, String.valueOf(answerbatches));
    }

    /**
     * Missing or empty gives -1, which is passed to submitExam as is.
     */
    public int getAnswerbatches() {
        String value = param.get(ANSWERBATCHES);
        if (value == null || "".equals(value))
            return -1;
        return Integer.valueOf(value);
    }


    @Override
    public SyncTask<?> getSyncTask() {
        return new SimpleSyncTask<>(new SimpleSyncTask.SimpleCallable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                stateChange(SyncTask.State.START, 0);
                AbstractExamService abstractExamService = AbstractExamService.newInstance(mContext);
                SubmitExamResult result = abstractExamService.submitExam(getAnswerbatches());
                if (result != null && result.resultCode == 0) {
                    stateChange(SyncTask.State.STOP, 100);
                    return true;
                } else {
                    // Failure is reported as STOP, not ERROR, so only the progress value and the
                    // return value tell it apart from success.
                    stateChange(SyncTask.State.STOP, 0);
                    return false;
                }

            }

            @Override
            public void stop() {
            }

            @Override
            public void delete() {
            }
        });
    }

}
