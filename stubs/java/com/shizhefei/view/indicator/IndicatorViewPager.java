// Stand-in for the indicator library (not served by any registry here): only what NewsFragment needs.
package com.shizhefei.view.indicator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/**
 * Keeps an Indicator and a ViewPager in step: a tab tap selects the page, a page change selects the tab.
 */
public class IndicatorViewPager {
	private final Indicator indicator;
	private final ViewPager viewPager;
	private IndicatorPagerAdapter adapter;

	public IndicatorViewPager(Indicator indicator, ViewPager viewPager) {
		this.indicator = indicator;
		this.viewPager = viewPager;
		indicator.setOnItemSelectListener(new Indicator.OnItemSelectedListener() {
			@Override
			public void onItemSelected(View selectItemView, int select, int preSelect) {
				IndicatorViewPager.this.viewPager.setCurrentItem(select, false);
			}
		});
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				IndicatorViewPager.this.indicator.setCurrentItem(position);
			}
		});
	}

	public void setAdapter(IndicatorPagerAdapter adapter) {
		this.adapter = adapter;
		adapter.setOwner(this);
		viewPager.setAdapter(adapter.getPagerAdapter());
		indicator.setAdapter(adapter.getIndicatorAdapter());
		indicator.setCurrentItem(viewPager.getCurrentItem());
	}

	public IndicatorPagerAdapter getAdapter() {
		return adapter;
	}

	void dataChanged() {
		adapter.getPagerAdapter().notifyDataSetChanged();
		indicator.setAdapter(adapter.getIndicatorAdapter());
		indicator.setCurrentItem(viewPager.getCurrentItem());
	}

	public interface IndicatorPagerAdapter {
		/** Refreshes both the tabs and the pages. */
		void notifyDataSetChanged();

		PagerAdapter getPagerAdapter();

		Indicator.Adapter getIndicatorAdapter();

		void setOwner(IndicatorViewPager owner);
	}

	/** Tabs from getViewForTab and fragment pages from getFragmentForPage. */
	public static abstract class IndicatorFragmentPagerAdapter implements IndicatorPagerAdapter {
		private IndicatorViewPager owner;
		private final PagerAdapter pagerAdapter;
		private final Indicator.Adapter indicatorAdapter = new Indicator.Adapter() {
			@Override
			public int getCount() {
				return IndicatorFragmentPagerAdapter.this.getCount();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup container) {
				return getViewForTab(position, convertView, container);
			}
		};

		public IndicatorFragmentPagerAdapter(FragmentManager fragmentManager) {
			pagerAdapter = new FragmentStatePagerAdapter(fragmentManager) {
				@Override
				public Fragment getItem(int position) {
					return getFragmentForPage(position);
				}

				@Override
				public int getCount() {
					return IndicatorFragmentPagerAdapter.this.getCount();
				}

				@Override
				public int getItemPosition(Object object) {
					return IndicatorFragmentPagerAdapter.this.getItemPosition(object);
				}
			};
		}

		public abstract int getCount();

		public abstract View getViewForTab(int position, View convertView, ViewGroup container);

		public abstract Fragment getFragmentForPage(int position);

		public int getItemPosition(Object object) {
			return PagerAdapter.POSITION_UNCHANGED;
		}

		@Override
		public void notifyDataSetChanged() {
			if (owner != null) {
				owner.dataChanged();
			} else {
				pagerAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public PagerAdapter getPagerAdapter() {
			return pagerAdapter;
		}

		@Override
		public Indicator.Adapter getIndicatorAdapter() {
			return indicatorAdapter;
		}

		@Override
		public void setOwner(IndicatorViewPager owner) {
			this.owner = owner;
		}
	}
}
