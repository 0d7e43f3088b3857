/*
 * Hosts a notice list with six tab text views above a child-fragment container. The view first
 * shows one NoticeFragment2 built for type -1. The first tab tap hides it, creates one
 * NoticeFragment2 per tab type and adds all six to the container; each later tap shows the chosen
 * child and hides the others in one committed transaction. Tabs and children sit in two
 * SparseArrays under the same type keys, currentNoticeType holds the shown tab, and onDestroyView
 * resets all of this so the rebuilt view starts from the default list.
 */
package com.valteza.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valteza.comm.test.activity.i.TitleBar;
import com.valteza.xmuedu.R;

/**
 * 通知的主页面（6个导航页）
 *
 */
public class NoticesFragment extends Fragment implements View.OnClickListener, MainFragment.CallBack {
    final String TAG = NoticesFragment.class.getName();

    /**
     * The types are 0 to 5 and are put into the SparseArrays in this order, so keyAt(i) equals i
     * and a type also works as an index, as valueAt(type) relies on.
     */
    public static final int NOTICE_TYPE_1 = 0;
    public static final int NOTICE_TYPE_2 = 1;
    public static final int NOTICE_TYPE_3 = 2;
    public static final int NOTICE_TYPE_4 = 3;
    public static final int NOTICE_TYPE_5 = 4;
    public static final int NOTICE_TYPE_6 = 5;

    View mContentView;
    SparseArray<TextView> mTextViewSparseArray = new SparseArray<TextView>();
    SparseArray<Fragment> mFragmentSparseArray = new SparseArray<Fragment>();
    /**
     * The default list shown before any tab is chosen; it stays in the container, hidden, once a
     * tab is shown.
     */
    NoticeFragment2 firstFragment;
    /**
     * -1 until the first tab selection; while it is negative, the six per-type children have not
     * been created.
     */
    int currentNoticeType = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_notices, container, false);

        TextView tv_type = mContentView.findViewById(R.id.tv_type);
        TextView tv_type2 = mContentView.findViewById(R.id.tv_type2);
        TextView tv_type3 = mContentView.findViewById(R.id.tv_type3);
        TextView tv_type4 = mContentView.findViewById(R.id.tv_type4);
        TextView tv_type5 = mContentView.findViewById(R.id.tv_type5);
        TextView tv_type6 = mContentView.findViewById(R.id.tv_type6);

        mTextViewSparseArray.put(NOTICE_TYPE_1, tv_type);
        mTextViewSparseArray.put(NOTICE_TYPE_2, tv_type2);
        mTextViewSparseArray.put(NOTICE_TYPE_3, tv_type3);
        mTextViewSparseArray.put(NOTICE_TYPE_4, tv_type4);
        mTextViewSparseArray.put(NOTICE_TYPE_5, tv_type5);
        mTextViewSparseArray.put(NOTICE_TYPE_6, tv_type6);

        tv_type.setOnClickListener(this);
        tv_type2.setOnClickListener(this);
        tv_type3.setOnClickListener(this);
        tv_type4.setOnClickListener(this);
        tv_type5.setOnClickListener(this);
        tv_type6.setOnClickListener(this);
        noticeTypeSelected(-1);
        return mContentView;
    }

    @Override
    public void onClick(View v) {
        // Stays -1 for an id outside the six tabs, which sends noticeTypeSelected down its
        // default-list path.
        int type = -1;
        switch (v.getId()) {
            case R.id.tv_type:
                type = NOTICE_TYPE_1;
                break;
            case R.id.tv_type2:
                type = NOTICE_TYPE_2;
                break;
            case R.id.tv_type3:
                type = NOTICE_TYPE_3;
                break;
            case R.id.tv_type4:
                type = NOTICE_TYPE_4;
                break;
            case R.id.tv_type5:
                type = NOTICE_TYPE_5;
                break;
            case R.id.tv_type6:
                type = NOTICE_TYPE_6;
                break;
        }
        noticeTypeSelected(type);
    }

    /**
     * 切换类型
     *
     * @param type
     */
    private void noticeTypeSelected(int type) {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        if (type < 0) {
            // Here the type is negative, so the child is created with -1. replace clears the
            // container, and the field keeps the child so that later tab selections can hide it.
            firstFragment = NoticeFragment2.newInstance(type);
            fragmentTransaction.replace(R.id.fragment_container, firstFragment, "NOTICE_TYPE").commit();
            return;
        }

        if (firstFragment != null)
            fragmentTransaction.hide(firstFragment);

        // Runs once per view, on the first tab tap: each of the six keys gets a child created with
        // its type, stored under that key and added with the tag NOTICE_TYPE plus the index. This
        // happens in the same transaction that then shows one of them.
        if (currentNoticeType < 0) {
            tags = new String[mTextViewSparseArray.size()];
            for (int i = 0; i < 6; i++) {
                tags[i] = "NOTICE_TYPE" + i;
                mFragmentSparseArray.put(mTextViewSparseArray.keyAt(i), NoticeFragment2.newInstance(mTextViewSparseArray.keyAt(i)));
                fragmentTransaction.add(R.id.fragment_container, mFragmentSparseArray.valueAt(i), tags[i]);
            }
        }
        // Tapping the active tab reloads its data instead of switching. The transaction is
        // left uncommitted, so nothing is hidden or shown.
        if (currentNoticeType == type) {
            Fragment fragment = mFragmentSparseArray.get(type);
            if (fragment != null && fragment instanceof NoticeFragment2) {
                ((NoticeFragment2) fragment).handleRefreshData();
            }
            Log.d(TAG, "currentNoticeType == type");
            return;
        }
        // The type can serve as an index because keys 0 to 5 sit at indexes 0 to 5; for example,
        // type 3 selects tv_type4 and shows the fourth child.
        mTextViewSparseArray.valueAt(type).setSelected(true);
        fragmentTransaction.show(mFragmentSparseArray.valueAt(type));

        // All other tabs are deselected and their children hidden, so after commit one tab is
        // selected and one child is visible.
        for (int i = 0; i < 6; i++) {
            if (type != mTextViewSparseArray.keyAt(i)) {
                mTextViewSparseArray.valueAt(i).setSelected(false);
                fragmentTransaction.hide(mFragmentSparseArray.valueAt(i));
            }
        }
        fragmentTransaction.commit();
        // Set only after commit, so a second tap on the same tab takes the reload path.
        currentNoticeType = type;
    }

    @Override
    public void onDestroyView() {
        // The rebuilt view starts again from the default list, so the tabs and their fragments are
        // chosen afresh.
        mTextViewSparseArray.clear();
        mFragmentSparseArray.clear();
        tags = null;
        currentNoticeType = -1;
        super.onDestroyView();
    }

    @Override
    public void createMenu(TitleBar titleBar) {
        titleBar.setTitle(getString(R.string.app_title));
    }

    @Override
    public void destroyMenu(TitleBar titleBar) {

    }

    /**
     * Tags of the six children, filled on the first tab selection and dropped in onDestroyView.
     */
    String[] tags;
}
