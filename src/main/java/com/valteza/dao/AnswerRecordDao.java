/*
 * Stores exam answers as rows grouped by a batch number: each batch has one header row with
 * qusetionId -1 plus one row per question key. getNewBatches picks the next batch number and
 * writes its header row. getAnswerRecord reads the header, then the answer rows, then the remarks
 * held by AnswerRecordRemarkDB, into an _AnswerRecord whose putDB and putRemarkDB write changes
 * back through this DAO. The DAO creates its own AnswerRecordRemarkDB, so close shuts down both.
 */
package com.valteza.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.valteza.comm.db.SimpleDB;
import com.valteza.dao.bean.exam.AnswerRecord;
import com.valteza.dao.bean.exam.AnswerRecordBean;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class AnswerRecordDao extends SimpleDB<AnswerRecordBean> {

    /**
     * Remark store filled by _AnswerRecord.putRemarkDB and read by getAnswerRecord; both pass the
     * batch number as its integer id.
     */
    AnswerRecordRemarkDB answerRecordRemarkDB;

    public AnswerRecordDao(Context context) {
        super(context, AnswerRecordBean.class);
        answerRecordRemarkDB = new AnswerRecordRemarkDB(context);
    }

    @Override
    public void close() {
        super.close();
        answerRecordRemarkDB.close();
    }

    /**
     * 获取一个新的答题记录批次号
     * 并插入一条批次记录
     *
     * @return 失败：-1 成功：答题批次号
     */
    public int getNewBatches( int courseId, int paperId, int paperNum, int associatedId) {
        try {
            Dao<AnswerRecordBean, String> dao = getDao();
            // Groups by batch in descending order, so the first row holds the highest batch in the
            // whole table, with no course or paper filter; on an empty table the result is null.
            AnswerRecordBean highestBatch = dao.queryBuilder().selectColumns("answerbatches").groupBy("answerbatches").orderBy("answerbatches", false).queryForFirst();
            int newBatches = 0;
            if (highestBatch != null) newBatches = highestBatch.answerbatches;
            // Example: if the highest batch is 7, the new batch is 8; with an empty table or a
            // highest value of 0, it is 1.
            if (newBatches > 0) newBatches++;
            else newBatches = 1;
            AnswerRecordBean answerRecordBean = new AnswerRecordBean();
            answerRecordBean.answerbatches = newBatches;
            answerRecordBean.courseId = courseId;
            answerRecordBean.paperId = paperId;
            answerRecordBean.paperNum = paperNum;
            // The -1 question id marks this row as the batch header, which getAnswerRecord looks
            // up.
            answerRecordBean.qusetionId = -1;
            answerRecordBean.associatedId = associatedId;
            // A -1 result from createForDB is passed on as -1, so callers cannot tell an insert
            // failure from an SQL error.
            int result = createForDB(answerRecordBean);
            if (result != -1) return newBatches;
            else return -1;
        } catch (SQLException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 获取所有的答题记录批次号
     *
     * @return 失败：长度为0的数组
     */
    public int[] getAllbatches( int courseId, int paperId, int paperNum, int associatedId) {
        try {
            Dao<AnswerRecordBean, String> dao = getDao();
            // Lists the distinct batch numbers for this exact course, paper, paperNum and
            // associatedId, in ascending order.
            List<AnswerRecordBean> answerRecordBeans = dao.queryBuilder()
                    .selectColumns("answerbatches").groupBy("answerbatches")
                    .orderBy("answerbatches", true)
                    .where().eq("courseId", courseId)
                    .and().eq("paperId", paperId)
                    .and().eq("paperNum", paperNum)
                    .and().eq("associatedId", associatedId).query();
            int[] allbatches = new int[answerRecordBeans.size()];
            // The copy keeps the query's ascending order; no matches give an empty array, the same
            // as the error case.
            for (int i = answerRecordBeans.size() - 1; i >= 0; i--) {
                allbatches[i] = answerRecordBeans.get(i).answerbatches;
            }
            return allbatches;
        } catch (SQLException e) {
            e.printStackTrace();
            return new int[0];
        }
    }

    /**
     * 删除答题记录
     *
     * @param answerbatches 答题批次号
     * @return 成功true 否则false
     */
    public boolean delete(int answerbatches) {
        try {
            Dao<AnswerRecordBean, String> dao = getDao();
            DeleteBuilder<AnswerRecordBean, String> deleteBuilder = dao.deleteBuilder();
            // Removes the header and every answer row of the batch; remarks in
            // AnswerRecordRemarkDB are left in place. Returns true even when no row matched.
            deleteBuilder.where().eq("answerbatches", answerbatches);
            deleteBuilder.delete();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 设置答题记录是否是历史记录
     *
     * @param answerbatches 答案批次
     * @param isHistory     是否历史记录
     */
    public boolean markHistory(int answerbatches, boolean isHistory) {
        try {
            Dao<AnswerRecordBean, String> dao = getDao();
            UpdateBuilder<AnswerRecordBean, String> updateBuilder = dao.updateBuilder();
            // Sets updateDate and isHistory on every row of the batch, the header included.
            updateBuilder.updateColumnValue("updateDate", new Date());
            updateBuilder.updateColumnValue("isHistory", isHistory);
            updateBuilder.where().eq("answerbatches", answerbatches);
            updateBuilder.update();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 获取答题记录
     *
     * @param answerbatches 答题批次号
     * @return 找不到返回null
     */
    public AnswerRecord getAnswerRecord(int answerbatches) {

        try {
            Dao<AnswerRecordBean, String> dao = getDao();
            QueryBuilder<AnswerRecordBean, String> queryBuilder = dao.queryBuilder();
            // Only the header row supplies the course, paper and history fields, so a batch
            // without a header returns null even if it has answer rows.
            List<AnswerRecordBean> answerRecordBeans = queryBuilder.selectColumns("courseId",
                    "paperId", "paperNum", "isHistory", "associatedId")
                    .where().eq("answerbatches", answerbatches)
                    .and().eq("qusetionId", -1).query();
            if (answerRecordBeans.size() > 0) {
                AnswerRecordBean header = answerRecordBeans.get(0);
                _AnswerRecord answerRecord = new _AnswerRecord();
                answerRecord.answerbatches = answerbatches;
                answerRecord.courseId = header.courseId;
                answerRecord.paperId = header.paperId;
                answerRecord.paperNum = header.paperNum;
                answerRecord.associatedId = header.associatedId;
                answerRecord.isHistory = header.isHistory;

                // ge(-1) also matches the header row, so the data map receives an entry under key
                // -1 carrying the header's answerContent.
                List<AnswerRecordBean> answerContent = dao.queryBuilder().selectColumns("answerContent", "qusetionId")
                        .where().eq("answerbatches", answerbatches)
                        .and().ge("qusetionId", -1).query();
                for (AnswerRecordBean answerRecordBean : answerContent) {
                    answerRecord._put(answerRecordBean.qusetionId, answerRecordBean.answerContent);
                }

                // Remarks are fetched by batch number, the same id putRemarkDB stores them under.
                Map<String, String> remarks = answerRecordRemarkDB.get(answerbatches);
                for (String key : remarks.keySet()) {
                    answerRecord._putRemarkDB(key, remarks.get(key));
                }

                return answerRecord;
            } else {
                return null;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The _put methods fill the in-memory maps while a record is loaded, without touching the
     * database, and the overridden putDB and putRemarkDB persist values.
     */
    class _AnswerRecord extends AnswerRecord {

        public void _put(int key, String value) {
            this.data.put(key, value);
        }

        @Override
        public void putDB(int key, String value) {
            try {
                Dao<AnswerRecordBean, String> dao = getDao();
                // Finds the rows for this question key that match all of the record's identifying
                // fields.
                List<AnswerRecordBean> answerRecordBeans = dao.queryBuilder().where().eq("answerbatches", answerbatches)
                        .and().eq("courseId", courseId)
                        .and().eq("paperId", paperId)
                        .and().eq("paperNum", paperNum)
                        .and().eq("associatedId", associatedId)
                        .and().eq("qusetionId", key).query();
                // Exactly one match is updated in place. Duplicates are deleted and replaced by a
                // single new row, and no match creates one. Example: two rows for key 5 become one
                // row holding the new value.
                if (answerRecordBeans.size() == 1) {
                    answerRecordBeans.get(0).answerContent = value;
                    updataForDB(answerRecordBeans.get(0));
                } else {
                    if (answerRecordBeans.size() > 1) {
                        deleteForDB(answerRecordBeans);
                    }
                    AnswerRecordBean answerRecordBean = new AnswerRecordBean();
                    answerRecordBean.courseId = this.courseId;
                    answerRecordBean.paperId = this.paperId;
                    answerRecordBean.paperNum = this.paperNum;
                    answerRecordBean.qusetionId = key;
                    answerRecordBean.answerContent = value;
                    answerRecordBean.answerbatches = this.answerbatches;
                    // A new row inherits the record's isHistory flag, so it matches the batch's
                    // other rows.
                    answerRecordBean.isHistory = this.isHistory;
                    answerRecordBean.associatedId = this.associatedId;
                    createForDB(answerRecordBean);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        public void _putRemarkDB(String key, String value) {
            this.remark.put(key, value);
        }

        @Override
        public void putRemarkDB(String key, String value) {
            // Stored under the batch number, which getAnswerRecord later uses to read it back.
            answerRecordRemarkDB.put(this.answerbatches, key, value);
        }
    }
}
