/*
 * Persists one answer row per question for a given course, paper, batch, attempt and associated
 * item, with the chosen answer text in answerContent. isHistory defaults to false. Unlike the
 * other table beans here, it has no DatabaseTable annotation.
 */
package com.valteza.dao.bean.exam;

import com.j256.ormlite.field.DatabaseField;
import com.valteza.comm.db.SimpleBean;

/**
 * 答题记录
 *
 *
 */
public class AnswerRecordBean extends SimpleBean {

    @DatabaseField(canBeNull = false)
    public int courseId;

    // 试卷ID
    @DatabaseField(canBeNull = false)
    public int paperId;

    // 批次
    @DatabaseField(canBeNull = false)
    public int paperNum;

    // 答题次数
    @DatabaseField(canBeNull = false)
    public int answerbatches;

    // 关联子项
    @DatabaseField
    public int associatedId;

    // 题目ID
    @DatabaseField(canBeNull = false)
    public int qusetionId;

    // 答题内容
    @DatabaseField
    public String answerContent;

    /**
     * 是否做过的题
     */
    @DatabaseField
    public boolean isHistory = false;
}
