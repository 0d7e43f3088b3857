/*
 * Keeps one answer attempt in memory as a map from question id to a comma-separated answer-id
 * string, plus string remarks. It turns that map into upload JSON, per-type right and wrong
 * counts, and a result summary. put and putRemark call the abstract putDB and putRemarkDB hooks
 * before updating the in-memory maps, so subclasses decide how each change is stored.
 * getAnswerProfile scores every topic through isRight, and getExamResult builds on that profile,
 * so both read only what data currently holds.
 */
package com.valteza.dao.bean.exam;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.valteza.api.bean.exam.ExamItemBean;
import com.valteza.api.bean.exam.ExamResultResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public abstract class AnswerRecord {
    public int associatedId; // 关联子项
    public int paperId; // 试卷Id
    public int paperNum; // 答题批次
    public int courseId;
    public int answerbatches;//答题次数
    public boolean isHistory  ;
    // 题目id:答案id
    protected SparseArray<String> data;
    protected Map<String, String> remark;

    public AnswerRecord() {
        data = new SparseArray<String>();
        remark = new HashMap<String, String>();
    }

    /**
     * Works on a clone, so later changes to the passed array do not reach this record, and changes
     * here do not reach the caller's array.
     */
    public AnswerRecord(SparseArray<String> _data) {
        this.data = _data.clone();
        this.remark = new HashMap<String, String>();
    }

    /**
     * Both answers and remarks go into new containers owned by this record.
     */
    public AnswerRecord(SparseArray<String> _data, Map<String, String> _remark) {
        this.data = _data.clone();
        this.remark = new HashMap<String, String>(_remark);
    }

    public abstract void putDB(int qusetionId, String answersId);

    /**
     * 答题记录
     *
     * @param qusetionId
     * @param answerContainer
     */
    public void put(int qusetionId, String answerContainer) {
        // The storage hook runs first, so if it throws, the in-memory answer is left unchanged. A
        // second put for the same question replaces the earlier answer.
        putDB(qusetionId, answerContainer);
        data.put(qusetionId, answerContainer);
    }

    public String get(int qusetionId) {
        // An unanswered question yields an empty string, never null. isRight always scores an
        // empty string as wrong, because splitting it gives one empty piece and a valid answer id
        // is never empty.
        return data.get(qusetionId, "");
    }

    public abstract void putRemarkDB(String key, String value);

    public void putRemark(String key, String value) {
        putRemarkDB(key, value);
        remark.put(key, value);
    }

    public String getRemark(String key) {
        return remark.get(key);
    }

    /**
     * 答题数据转JSON字符串
     *
     * @param examItemBean
     * @return
     * @throws JSONException
     */
    public String getJsonStr(ExamItemBean examItemBean) throws JSONException {
        // [{questionId:3333,answerIds:[444,333,444]}]
        JSONStringer jsonStringer = new JSONStringer();
        jsonStringer.array();
        // Null topics are skipped. Every other topic gets an entry, with an empty answerIds array
        // if it was never answered.
        for (ExamItemBean.Topic topic : examItemBean.data) {
            if (topic != null) {
                JSONObject jo = new JSONObject();
                jo.put("questionId", topic.id);
                String ids = data.get(topic.id);
                JSONArray m = new JSONArray();
                if (ids != null) {
                    // Blank pieces are dropped, but the kept pieces are not trimmed: "12, ,15"
                    // gives ["12","15"], while "12, 15" gives ["12"," 15"]. Values stay strings,
                    // not numbers.
                    String answerIdStr[] = ids.split(",");
                    for (String answerId : answerIdStr) {
                        if (!"".equals(answerId.trim()))
                            m.put(answerId);
                    }
                }
                jo.put("answerIds", m);
                jsonStringer.value(jo);
            }
        }
        jsonStringer.endArray();
        return jsonStringer.toString();
    }

    /**
     * 
     * @param topic
     * @param _answerIds
     *            格式为：“ids”， 格式为：“ids,ids,ids”
     * @return
     */
    public static boolean isRight(ExamItemBean.Topic topic, String _answerIds) {
        if (_answerIds != null) {
            _answerIds=_answerIds.trim();
            // Only one leading comma and one trailing comma are removed, so ",5,9," becomes "5,9"
            // before splitting.
            if(_answerIds.startsWith(","))
            	_answerIds=_answerIds.substring(1, _answerIds.length());
            if(_answerIds.endsWith(","))
            	_answerIds=_answerIds.substring(0, _answerIds.length()-1);
            String answerIds[] = _answerIds.split(",");
            List<String> answers = new ArrayList<String>();
            // The correct set is the ids of answers with valid == 1, turned into decimal strings
            // so they compare with the stored ids.
            for (ExamItemBean.Topic.Answer am : topic.answerList) {
                if (am.valid == 1) {
                    answers.add(String.valueOf(am.id));
                }
            }
            String rightStr[] = answers.toArray(new String[answers.size()]);

            // Sorting both sides makes the check ignore order, so "9,5" matches valid ids 5 and 9.
            // A duplicate, missing or extra id, or a space around an id, makes the arrays differ
            // and the answer counts as wrong.
            Arrays.sort(answerIds);
            Arrays.sort(rightStr);

            return Arrays.equals(answerIds, rightStr);
        }
        return false;
    }

    /**
     * 获得顺序答题数据
     *
     * @return
     */
    public AnswerProfile getAnswerProfile(ExamItemBean examItemBean) {
        SparseIntArray topicTypes = new SparseIntArray();
        AnswerProfile answerProfile = new AnswerProfile();
        for (ExamItemBean.Topic topic : examItemBean.data) {
            // Storing each type as a key collects the distinct types. SparseIntArray keeps its
            // keys ascending, so topicType ends up sorted by type value, not by first appearance:
            // types 3, 1, 3 give [1, 3].
            topicTypes.put(topic.topicType.getValue(), 0);
            String answerIds = get(topic.id);
            // Unanswered topics fall into the wrong branch, and only fully correct topics add
            // their score to results.
            if (isRight(topic, answerIds)) {
                // 对
                answerProfile.rightCount.put(topic.topicType.getValue(),
                        answerProfile.rightCount.get(topic.topicType.getValue(), 0) + 1);
                // 分数
                answerProfile.results += topic.score;
            } else {
                // 错
                answerProfile.wrongCount.put(topic.topicType.getValue(),
                        answerProfile.wrongCount.get(topic.topicType.getValue(), 0) + 1);
            }
        }
        // 获得题型顺序
        answerProfile.topicType = new int[topicTypes.size()];
        for (int i = answerProfile.topicType.length - 1; i >= 0; i--) {
            answerProfile.topicType[i] = topicTypes.keyAt(i);
        }

        return answerProfile;

    }

    /**
     * 根据答题数据获得测试结果数据
     * @param examItemBean
     * @return
     */
    public ExamResultResult getExamResult(ExamItemBean examItemBean){
    	
    	ExamResultResult result=new ExamResultResult();
    	// resultCode is set to 0 and data starts empty, so an exam with no topics returns a result
    	// with no items.
    	result.resultCode=0;
    	result.name=examItemBean.name;
    	result.totalPoints=examItemBean.totalPoints;
    	result.data=new ArrayList<ExamResultResult.Item>();
    	AnswerProfile answerProfile=getAnswerProfile(examItemBean);
    	if(answerProfile.topicType==null ||answerProfile.topicType.length==0 ){
    		return result;
    	}
    	// Builds one item per type, in the ascending order of topicType. A type with no right or
    	// no wrong answers reports 0 through the default of get.
    	for(int i=0,l=answerProfile.topicType.length;i<l;i++){
    		ExamResultResult.Item item=new ExamResultResult.Item();
    		item.topicType=answerProfile.topicType[i];
    		item.rightNum=answerProfile.rightCount.get(item.topicType, 0);
    		item.wrongNum=answerProfile.wrongCount.get(item.topicType, 0);
    		result.data.add(item);
    	}
    	return result;
    }
}
