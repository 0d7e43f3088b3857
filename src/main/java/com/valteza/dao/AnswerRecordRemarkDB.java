/*
 * Keeps string key/value remarks grouped by an integer id, stored as AnswerRecordRemarkBean rows.
 * get returns one id's remarks as a map, put updates rows or inserts one, and remove deletes rows,
 * with put and remove notifying observers of URI after changing rows. SQL errors are printed and
 * swallowed: get returns the map filled so far, and getAll returns an empty list.
 */
package com.valteza.dao;

import android.content.Context;
import android.net.Uri;

import com.j256.ormlite.dao.Dao;
import com.valteza.comm.db.BaseDB;
import com.valteza.dao.bean.exam.AnswerRecordRemarkBean;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnswerRecordRemarkDB extends BaseDB {
    /**
     * Content URI notified by put and remove; observers such as RegisterObserver can listen on it.
     */
    public static final Uri URI = Uri.parse("content://valteza_ExamRemark/");

    public AnswerRecordRemarkDB(Context context) {
        super(context);
    }

    public List<AnswerRecordRemarkBean> getAll() {
        try {
            Dao<AnswerRecordRemarkBean, String> dao = getDao(AnswerRecordRemarkBean.class);
            return dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<AnswerRecordRemarkBean>();
    }

    /**
     * If several rows share a key, the later row's value replaces the earlier one in the map.
     */
    public Map<String, String> get(int associatedId) {
        Map<String, String> map = new HashMap<String, String>();
        try {
            Dao<AnswerRecordRemarkBean, String> dao = getDao(AnswerRecordRemarkBean.class);
            List<AnswerRecordRemarkBean> query = dao.queryBuilder().where().
                    eq("associatedId", associatedId).query();
            for (AnswerRecordRemarkBean answerRecordRemarkBean : query) {
                map.put(answerRecordRemarkBean.key, answerRecordRemarkBean.value);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return map;
    }

    public void put(int associatedId, String key, String value) {
        try {
            Dao<AnswerRecordRemarkBean, String> dao = getDao(AnswerRecordRemarkBean.class);
            AnswerRecordRemarkBean answerRecordRemarkBeanTemp = new AnswerRecordRemarkBean();
            answerRecordRemarkBeanTemp.associatedId = associatedId;
            answerRecordRemarkBeanTemp.key = key;
            // Finds rows whose associatedId and key equal the template's.
            List<AnswerRecordRemarkBean> answerRecordRemarkBeans = dao.queryForMatching(answerRecordRemarkBeanTemp);
            int num = 0;
            // Every existing match for the key gets the new value and a fresh updateDate; a row is
            // inserted only when none exists.
            if (answerRecordRemarkBeans.size() > 0) {
                for (AnswerRecordRemarkBean answerRecordRemarkBean : answerRecordRemarkBeans) {
                    answerRecordRemarkBean.value = value;
                    answerRecordRemarkBean.updateDate = new Date();
                    dao.update(answerRecordRemarkBean);
                    num++;
                }
            } else {
                answerRecordRemarkBeanTemp.value = value;
                answerRecordRemarkBeanTemp.createDate = new Date();
                answerRecordRemarkBeanTemp.updateDate = answerRecordRemarkBeanTemp.createDate;
                dao.create(answerRecordRemarkBeanTemp);
                num++;
            }
            // Each branch adds at least one to num, so any put that throws no exception sends the
            // notification.
            if (num > 0) {
                context.getContentResolver().notifyChange(URI, null);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void remove(int associatedId, String key) {
        try {
            Dao<AnswerRecordRemarkBean, String> dao = getDao(AnswerRecordRemarkBean.class);
            AnswerRecordRemarkBean answerRecordRemarkBean = new AnswerRecordRemarkBean();
            answerRecordRemarkBean.associatedId = associatedId;
            answerRecordRemarkBean.key = key;
            // Deletes the rows matching this associatedId and key (the bean has no id of its own).
            int num = dao.delete(dao.queryForMatchingArgs(answerRecordRemarkBean));
            // Observers are notified only when at least one row was actually deleted.
            if (num > 0) {
                context.getContentResolver().notifyChange(URI, null);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
