/*
 * Settings screen with links to the about and feedback pages, a logout confirmation and an
 * app-version check. checkAppVersion runs a silent check when the view is created, which only
 * shows or hides the update badge. A visible check runs when the update row is tapped; it adds a
 * progress dialog and toasts, and when a newer build exists it opens a download dialog built by
 * updateApp. The logout dialog is built once in onCreate and reused for every tap on the logout
 * button.
 */
package com.valteza.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.valteza.MainActivity;
import com.valteza.ValtezaConfig;
import com.valteza.activity.ContainerActivity;
import com.valteza.api.bean.app.AppVersionResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.service.impl.AbstractUserService;
import com.valteza.tools.MyDialog;
import com.valteza.xmuedu.R;

import java.io.File;
import java.util.concurrent.Callable;

public class SetFragment extends Fragment implements View.OnClickListener{

    private AbstractUserService userService;
    /**
     * Shared by the logout dialog; onClick refills its texts before each show.
     */
    private MyDialog.DialogBean dialogBean;

    private MyDialog loginoutDialog;
    private ImageView iv_icon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userService = AbstractUserService.newInstance(getActivity());

        dialogBean = new MyDialog.DialogBean();
        loginoutDialog = new MyDialog(getActivity(),getActivity().getWindow()){
            @Override
            public void ClickPositiveButton() {
                // Logs out through a fresh service instance and then returns to MainActivity;
                // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing MainActivity
                // in the task.
                AbstractUserService.newInstance(SetFragment.this.getActivity()).logout();
                Intent intent = new Intent(SetFragment.this.getActivity(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                SetFragment.this.startActivity(intent);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_set, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.tv_set_about_us).setOnClickListener(this);
        view.findViewById(R.id.tv_set_feedback).setOnClickListener(this);
        view.findViewById(R.id.llyt_set_version_updates).setOnClickListener(this);

        view.findViewById(R.id.btn_login_out).setOnClickListener(this);
        iv_icon = view.findViewById(R.id.iv_update_icon);
        // false makes this a quiet check, so the update badge is set without any dialog or toast.
        checkAppVersion(false);
    }

    @Override
    public void onClick(View v) {
        // Only the about and feedback rows reach the ContainerActivity launch below; the version
        // and logout branches return early.
        Intent intent = new Intent(getActivity(), ContainerActivity.class);
        String title = "";
        String className = "";
        switch (v.getId()) {
            case R.id.tv_set_about_us:
                title = getString(R.string.about_us);
                break;
            case R.id.tv_set_feedback:
                title = getString(R.string.feedback);
                break;
            case R.id.llyt_set_version_updates:
                checkAppVersion(true);
                return;
            case R.id.btn_login_out:
                dialogBean.title = "退出提示";
                dialogBean.content = "确定退出登录吗？";
                dialogBean.positive = "确定";
                dialogBean.negative = "取消";
                loginoutDialog.show(dialogBean, getView());
                return;
        }

        intent.putExtra("title", title);
        intent.putExtra("className", className);
        intent.putExtra("showHomeBtn", true);

        startActivity(intent);
    }


    /**
     * isUpdate selects the visible mode. The service call runs inside the Callable and run()
     * handles its result. A null result gives the network-error toast and a non-zero resultCode
     * gives the config-error toast. With resultCode 0 and a null list, nothing is shown beyond
     * dismissing the dialog.
     */
    private void checkAppVersion(final boolean isUpdate) {

        AsyncHelper.getInstance().async(new Callable<AppVersionResult>() {
            @Override
            public AppVersionResult call() throws Exception {
                return userService.checkAppVersion(getString(R.string.versionUpdateUrl));
            }
        }, new AsyncHelper.UIRunnable<AppVersionResult>() {
            // show() is overridden so the dialog is always non-cancelable and carries the checking
            // message, however it is shown.
            ProgressDialog progressDialog = new ProgressDialog(getActivity()) {
                @Override
                public void show() {
                    setCancelable(false);
                    setMessage("检查版本中...");
                    super.show();
                }
            };

            @Override
            public void onPreExecute() {
                // The silent check never shows the dialog, and run() dismisses it only in the
                // visible mode.
                if (isUpdate)
                    progressDialog.show();
            }

            @Override
            public void run(AppVersionResult appVersionResult) {
                // The settings screen may be gone by now; there is nothing left to show.
                if (getActivity() == null)
                    return;
                if (isUpdate)
                    progressDialog.dismiss();
                if (appVersionResult != null) {
                    if (appVersionResult.resultCode == 0) {
                        if (appVersionResult.result != null) {

                            boolean hasNewVerion = false;
                            int verionCode = 0;
                            String verionName = "";
                            String remark = "";
                            String downloadPath = "";

                            // Take the first android entry newer than the installed version
                            for (AppVersionResult.Details details : appVersionResult.result) {
                                // Entries for other platforms are skipped; the type is lowercased
                                // before the match, so "Android" counts too.
                                if (!"android".equals(details.type.toLowerCase()))
                                    continue;

                                try {
                                    // If a code fails to parse or the package lookup fails, the
                                    // stack trace is printed and the loop moves on to the next
                                    // entry.
                                    verionCode = Integer.parseInt(details.verionCode);
                                    // Example: with installed versionCode 12 and entries 11 then
                                    // 14, entry 11 is passed over, 14 is taken and the loop stops,
                                    // so updateApp gets that entry's name, remark and path.
                                    if (verionCode > getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode) {
                                        hasNewVerion = true;
                                        verionName = details.verionName;
                                        remark = details.remark;
                                        downloadPath = details.downloadPath;
                                        break;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();

                                }
                            }

                            // The badge follows the outcome in both modes; only a tapped check
                            // offers the download or reports that the app is up to date.
                            if (hasNewVerion) {
                                iv_icon.setVisibility(View.VISIBLE);

                                if (isUpdate)
                                    updateApp(verionCode, verionName, remark, downloadPath);
                            } else {
                                iv_icon.setVisibility(View.GONE);
                                if (isUpdate)
                                    Toast.makeText(getActivity(), "已是最新版本", Toast.LENGTH_LONG).show();
                            }
                            return;
                        }
                    } else {
                        Toast.makeText(getActivity(), "版本升级配置文件错误", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.networkErr, Toast.LENGTH_LONG).show();
                }
            }
        });


    }

    private void updateApp(int verionCode, String verionName, String remark, final String downloadPath) {

        // Example: verionCode 14 gives the file name xmuedu14.apk inside the configured download
        // directory.
        final String verionCodeText = "" + verionCode;
        MyDialog myDialog = new MyDialog(getActivity(), getActivity().getWindow()) {

            @Override
            public void ClickPositiveButton() {
                // The service receives the remote download path and the local target file path;
                // the toast tells the user the download was queued in the background.
                userService.downloadAPP(downloadPath, new File(new File(ValtezaConfig.getInstance().getDownloadPath()), "xmuedu" + verionCodeText + ".apk").getPath());
                Toast.makeText(SetFragment.this.getActivity(), "已添加后台下载", Toast.LENGTH_LONG).show();
            }

        };

        MyDialog.DialogBean dialogBean = new MyDialog.DialogBean();
        dialogBean.title = getString(R.string.foundNewVersion);
        // The dialog shows the new version name on one line and its remark on the next.
        dialogBean.content = "发现新版本 " + verionName + "\n" + "更新内容：" + remark;
        dialogBean.positive = getString(R.string.download);
        dialogBean.negative = getString(R.string.cance);

        myDialog.show(dialogBean, getView());
    }
}
