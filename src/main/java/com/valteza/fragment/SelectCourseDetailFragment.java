/*
 * Shows the details of one course elective, found by the id in the fragment arguments: name,
 * batch, type, date, credit and a cover image. refresh loads the bean through AsyncHelper, and
 * updateView fills the views only while createView is true. A result that arrives before the view
 * exists is drawn in onActivityCreated. ProgressFragment's loading, empty and network error states
 * frame the content.
 */
package com.valteza.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.valteza.api.bean.user.SelectCourseDetailBean;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.service.impl.AbstractUserService;
import com.valteza.xmuedu.R;

import java.util.concurrent.Callable;

/**
 * 选课详情页面
 */
public class SelectCourseDetailFragment extends ProgressFragment {
    /**
     * Argument key for the elective id, read by getElectiveId.
     */
    public static final String ELECTIVEID = "ElectiveId";

    private View contentView;
    private boolean createView = false;

    private TextView tv_courseName,tv_courseBatch,tv_batchType,tv_electeDate,tv_score;
    private ImageView iv_icon;
    private SelectCourseDetailBean courseDetailBean;
    private AbstractUserService userService;
    ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Cover images are cached in memory and on disk and stretched to the view. They fall back to
     * course_icon when the url is empty or loading fails.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.course_icon)
            .showImageOnFail(R.drawable.course_icon)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .considerExifParams(false)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .build();

    private int getElectiveId() {
        // Returns -1 when there are no arguments; with arguments but no key, Bundle.getInt gives
        // 0.
        return getArguments() == null ? -1 : getArguments().getInt(ELECTIVEID);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userService = AbstractUserService.newInstance(getActivity());
        // Loading starts before the view exists; updateView ignores the result until createView is
        // true, and onActivityCreated then draws it.
        refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up here, but the layout is installed in onActivityCreated; the view
        // returned comes from ProgressFragment.
        contentView = inflater.inflate(R.layout.fragment_selectcourse_detail, container, false);
        iv_icon = contentView.findViewById(R.id.iv_course_icon);
        tv_courseName = contentView.findViewById(R.id.tv_course_name);
        tv_courseBatch = contentView.findViewById(R.id.tv_course_batch);
        tv_batchType = contentView.findViewById(R.id.tv_course_type);
        tv_electeDate = contentView.findViewById(R.id.tv_course_date);
        tv_score = contentView.findViewById(R.id.tv_course_score);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(contentView);
        createView = true;
        if (courseDetailBean != null)
            updateView();
    }

    public void refresh() {
        super.refresh();

        // Shows the loading state only when no valid detail is on screen.
        if (createView && !hasData()) {
            setContentEmpty(true);
            setContentShown(false);
        }

        AsyncHelper.getInstance().async(new Callable<SelectCourseDetailBean>() {

            @Override
            public SelectCourseDetailBean call() throws Exception {
                return userService.getCourseDetailBean(getElectiveId());
            }
        }, new AsyncHelper.UIRunnable<SelectCourseDetailBean>() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void run(SelectCourseDetailBean t) {
                // Any result replaces the stored bean, so a failed reload switches to the network
                // error state.
                courseDetailBean = t;
                updateView();
            }
        });
        // Redraws the stored bean at once, before the new one arrives. When a view exists and
        // there is no data yet, this sets the network error state until the result comes back.
        updateView();
    }

    private void updateView(){
        if(!createView){
            return;
        }
        if(hasData()){
            SelectCourseDetailBean.SelectCourseDetail detail = courseDetailBean.getData();
            // The fields are filled only when a detail body is present; a successful bean without
            // one still shows the content, with the layout's own texts.
            if(courseDetailBean.resultCode == 0 && detail != null){
                tv_courseName.setText(detail.courseName);
                tv_courseBatch.setText(detail.courseBatchName);
                tv_electeDate.setText(detail.electiveDate);
                tv_batchType.setText(detail.electiveType);
                tv_score.setText(detail.credit);
                String url = detail.courseCoverUrl;
                // An empty or missing url hides the icon rather than showing the fallback image.
                if (url!=null&&!"".equals(url)) {
					imageLoader.displayImage(detail.courseCoverUrl, iv_icon, options);	
				}else {
					iv_icon.setVisibility(View.GONE);
				}
            }
            setContentEmpty(false);
            setContentShown(true);
        }else{
            // Only the network error state is set here; content visibility keeps whatever refresh
            // set.
            setNetworkError(true);
        }
    }


    private boolean hasData(){
        return courseDetailBean != null && courseDetailBean.resultCode == 0;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        createView = false;
    }
}
