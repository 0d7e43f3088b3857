package com.valteza.dao;

import android.content.Context;

/**
 * Points the shared helper base at the database file internalValteza.db.
 */
public class InternalSQLiteOpenHelper extends com.valteza.comm.db.InternalSQLiteOpenHelper {

	public static final String DB_NAME = "internalValteza.db";

	public InternalSQLiteOpenHelper(Context context) {
		super(context, DB_NAME);
	}
}
