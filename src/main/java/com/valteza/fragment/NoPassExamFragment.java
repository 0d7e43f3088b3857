/*
 * Lists the user's exam plans from the user service as a pull-to-refresh list. Pull-up loads more
 * pages while the reported total exceeds what is held. Loading starts in onCreate, before any view
 * exists, and updateView draws the stored result once onActivityCreated has set createView. A rule
 * button is added to the activity's title bar in onCreateView and removed in onDestroyView; it
 * opens the exam-rule screen in ContainerActivity.
 */
package com.valteza.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.activity.ContainerActivity;
import com.valteza.adapter.ExamPlanAdapter;
import com.valteza.api.bean.user.ExamPlanResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.activity.i.TitleBar;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.service.impl.AbstractUserService;
import com.valteza.tools.HelpTools;
import com.valteza.xmuedu.R;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * @descript:未达标考试
 */
public class NoPassExamFragment extends ProgressFragment implements PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener {
    private PullToRefreshListView pullToRefreshListView;
    private ExamPlanAdapter myAdapter;
    private AbstractUserService userService;
    private ExamPlanResult examPlanResult;
    /**
     * more asks for page + 1 and raises page only on success. A replacing reload resets it to 1.
     */
    private int page = 1;//当前页
    private boolean createView = false;
    /**
     * The host activity's title bar, obtained in onCreate through getSystemService under a custom
     * name. Its right menu is added for each view and removed with the view, so a rebuilt view
     * does not leave a second button.
     */
    private TitleBar titleBar;
    private View rightMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar = (TitleBar) getActivity().getSystemService("titlebar_service");
        userService = AbstractUserService.newInstance(getActivity());
        myAdapter = new ExamPlanAdapter(getActivity());
        // The load starts before the view exists. updateView returns early until onActivityCreated
        // sets createView and draws a result that is already held.
        refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pullToRefreshListView = (PullToRefreshListView) inflater.inflate(R.layout.listview_examplans, container, false);
        pullToRefreshListView.getRefreshableView().setSelector(android.R.color.transparent);
        // Starts with pull-down only; updateView turns on pull-up when hasMore holds.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.setOnRefreshListener(this);
        pullToRefreshListView.setAdapter(myAdapter);
        // Inflated without a parent because the title bar, not this list, holds it.
        rightMenu = inflater.inflate(R.layout.exam_rule_button, null);
        rightMenu.findViewById(R.id.btn_rule).setOnClickListener(this);
        titleBar.addRightMenu(rightMenu);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(pullToRefreshListView);
        createView = true;
        if (examPlanResult != null)
            updateView();
    }




    /**
     * 更新我的考试数据
     */
    private void updateView() {
        if (!createView) {
            return;
        }
        if (hasData()) {
            List<ExamPlanResult.ExamPlan> data = examPlanResult.getData();
            // resultCode is already 0 here through hasData. The list is drawn only when it has
            // items; otherwise the content view becomes a message view in place of the list.
            if (examPlanResult.resultCode == 0 && data != null && data.size() > 0) {
                pullToRefreshListView.onRefreshComplete();
                myAdapter.setResult(examPlanResult);
                myAdapter.notifyDataSetChanged();
                if (hasMore()) {
                    pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                } else {
                    pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
            } else {
                View view=HelpTools.getContentIsNullView(getActivity(),"暂无未考试安排");
                setContentView(view);
            }
            setContentEmpty(false);
            setContentShown(true);
        } else {
            setContentEmpty(true);
            setNetworkError(true);
        }
    }

    private boolean hasData() {
        return examPlanResult != null && examPlanResult.resultCode == 0;
    }

    /**
     * Compares the reported total with pageCount, which more() sums over appended pages. Example:
     * dataCount 30 and pageCount 10 give true and pull-up stays on; once appends bring pageCount
     * to 30 it is false.
     */
    private boolean hasMore() {
        return examPlanResult != null && examPlanResult.dataCount > examPlanResult.pageCount;
    }

    @Override
    public void refresh() {
        // Progress is shown only when the view exists and holds no good result, so a pull-down
        // over a shown list keeps the list visible.
        if (createView && !hasData()) {
            setContentEmpty(true);
            setContentShown(false);
        }
        AsyncHelper.getInstance().async(new Callable<ExamPlanResult>() {
            @Override
            public ExamPlanResult call() throws Exception {
                return userService.geteExamPlanResult(1, -1, false);
            }
        }, new AsyncHelper.UIRunnable<ExamPlanResult>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void run(ExamPlanResult result) {
                // A failed reload keeps the list already shown (and its paging); updateView still
                // ends the pull.
                if (result != null || !hasData()) {
                    examPlanResult = result;
                    page = 1;
                }
                updateView();
            }
        });
    }

    private void more() {
        AsyncHelper.getInstance().async(new Callable<ExamPlanResult>() {
            @Override
            public ExamPlanResult call() throws Exception {
                return userService.geteExamPlanResult(page + 1, -1, false);
            }
        }, new AsyncHelper.UIRunnable<ExamPlanResult>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void run(ExamPlanResult result) {
                if (result != null && result.resultCode == 0) {
                    page++;
                    // Appended to the held list, with dataCount taking the newest total.
                    examPlanResult.getData().addAll(result.getData());
                    examPlanResult.pageCount += result.pageCount;
                    examPlanResult.dataCount = result.dataCount;
                }
                // Also reached on failure, leaving the held result as it was; updateView then ends
                // the pull-up.
                updateView();
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        refresh();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        more();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        createView = false;
        // Pairs with addRightMenu in onCreateView.
        titleBar.removeRightMenu(rightMenu);

    }


    @Override
    public void onClick(View v) {
        // Opens the rule screen in ContainerActivity, passing the fragment class name and the
        // title text as extras.
        if (v.getId() == R.id.btn_rule) {
            Intent intent = new Intent(getActivity(), ContainerActivity.class);
            intent.putExtra("className", ExamRuleFragment.class.getName());
            intent.putExtra("title", "考生须知");
            startActivity(intent);
        }
    }
}
