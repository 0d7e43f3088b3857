package com.valteza.comm.lowlevel.videoviewcompat;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import java.io.File;

/**
 * The platform VideoView, taking a scheme-less Uri as a file path. The inherited
 * setMediaController accepts this package's MediaController.
 */
public class VideoView extends android.widget.VideoView {

	public VideoView(Context context) {
		super(context);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setVideoURI(Uri uri) {
		if (uri != null && uri.getScheme() == null) {
			uri = Uri.fromFile(new File(uri.toString()));
		}
		super.setVideoURI(uri);
	}
}
