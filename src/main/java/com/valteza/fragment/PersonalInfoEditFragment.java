/*
 * Loads the user's personal details in the background and fills a form with them, while the avatar
 * comes from the current user the service already holds. onCreate starts refresh before any view
 * exists. Its callback stores the result and calls updateView, which writes only while createView
 * is true. createView is set in onViewCreated and cleared in onDestroyView, and onActivityCreated
 * draws a result that is already stored, so the data appears whichever of fetch and view creation
 * finishes first. ProgressFragment supplies the shown, empty and network-error states that refresh
 * and updateView switch between.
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
import com.valteza.api.bean.user.PersonalInfoResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.dao.bean.user.UserBean;
import com.valteza.service.impl.AbstractUserService;
import com.valteza.tools.Status;
import com.valteza.tools.Toasts;
import com.valteza.xmuedu.R;

import java.util.concurrent.Callable;

public class PersonalInfoEditFragment extends ProgressFragment {

    private AbstractUserService userService;
    /**
     * Last fetched result; kept when the view is torn down, so a rebuilt view can be redrawn
     * without a new request.
     */
    private PersonalInfoResult personalInfoResult;
    /**
     * Inflated in onCreateView but installed through setContentView in the later callbacks,
     * because onCreateView returns the base class's view instead.
     */
    private View contentView;
    /**
     * Gates every write to the TextView fields; true only between onViewCreated and onDestroyView.
     */
    private boolean createView = false;
    private TextView tv_name;
    private TextView tv_sex;
    private TextView tv_birthdate;
    private TextView tv_learning_center;
    private TextView tv_academic_level;
    private TextView tv_major;
    private TextView tv_entrance_batches;
    private TextView tv_learning_state;
    private TextView tv_telephone;
    private TextView tv_phone_number;
    private TextView tv_email;
    private TextView tv_contact_address;
    ImageLoader imageLoader = ImageLoader.getInstance();//初始化
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.man_icon)//设置图片Uri为空时显示的图片   
            .showImageOnFail(R.drawable.man_icon)//设置图片加载/解码过程中错误时候显示的图片    
            .cacheInMemory(true)//设置下载的图片是否缓存在内存中    
            .cacheOnDisc(true)//设置下载的图片是否缓存在SD卡中    
            .considerExifParams(false)//是否考虑JPEG图像EXIF参数（旋转，翻转）    
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)//设置图片以如何的编码方式显示  
            .build();//构建完成    
    private ImageView iv_icon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userService = AbstractUserService.newInstance(getActivity());
        // Runs before onCreateView, so createView is still false and refresh changes no display
        // state; it only starts the fetch.
        refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_personalinfo_edit, container, false);

        // 头像 
        iv_icon = contentView.findViewById(R.id.iv_mine_personal);
        // The avatar comes from the service's current user, not from the fetched details, so it
        // can appear before the fetch returns; a null user leaves the image view as laid out.
        UserBean currentUser = userService.getCurrentUser();
        if (currentUser != null) {
            imageLoader.displayImage(currentUser.photo, iv_icon, options);
        }
        // 姓名
        tv_name = contentView.findViewById(R.id.tv_man_name);
        // 性别
        tv_sex = contentView.findViewById(R.id.tv_man_sex);
        // 出生日期
        tv_birthdate = contentView.findViewById(R.id.tv_man_birthdate);
        // 学习中心
        tv_learning_center = contentView.findViewById(R.id.tv_learning_center);
        // 文化程度
        tv_academic_level = contentView.findViewById(R.id.tv_academic_level);
        // 专业
        tv_major = contentView.findViewById(R.id.tv_major);
        // 入学批次
        tv_entrance_batches = contentView.findViewById(R.id.tv_entrance_batches);
        // 学习状态
        tv_learning_state = contentView.findViewById(R.id.tv_learning_state);
        // 电话
        tv_telephone = contentView.findViewById(R.id.tv_telephone);
        // 手机
        tv_phone_number = contentView.findViewById(R.id.tv_phone_number);
        // 邮箱
        tv_email = contentView.findViewById(R.id.tv_email);
        // 联系地址
        tv_contact_address = contentView.findViewById(R.id.tv_contact_address);
        // The base class's view is what gets attached; contentView reaches the screen only through
        // setContentView.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Installing contentView before createView turns true means updateView never writes to
        // views that are not yet on screen.
        setContentView(contentView);
        createView = true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated and shows the content whether or not a result has arrived; a
        // result already held is drawn into it.
        setContentView(contentView);
        setContentShown(true);
        setContentEmpty(false);
        if (personalInfoResult != null)
            updateView();
    }

    @Override
    public void refresh() {
        super.refresh();
        // A refresh made while a view exists and no good result is held hides the content and
        // marks it empty until the callback runs. A refresh that already holds a good result keeps
        // the old data visible while the new one loads.
        if (createView && !hasData()) {
            setContentShown(false);
            setContentEmpty(true);
        }
        AsyncHelper.getInstance().async(new Callable<PersonalInfoResult>() {

            @Override
            public PersonalInfoResult call() throws Exception {
                // Passed to AsyncHelper.async as the Callable; whatever it returns is what run
                // below receives.
                return userService.getpPersonalInfoResult();
            }
        }, new AsyncHelper.UIRunnable<PersonalInfoResult>() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public void run(PersonalInfoResult t) {
                // A result that arrives before createView is true is stored here, and drawn in
                // onActivityCreated.
                personalInfoResult = t;
                updateView();
            }
        });

    }

    private void updateView() {
        if (!createView) {
            return;
        }
        // hasData already requires resultCode 0, so the inner else runs only when getData()
        // returns null. A null result or a non-zero code instead goes to the network-error branch;
        // for example, resultCode 3 sets the network error and marks the content empty.
        if (hasData()) {
            PersonalInfoResult.PersonalInfo data = personalInfoResult.getData();
            if (personalInfoResult.resultCode == 0 && data != null) {
                // 姓名
                setText(tv_name, data.name);
                // 性别
                String sex = "";
                // The server value is compared with the MALE and FEMALE string resources and
                // swapped for their display strings. Any other value leaves sex as "", which
                // setText skips, so the view keeps its previous text.
                if (getString(R.string.MALE).equals(data.sex)) {
                    sex = getString(R.string.male);
                } else if (getString(R.string.FEMALE).equals(data.sex)) {
                    sex = getString(R.string.female);
                }
                setText(tv_sex, sex);
                // 出生日期
                setText(tv_birthdate, data.birthday);
                // 学习中心
                setText(tv_learning_center, data.centerName);
                // 文化程度
                setText(tv_academic_level, data.eduLevelName);
                // 专业
                setText(tv_major, data.majorName);
                // 入学批次
                setText(tv_entrance_batches, data.entranceBatchName);
                // 学习状态
                setText(tv_learning_state, Status.getTypeNameByType(data.status));
                // 电话
                setText(tv_telephone, data.tel);
                // 手机
                setText(tv_phone_number, data.mobi);
                // 邮箱
                setText(tv_email, data.email);
                // 联系地址
                setText(tv_contact_address, data.address);

            } else {
                // Reached only when the result code is 0 but there is no data object; the form
                // stays as it was and only a toast appears.
                Toasts.showShort(getActivity(), personalInfoResult.getError());
            }
            setContentShown(true);
            setContentEmpty(false);
        } else {
            setNetworkError(true);
            setContentEmpty(true);
        }
    }

    /**
     * Null or empty content leaves the view unchanged rather than clearing it, so after a refresh
     * a field missing from the new result keeps the value from an earlier one.
     */
    private void setText(TextView tv, String content) {
        if (content != null && !"".equals(content)) {
            tv.setText(content);
        }
    }

    /**
     * Both a null result and a non-zero resultCode count as no data; this decides the loading
     * state in refresh and the branch taken in updateView.
     */
    private boolean hasData() {
        return personalInfoResult != null && personalInfoResult.resultCode == 0;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Async results that arrive later then return early from updateView and do not touch the
        // discarded views; onActivityCreated draws them on a rebuilt view.
        createView = false;
    }

}
