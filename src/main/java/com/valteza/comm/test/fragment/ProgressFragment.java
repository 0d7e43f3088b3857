package com.valteza.comm.test.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valteza.comm.R;

/**
 * A fragment whose view is a container with a progress spinner, a content area, and an
 * empty/network-error area. Subclasses return super.onCreateView(...) and hand their own view
 * over with setContentView. The states survive view re-creation; the setters are ignored while
 * there is no view.
 */
public class ProgressFragment extends Fragment {
	private View progressView;
	private FrameLayout contentContainer;
	private View emptyView;
	private View errorView;
	private View contentView;
	private boolean contentShown;
	private boolean contentEmpty;
	private boolean networkError;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = inflater.getContext();
		FrameLayout root = new FrameLayout(context);
		progressView = new ProgressBar(context);
		root.addView(progressView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		contentContainer = new FrameLayout(context);
		root.addView(contentContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		FrameLayout empty = new FrameLayout(context);
		TextView error = new TextView(context);
		error.setText(R.string.comm_network_error_retry);
		error.setGravity(Gravity.CENTER);
		error.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh();
			}
		});
		empty.addView(error, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		root.addView(empty, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		emptyView = empty;
		errorView = error;
		contentView = null;
		updateStates();
		return root;
	}

	@Override
	public void onDestroyView() {
		progressView = null;
		contentContainer = null;
		emptyView = null;
		errorView = null;
		contentView = null;
		super.onDestroyView();
	}

	/** Puts view into the content area, replacing the previous content view. */
	public void setContentView(View view) {
		if (contentContainer == null || view == null || view == contentView) {
			return;
		}
		contentContainer.removeAllViews();
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		contentContainer.addView(view);
		contentView = view;
	}

	/** true shows the content (or the empty area), false the progress spinner. Clears a network error. */
	public void setContentShown(boolean shown) {
		contentShown = shown;
		networkError = false;
		updateStates();
	}

	/** true hides the content and shows the empty area instead. */
	public void setContentEmpty(boolean empty) {
		contentEmpty = empty;
		updateStates();
	}

	/** true shows the network-error text in the empty area; tapping it calls refresh(). */
	public void setNetworkError(boolean error) {
		networkError = error;
		updateStates();
	}

	/** Reloads the data; the base only turns a network error back into the progress spinner. */
	public void refresh() {
		if (networkError) {
			networkError = false;
			contentShown = false;
			updateStates();
		}
	}

	private void updateStates() {
		if (contentContainer == null) {
			return;
		}
		progressView.setVisibility(!networkError && !contentShown ? View.VISIBLE : View.GONE);
		contentContainer.setVisibility(!networkError && contentShown && !contentEmpty ? View.VISIBLE : View.GONE);
		emptyView.setVisibility(networkError || contentShown && contentEmpty ? View.VISIBLE : View.GONE);
		errorView.setVisibility(networkError ? View.VISIBLE : View.GONE);
	}
}
