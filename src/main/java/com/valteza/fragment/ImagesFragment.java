/*
 * Shows a set of images full screen in a swipeable pager on a black background, starting at a
 * given index. Callers pass the Bundle from getBundle as the arguments. Each page is an ImageView
 * filled by Universal Image Loader, and tapping any image finishes the activity.
 */
package com.valteza.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 全屏查看图片，可左右滑动；路径可以是网址或本地文件
 */
public class ImagesFragment extends Fragment {
	private static final String PATHS = "paths";
	private static final String POSITION = "position";

	public static Bundle getBundle(String[] paths, int position) {
		Bundle bundle = new Bundle();
		bundle.putStringArray(PATHS, paths);
		bundle.putInt(POSITION, position);
		return bundle;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final String[] paths = getArguments().getStringArray(PATHS);
		ViewPager pager = new ViewPager(getActivity());
		pager.setBackgroundColor(Color.BLACK);
		pager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return paths.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's object is the ImageView itself, because instantiateItem returns the
				// view it adds.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(container.getContext());
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				String path = paths[position];
				ImageLoader.getInstance().displayImage(path.startsWith("http") ? path : "file://" + path, image);
				image.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						getActivity().finish();
					}
				});
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// This is set after the adapter, because ViewPager ignores an index while it has no
		// adapter.
		pager.setCurrentItem(getArguments().getInt(POSITION));
		return pager;
	}
}
