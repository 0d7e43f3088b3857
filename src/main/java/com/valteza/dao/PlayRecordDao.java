/*
 * Binds SimpleDB to PlayRecordBean, and its getUri override returns the play-record content URI.
 */
package com.valteza.dao;

import android.content.Context;
import android.net.Uri;

import com.valteza.comm.db.SimpleDB;
import com.valteza.dao.bean.course.PlayRecordBean;

public class PlayRecordDao extends SimpleDB<PlayRecordBean> {

	public PlayRecordDao(Context context, Class<PlayRecordBean> clazz) {
		super(context, clazz);
	}

	public static final Uri URI = Uri.parse("content://valteza_playrecord/");

	@Override
	public Uri getUri() {
		return URI;
	}

}
