/*
 * Shows the signed-in user's name, account and avatar at the top of a menu screen, and turns taps
 * on its entries into launches of ContainerActivity. onCreate gets the user service. onViewCreated
 * reads the current user from it to fill the header and makes this fragment the click listener for
 * every entry. onClick maps the tapped view id to a title and a fragment class name, which it
 * passes on as Intent extras. The title bar hooks only set the app title.
 */
package com.valteza.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.valteza.activity.ContainerActivity;
import com.valteza.comm.test.activity.i.TitleBar;
import com.valteza.dao.bean.user.UserBean;
import com.valteza.service.impl.AbstractUserService;
import com.valteza.xmuedu.R;

public class PersonalFragment extends Fragment implements MainFragment.CallBack, View.OnClickListener {

    /**
     * Created in onCreate, so it is ready before onViewCreated reads the current user from it.
     */
    private AbstractUserService userService;
    /**
     * Shared Universal Image Loader instance; with the options below, an empty photo URI or a
     * failed load shows the large default icon instead.
     */
    ImageLoader imageLoader = ImageLoader.getInstance();//初始化
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.man_icon_big)//设置图片Uri为空时显示的图片   
            .showImageOnFail(R.drawable.man_icon_big)//设置图片加载/解码过程中错误时候显示的图片    
            .cacheInMemory(true)//设置下载的图片是否缓存在内存中    
            .cacheOnDisc(true)//设置下载的图片是否缓存在SD卡中    
            .considerExifParams(true)//是否考虑JPEG图像EXIF参数（旋转，翻转）    
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)//设置图片以如何的编码方式显示  
            .build();//构建完成    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userService = AbstractUserService.newInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_personal, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A null user takes the else branch, where placeholder labels are shown and no avatar load
        // starts, so the image view keeps whatever the layout gives it.
        UserBean currentUser = userService.getCurrentUser();
        TextView tv_user_name = view.findViewById(R.id.tv_mine_username);
        TextView tv_user_account = view.findViewById(R.id.tv_mine_account);
        ImageView iv_icon = view.findViewById(R.id.iv_mine_personal);
        if (currentUser != null) {
            // A null or empty real name shows the "not filled in" placeholder rather than a blank
            // line.
            tv_user_name.setText(TextUtils.isEmpty(currentUser.realName) ? "未填写" : currentUser.realName);
            // The account line is the string-resource prefix followed directly by the username,
            // with no separator added here.
            tv_user_account.setText(getString(R.string.man_accout) + currentUser.username);
            imageLoader.displayImage(currentUser.photo, iv_icon, options);

        } else {
            tv_user_name.setText("管理员");
            tv_user_account.setText(getString(R.string.man_accout) + "管理员");
        }

        // Every entry below goes to the one onClick, which tells them apart by view id, so a new
        // entry needs both a listener here and a case there.
        view.findViewById(R.id.rlyt_personalinfo_edit).setOnClickListener(this);
        view.findViewById(R.id.tv_mine_degree_application).setOnClickListener(this);
        view.findViewById(R.id.tv_mine_elective_record).setOnClickListener(this);
        view.findViewById(R.id.tv_mine_exam_plan).setOnClickListener(this);
        view.findViewById(R.id.tv_mine_graduate_application).setOnClickListener(this);
        view.findViewById(R.id.tv_mine_homework_record).setOnClickListener(this);
        view.findViewById(R.id.tv_mine_learn_progress).setOnClickListener(this);
        view.findViewById(R.id.tv_mine_learn_result).setOnClickListener(this);
        view.findViewById(R.id.tv_mine_play_record).setOnClickListener(this);
        view.findViewById(R.id.tv_mine_personal_information).setOnClickListener(this);
        view.findViewById(R.id.tv_mine_modify).setOnClickListener(this);
        view.findViewById(R.id.tv_mine_set).setOnClickListener(this);
        view.findViewById(R.id.tv_mine_teach_plan).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The Intent is built before the switch, but cases that return early drop it without
        // starting anything.
        Intent intent = new Intent(getActivity(), ContainerActivity.class);
        String title = "";
        String className = "";
        switch (v.getId()) {
            case R.id.rlyt_personalinfo_edit:
                // The edit row is registered as clickable but returns here without any action.
                return;
            case R.id.tv_mine_degree_application:
                // Entries handled this way only show a toast and return without starting an
                // activity.
                Toast.makeText(getActivity(), "建设中…", Toast.LENGTH_LONG).show();
                return;
            case R.id.tv_mine_elective_record:
                title = getString(R.string.elective_record);
                className = SelectCourseRecordFragment.class.getName();
                break;
            case R.id.tv_mine_exam_plan:
                title = getString(R.string.exam_plan);
                className = NoPassExamFragment.class.getName();
                break;
            case R.id.tv_mine_graduate_application:
                title = getString(R.string.graduate_application);
                className = GraduateApplicationFragment.class.getName();
                break;
            case R.id.tv_mine_homework_record:
                Toast.makeText(getActivity(), "建设中…", Toast.LENGTH_LONG).show();
                return;
            case R.id.tv_mine_learn_progress:
                title = getString(R.string.learn_progress);
                className = LearnProcessFragment.class.getName();
                break;
            case R.id.tv_mine_learn_result:
                title = getString(R.string.learn_result);
                className = LearnResultFragment.class.getName();
                break;
            case R.id.tv_mine_play_record:
                Toast.makeText(getActivity(), "建设中…", Toast.LENGTH_LONG).show();
                return;
            case R.id.tv_mine_personal_information:
                title = getString(R.string.personal_information);
                className = PersonalInfoFragment.class.getName();
                break;
            case R.id.tv_mine_modify:
                title = getString(R.string.modify_password);
                className = ModifyPasswordFragment.class.getName();
                break;

            case R.id.tv_mine_set:
                title = getString(R.string.set);
                className = SetFragment.class.getName();
                break;
            case R.id.tv_mine_teach_plan:
                title = getString(R.string.teach_plan);
                className = TeachPlansFragment.class.getName();
                break;

        }
        // Only cases that break reach this point; the title string and the fragment's fully
        // qualified class name are the two extras the container receives.
        intent.putExtra("title", title);
        intent.putExtra("className", className);
        startActivity(intent);
    }

    @Override
    public void createMenu(TitleBar titleBar) {
        // Called through the callback interface to put the app title on the shared title bar;
        // destroyMenu has nothing to undo because only the title is set.
        titleBar.setTitle(getString(R.string.app_title));
    }

    @Override
    public void destroyMenu(TitleBar titleBar) {
    }
}
