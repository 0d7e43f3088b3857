/*
 * Base popup that builds a confirm-style dialog from a DialogBean: it inflates a layout, fills the
 * title, text, optional web page and up to three buttons, hides any part whose value is null or
 * empty, and centres the popup over a given view. While shown, the host window's alpha is set to
 * 0.6 and dismiss restores it to 1. A button click dismisses the popup and then calls the matching
 * overridable hook, so subclasses react only through those hooks.
 */
package com.valteza.tools;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valteza.xmuedu.R;

import java.io.Serializable;

public abstract class MyDialog extends PopupWindow implements View.OnClickListener, View.OnTouchListener {

    private Context mContext;
    private Window mWindow;
    /**
     * A negative value means no custom layout; show then uses R.layout.mydialog. A custom layout
     * must contain every dialog id looked up in show, since none of the lookups are null-checked.
     */
    private int layoutId = -1;
    private WindowManager.LayoutParams lp;

    protected MyDialog(Context context, Window window) {
        this.mContext = context;
        this.mWindow = window;
        lp = window.getAttributes();
    }

    public int getLayoutId() {
        return layoutId;
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    /**
     * Shows the popup focusable, so outside touches can close it.
     */
    public void show(DialogBean dialogBean, View view) {

        show(dialogBean, view, true);

    }

    public void show(DialogBean dialogBean, View view, boolean focus) {

        // Nothing is shown and the window is not dimmed when either argument is null.
        if (dialogBean == null || view == null) return;

        // The default is stored back, so later calls reuse it without checking again.
        if (layoutId < 0) {
            layoutId = R.layout.mydialog;
        }

        View dialog_layout = LayoutInflater.from(mContext).inflate(layoutId, null);
        // The title falls back to "提示" when it is null or empty.
        TextView tv_title = dialog_layout.findViewById(R.id.dialog_title);
        TextView tv_content = dialog_layout.findViewById(R.id.dialog_content);
        WebView webView = dialog_layout.findViewById(R.id.dialog_web);
        Button btn_positive = dialog_layout.findViewById(R.id.dialog_button_positive);
        Button btn_neutral = dialog_layout.findViewById(R.id.dialog_button_neutral);
        Button btn_negative = dialog_layout.findViewById(R.id.dialog_button_negative);
        View view_line = dialog_layout.findViewById(R.id.dialog_line_gray);
        View view_line2 = dialog_layout.findViewById(R.id.dialog_line_gray2);
        //设置
        tv_title.setText(dialogBean.title == null ? "提示" : "".equals(dialogBean.title) ? "提示" : dialogBean.title);
        if (dialogBean.content != null && !"".equals(dialogBean.content)) {
            tv_content.setVisibility(View.VISIBLE);
            tv_content.setText(dialogBean.content);
        } else {
            tv_content.setVisibility(View.GONE);
        }
        if (dialogBean.webUrl != null && !"".equals(dialogBean.webUrl)) {
            webView.setVisibility(View.VISIBLE);
            WebSettings setting = webView.getSettings();
            setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 适应内容大小
            webView.loadUrl(dialogBean.webUrl);
        } else {
            webView.setVisibility(View.GONE);
        }
        // Hiding the positive button also hides the second divider; hiding the negative one hides
        // the first.
        if (dialogBean.positive != null && !"".equals(dialogBean.positive)) {
            btn_positive.setText(dialogBean.positive);
            btn_positive.setOnClickListener(this);
        } else {
            btn_positive.setVisibility(View.GONE);
            view_line2.setVisibility(View.GONE);
        }
        if (dialogBean.neutral != null && !"".equals(dialogBean.neutral)) {
            btn_neutral.setText(dialogBean.neutral);
            btn_neutral.setOnClickListener(this);
        } else {
            btn_neutral.setVisibility(View.GONE);
        }
        if (dialogBean.negative != null && !"".equals(dialogBean.negative)) {
            btn_negative.setText(dialogBean.negative);
            btn_negative.setOnClickListener(this);
        } else {
            btn_negative.setVisibility(View.GONE);
            view_line.setVisibility(View.GONE);
        }
        setContentView(dialog_layout);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setTouchable(true);
        // With focus false the popup neither takes focus nor reacts to touches outside it.
        setFocusable(focus);
        setOutsideTouchable(focus);
        setTouchInterceptor(this);
        setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.dialog_round_bg));
        // The host window is dimmed here and brightened again only in dismiss, so each show should
        // be matched by a dismiss.
        lp.alpha = 0.6f;
        mWindow.setAttributes(lp);
        showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * Dismissing comes first, so a hook that opens another dialog finds this one closed and the
     * window already back at full alpha.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_button_positive://确定
                dismiss();
                ClickPositiveButton();
                break;
            case R.id.dialog_button_neutral:
                dismiss();
                ClickNeutralButton();
                break;
            case R.id.dialog_button_negative://取消
                dismiss();
                ClickNegativeButton();
                break;
            default:
                break;
        }
    }

    /**
     * Empty hooks for subclasses to override; a button whose text is empty gets no listener, so
     * its hook is never called.
     */
    public void ClickPositiveButton() {
    }

    public void ClickNeutralButton() {
    }

    public void ClickNegativeButton() {
    }

    /**
     * Returning false lets every touch pass on to the popup's normal handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Serializable holder for the dialog's texts; content is a CharSequence so styled text can be
     * shown.
     */
    public static class DialogBean implements Serializable {
        private static final long serialVersionUID = 4066372579734761962L;

        public String title;
        public CharSequence content;
        public String webUrl;
        //正面
        public String positive;//确定
        //中间
        public String neutral;
        //反面
        public String negative;//取消
    }

    /**
     * Restores full window alpha after the popup closes.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        lp.alpha = 1f;
        mWindow.setAttributes(lp);
    }
}
