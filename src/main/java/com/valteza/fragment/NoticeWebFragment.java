/*
 * Shows one web page in a WebView that fills the fragment and keeps later link clicks in the same
 * WebView. refresh shows the progress state and loads the URL from the arguments. onReceivedError
 * sets happenErr and shows a network error, and onProgressChanged reveals the page at 100% only
 * when no error was seen. Page titles become the ContainerActivity title, and backPressed walks
 * the WebView history before closing the activity.
 */
package com.valteza.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valteza.activity.ContainerActivity;
import com.valteza.comm.test.fragment.ProgressFragment;

public class NoticeWebFragment extends ProgressFragment{

    private WebView mContentView;

    private String url;
    public static String WEBURL = "webUrl";
    /**
     * URL saved by the last back step that went back in history; it is compared on the next back
     * press.
     */
    String currentUrl = "";
    String TAG = NoticeWebFragment.class.getName();
    /**
     * True between onActivityCreated and onDestroyView; WebView callbacks touch the progress views
     * only while it is set.
     */
    private boolean createView = false;

    public static Bundle getBundle(String webUrl) {
        Bundle bundle = new Bundle();
        bundle.putString(WEBURL, webUrl);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null){
            url = bundle.getString(WEBURL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = new WebView(getActivity());
        WebSettings ws = mContentView.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setAllowFileAccess(false);
        ws.setBuiltInZoomControls(true);
        mContentView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Returning true after loading keeps navigation inside this WebView instead of
                // handing the link to another app.
                webView.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                onReceivedError();
            }

            // Helper called by the override above. happenErr stays set until the next refresh, so
            // onProgressChanged will not show the page over the error.
            public void onReceivedError() {
                happenErr = true;
                if (createView) {
                    setContentEmpty(true);
                    setNetworkError(true);
                }
            }
        });
        mContentView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                if (progress >= 100) {
                    if (!happenErr && createView) {
                        setContentEmpty(false);
                        setContentShown(true);
                    }
                }
            }

            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (getActivity() instanceof ContainerActivity) {
                    ContainerActivity mContainerActivity = (ContainerActivity) getActivity();
                    mContainerActivity.setActivityTitle(title);
                }
            }
        });
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(mContentView);
        createView = true;
        refresh();
    }

    /**
     * Returns true when the press moved back in WebView history and false after finishing the
     * activity. If the WebView is still on the URL saved by the previous back step, going back did
     * not move it, so the activity closes instead of repeating the step.
     */
    public boolean backPressed(){
        if (mContentView.canGoBack()) {
            Log.d(TAG, "11111--url= " +  mContentView.getUrl());
            if (!TextUtils.isEmpty(currentUrl) && currentUrl.equals(mContentView.getUrl())) {
                getActivity().finish();
                return false;
            } else {
                currentUrl = mContentView.getUrl(); // 点击返回网页后将url修改后保存
                mContentView.goBack();
                Log.d(TAG, "11111--url2= " +  mContentView.getUrl() + "--------------------------------currentUrl =" + currentUrl);
                return true;
            }
        } else {
            getActivity().finish();
            return false;
        }
    }

    private boolean happenErr = false;
    @Override
    public void refresh() {
        super.refresh();
        // Clears an earlier error so that a retry can reveal the page when it completes.
        happenErr = false;
        setContentEmpty(true);
        setContentShown(false);
        mContentView.loadUrl(url);
    }

    @Override
    public void onDestroyView() {
        createView = false;
        super.onDestroyView();
    }

}
