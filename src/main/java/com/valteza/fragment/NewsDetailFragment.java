/*
 * Shows one news item in a WebView. The item arrives serialized in the arguments under DATA, put
 * there by getInstance or getBundle, and onCreate reads it. Each onResume loads the item's
 * htmlFileUrl and sets the title bar to its title, once onActivityCreated has set createView.
 * Without an item, the content area shows the network-error state. Nothing is fetched here;
 * refresh only redraws from the arguments.
 */
package com.valteza.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valteza.api.bean.news.TitleBarItemListResult;
import com.valteza.comm.test.activity.i.TitleBar;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.xmuedu.R;

public class NewsDetailFragment extends ProgressFragment {
	
	private TitleBarItemListResult.Data data;
	private WebView wv_content;
	private View view;
	private boolean createView = false;
	private static final String DATA = "data";
	private TitleBar titleBar;
	
	public static NewsDetailFragment getInstance(TitleBarItemListResult.Data data) {
		NewsDetailFragment fragment = new NewsDetailFragment();
		Bundle mBundle = new Bundle();
		mBundle.putSerializable(DATA, data);
		fragment.setArguments(mBundle);
		return fragment;
	}
	
	/**
	 * Builds the same arguments Bundle as getInstance, but without creating the fragment.
	 */
	public static Bundle getBundle(TitleBarItemListResult.Data data){
		Bundle mBundle = new Bundle();
		mBundle.putSerializable(DATA, data);
		return mBundle;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title bar is looked up through the activity's getSystemService under a custom name.
		// The fixed title is replaced by data.title when updateView loads the page.
		titleBar = (TitleBar) getActivity().getSystemService(
				"titlebar_service");
		titleBar.setTitle("新闻详情");
		// Missing arguments leave data null, which makes updateView show the network-error state.
		data = (TitleBarItemListResult.Data) (getArguments() == null ? null
				: getArguments().getSerializable(DATA));
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_newsdetail, container, false);
		wv_content = view.findViewById(R.id.wv_news_detail_content);
		wv_content.getSettings().setJavaScriptEnabled(true);//设置支持JavaScript脚本
		wv_content.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);//滚动条覆盖在内容之上
		wv_content.setWebViewClient(new WebViewClient());//设置在应用程序内部显示
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(view);
		createView = true;
	}
	
	/**
	 * Runs on every resume, so the page URL is loaded again each time the screen returns to the
	 * foreground.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(hasData()){
			updateView();
		}else{
			refresh();
		}
	}
	
	private boolean hasData() {
		return data != null;
	}
	
	@Override
	public void refresh() {
		// With no item, this briefly shows the loading state, then updateView immediately switches
		// to the network-error state.
		if (createView && !hasData()) {
			setContentEmpty(true);
			setContentShown(false);
		}

		updateView();
	}

	protected void updateView() {
		// Before onActivityCreated, wv_content and the progress container are not ready, so
		// nothing is drawn.
		if (!createView)
			return;

		if (hasData()) {
			wv_content.loadUrl(data.htmlFileUrl);
			titleBar.setTitle(data.title);
			
			setContentEmpty(false);
			setContentShown(true);
		} else {
			setContentEmpty(true);
			setNetworkError(true);
		}
	}

}
