/*
 * Shows one exam topic, taken from the parent fragment's ExamResult, as a list: a header with a
 * type label and the topic's HTML content, then one row per answer option. All data goes through
 * the CallBack parent captured in onAttach, so every data read must come after attach. The 1-based
 * topic number comes from the arguments set by newFragment. Outside analysis mode a tap writes the
 * choice into the parent's AnswerRecord, redraws the markers and asks the parent to recount
 * unanswered topics. In analysis mode the list takes no taps and instead shows which options have
 * valid equal to 1.
 */
package com.valteza.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valteza.api.bean.exam.ExamItemBean;
import com.valteza.api.bean.exam.ExamResult;
import com.valteza.dao.bean.exam.AnswerRecord;
import com.valteza.xmuedu.R;

public class TopicFragment extends Fragment {

    /**
     * Argument key shared by newFragment, which writes it, and getTopicNo, which reads it.
     */
    private static final String TOPICNO = "topicNo";

    /**
     * topicNo is 1-based, because onViewCreated reads data element topicNo - 1.
     */
    public static Fragment newFragment(int topicNo) {
        TopicFragment topicFragment = new TopicFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(TOPICNO, topicNo);
        topicFragment.setArguments(bundle);
        return topicFragment;
    }

    /**
     * Implemented by the parent fragment, which owns the exam data and the answer record that this
     * fragment reads and writes.
     */
    interface CallBack {
        ExamResult getExamResult();

        AnswerRecord getAnswerRecord();

        boolean isAnalysis();
    }

    /**
     * Set in onAttach only when the parent fragment implements CallBack, and read later by
     * onViewCreated and getView.
     */
    CallBack callBack;

