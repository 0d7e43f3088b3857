package com.valteza.comm.test;

import android.app.Application;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * One-time framework set-up, called from Application.onCreate: initialises the shared ImageLoader
 * with images cached in memory and on disk.
 */
public class BaseCommInit {

	public BaseCommInit() {
	}

	public void init(Application app) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(app)
				.defaultDisplayImageOptions(options)
				.build();
		ImageLoader.getInstance().init(configuration);
	}
}
