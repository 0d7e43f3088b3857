package com.valteza.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valteza.comm.test.activity.i.TitleBar;
import com.valteza.xmuedu.R;

/**
 * The study tab's page: the course list (StudyFragment) and the thesis (ThesisFragment) as two
 * pages, switched by two buttons. MainFragment's menu calls go to the visible page, and a result
 * asked for through proxyStartActivityForResult goes back unchanged to the page that asked.
 */
public class StudyAndThesisFragment extends Fragment implements MainFragment.CallBack, View.OnClickListener {
	private static final String[] TAGS = { "study", "thesis" };
	private static final String CURRENT = "current";
	private static final String RESULT_TAG = "resultTag";

	private final int[] buttonIds = { R.id.tab_study, R.id.tab_thesis };
	private View[] buttons = new View[2];
	private int current;
	/** Set while this tab's title-bar menu is shown. */
	private TitleBar titleBar;
	/** Tag of the page waiting for an activity result. */
	private String resultTag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			// Added now so the course list is attached when MainFragment asks for its menu.
			getChildFragmentManager().beginTransaction()
					.add(R.id.study_thesis_content, new StudyFragment(), TAGS[0]).commitNow();
		} else {
			current = savedInstanceState.getInt(CURRENT);
			resultTag = savedInstanceState.getString(RESULT_TAG);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_study_and_thesis, container, false);
		for (int i = 0; i < buttons.length; i++) {
			buttons[i] = view.findViewById(buttonIds[i]);
			buttons[i].setOnClickListener(this);
			buttons[i].setSelected(i == current);
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		show(v.getId() == R.id.tab_thesis ? 1 : 0);
	}

	/** Shows page index (0 courses, 1 thesis), creating the thesis page on first use. */
	private void show(int index) {
		if (index == current) {
			return;
		}
		FragmentManager fm = getChildFragmentManager();
		Fragment old = fm.findFragmentByTag(TAGS[current]);
		if (titleBar != null && old instanceof MainFragment.CallBack) {
			((MainFragment.CallBack) old).destroyMenu(titleBar);
		}
		FragmentTransaction ft = fm.beginTransaction();
		if (old != null) {
			ft.hide(old);
		}
		Fragment page = fm.findFragmentByTag(TAGS[index]);
		if (page == null) {
			page = index == 0 ? new StudyFragment() : new ThesisFragment();
			ft.add(R.id.study_thesis_content, page, TAGS[index]);
		} else {
			ft.show(page);
		}
		ft.commitNow();
		current = index;
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setSelected(i == current);
		}
		if (titleBar != null && page instanceof MainFragment.CallBack) {
			((MainFragment.CallBack) page).createMenu(titleBar);
		}
	}

	@Override
	public void createMenu(TitleBar titleBar) {
		this.titleBar = titleBar;
		Fragment page = getChildFragmentManager().findFragmentByTag(TAGS[current]);
		if (page instanceof MainFragment.CallBack) {
			((MainFragment.CallBack) page).createMenu(titleBar);
		}
	}

	@Override
	public void destroyMenu(TitleBar titleBar) {
		Fragment page = getChildFragmentManager().findFragmentByTag(TAGS[current]);
		if (page instanceof MainFragment.CallBack) {
			((MainFragment.CallBack) page).destroyMenu(titleBar);
		}
		this.titleBar = null;
	}

	/** Starts the activity for child; its result is handed back to child unchanged. */
	public void proxyStartActivityForResult(Fragment child, Intent intent, int requestCode) {
		resultTag = child.getTag();
		startActivityForResult(intent, requestCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Fragment child = resultTag == null ? null : getChildFragmentManager().findFragmentByTag(resultTag);
		resultTag = null;
		if (child != null) {
			child.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(CURRENT, current);
		outState.putString(RESULT_TAG, resultTag);
	}
}