    /**
     * Falls back to 1 when arguments exist but lack the key, and to 0 when there are no arguments
     * at all.
     */
    private int getTopicNo() {
        return getArguments() == null ? 0 : getArguments().getInt(TOPICNO, 1);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Only the parent fragment is checked, not the host activity, so this fragment must be
        // nested inside a CallBack fragment.
        if (getParentFragment() instanceof CallBack) {
            callBack = (CallBack) getParentFragment();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_listview, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The header is inflated without a parent, and addHeaderView below is what puts it into
        // the list.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.topic, null);
        // Topic 1 is data element 0.
        final ExamItemBean.Topic topic = getExamResult().getData().data.get(getTopicNo() - 1);

        // Types 1, 2 and 3 each get their own label, and any other value gets a fallback label;
        // the same label fills both header text views and the content page.
        String topicType;
        if (topic.topicType.getValue() == 1) {
            topicType = "单选题";
        } else if (topic.topicType.getValue() == 2) {
            topicType = "多选题";
        } else if (topic.topicType.getValue() == 3) {
            topicType = "判断题";
        } else {
            topicType = "未知";
        }

        ((TextView) headerView.findViewById(R.id.tv_topic1)).setText(topicType);
        ((TextView) headerView.findViewById(R.id.tv_topic2)).setText(topicType);

        ((WebView) headerView.findViewById(R.id.tv_topic_content)).loadDataWithBaseURL(null, "<head><base href='http://netedu.example' /></head>" +
                "<body bgcolor='#DCEDFC'>" +
                "<font color='#DCEDFC'>" + topicType + "占</font>" +
                topic.content +
                "</body>", "text/html", "utf-8", null);

        ListView listView = view.findViewById(R.id.listView);
        // The header is added as non-selectable and occupies list position 0, so every answer row
        // sits one position later in the click handler.
        listView.addHeaderView(headerView, null, false);
        // The adapter is kept in a field so that the click listener can call notifyDataSetChanged
        // after it changes the record.
        listView.setAdapter(baseAdapter = new BaseAdapter() {

            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());

            @Override
            public int getCount() {
                // A null answerList shows no option rows rather than failing.
                return topic.answerList == null ? 0 : topic.answerList.size();
            }

            @Override
            public ExamItemBean.Topic.Answer getItem(int position) {
                return topic.answerList.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The row id is the answer's own id, but the click handler looks the answer up by
                // position instead.
                return getItem(position).id;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ExamItemBean.Topic.Answer answer = getItem(position);
                ViewHolder viewHolder;
                // Row views are looked up only when a row is inflated; a recycled row reuses the
                // holder stored in its tag.
                if (convertView == null) {
                    convertView = layoutInflater.inflate(R.layout.answer_item, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.tv_title = convertView.findViewById(R.id.tv_title);
                    viewHolder.tv_no = convertView.findViewById(R.id.tv_no);
                    viewHolder.iv_right = convertView.findViewById(R.id.iv_right);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                // The record maps a topic id to a string of answer ids: a single id for types 1
                // and 3, and comma-separated ids for type 2.
                String savedAnswer = getAnswerRecord().get(topic.id);
                switch (topic.topicType.getValue()) {
                    case 1:
                    case 3:
                        // For example, with "12" recorded, the option with id 12 gets exam_xh1 and
                        // every other option gets exam_xh2; trim makes " 12" match too.
                        if (savedAnswer == null || !String.valueOf(answer.id).equals(savedAnswer.trim())) {
                            viewHolder.tv_no.setBackgroundResource(R.drawable.exam_xh2);
                        } else {
                            viewHolder.tv_no.setBackgroundResource(R.drawable.exam_xh1);
                        }
                        break;
                    case 2:
                        if (savedAnswer != null) {
                            // For example, "3, 5" splits into "3" and " 5", and after trimming,
                            // options 3 and 5 get exam_xh1 while the rest keep exam_xh2.
                            String[] splits = savedAnswer.split(",");
                            int resId = R.drawable.exam_xh2;
                            for (String split : splits) {
                                if (String.valueOf(answer.id).equals(split.trim())) {
                                    resId = R.drawable.exam_xh1;
                                    break;
                                }
                            }
                            viewHolder.tv_no.setBackgroundResource(resId);
                        }
                        break;
                    default:
                        viewHolder.tv_no.setBackgroundResource(R.drawable.exam_xh2);
                        break;
                }

                viewHolder.tv_no.setText(answer.answerCode);
                viewHolder.tv_title.setText("" + answer.answerContent);

                // The tick image is changed only in analysis mode, where it is shown just for
                // answers whose valid equals 1.
                if (callBack.isAnalysis()) {
                    viewHolder.iv_right.setVisibility(answer.valid != 1 ? View.GONE : View.VISIBLE);
                }

                return convertView;
            }

            class ViewHolder {
                TextView tv_title;
                TextView tv_no;
                ImageView iv_right;
            }
        });

        // The listener is attached only outside analysis mode, so answers can't change while the
        // analysis is shown.
        if (!callBack.isAnalysis()) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 is the header, so answers are read at position - 1.
                    if (position == 0) {
                        return;
                    }
                    ExamItemBean.Topic.Answer answer = topic.answerList.get(position - 1);
                    String savedAnswer;
                    switch (topic.topicType.getValue()) {
                        case 1:
                        case 3:
                            // Single-answer types overwrite the record with the tapped id, so
                            // tapping the same option again leaves it unchanged.
                            getAnswerRecord().put(topic.id, String.valueOf(answer.id));
                            break;
                        case 2:
                            // Type 2 toggles the tapped id. With "3,5" recorded, tapping 5 builds
                            // ",3" and stores "3"; tapping 7 instead builds ",3,5,7" and stores
                            // "3,5,7".
                            String newSavedAnswer = "";
                            if ((savedAnswer = getAnswerRecord().get(topic.id)) != null) {
                                boolean exist = false;
                                String[] splits = savedAnswer.split(",");
                                for (String split : splits) {
                                    if (String.valueOf(answer.id).equals(split.trim())) {
                                        exist = true;
                                    } else {
                                        newSavedAnswer += "," + split.trim();
                                    }
                                }
                                if (!exist) {
                                    newSavedAnswer += "," + String.valueOf(answer.id);
                                }
                                // The string is empty only when the tapped id was the sole
                                // recorded one. In that case the record is cleared.
                                if (newSavedAnswer.startsWith(",")) {
                                    // Drops the leading comma that the loop puts before every kept
                                    // or added id.
                                    getAnswerRecord().put(topic.id, newSavedAnswer.substring(1, newSavedAnswer.length()));
                                } else {
                                    getAnswerRecord().put(topic.id, newSavedAnswer);
                                }
                            } else {
                                // With no record yet, the tapped id becomes the whole list.
                                getAnswerRecord().put(topic.id, String.valueOf(answer.id));
                            }
                            break;
                    }
                    // Redraws the rows so the markers show the updated record, then asks the
                    // parent to recount.
                    baseAdapter.notifyDataSetChanged();
                    checkNoAnswerCount();
                }


                /**
                 * 检查是否存在未作答的试题数量, 调用父Fragment的checkNoAnswerCount方法
                 */
                public void checkNoAnswerCount() {
                    // Only ExamFragment and CourseTestFragment parents are told to recount; any
                    // other parent is skipped.
                    Fragment fragment = getParentFragment();
                    if (fragment != null) {
                        if (fragment instanceof ExamFragment) {
                            ((ExamFragment) fragment).checkNoAnswerCount();
                        } else if (fragment instanceof CourseTestFragment) {
                            ((CourseTestFragment) fragment).checkNoAnswerCount();
                        }
                    }
                }
            });
        }
    }

    private ExamResult getExamResult() {
        // Delegates to the CallBack parent, so it is usable only after onAttach has set callBack.
        return callBack.getExamResult();
    }

    private AnswerRecord getAnswerRecord() {
        return callBack.getAnswerRecord();
    }

    /**
     * Assigned in onViewCreated; stays null until that method has run.
     */
    BaseAdapter baseAdapter;

}
