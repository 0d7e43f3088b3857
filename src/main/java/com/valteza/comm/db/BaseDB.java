package com.valteza.comm.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

/**
 * Database access over one InternalSQLiteOpenHelper ("valteza.db") shared by all instances. The
 * helper is counted per instance and closed when the last open instance calls close(). Its onCreate
 * creates no table, so getDao creates the table of a class the first time it is asked for.
 */
public class BaseDB {

	private static InternalSQLiteOpenHelper sharedHelper;
	private static Context sharedContext;
	private static int users;
	/** Classes whose table is known to exist in sharedHelper's database. */
	private static final Set<Class<?>> tables = new HashSet<Class<?>>();

	protected Context context;
	private InternalSQLiteOpenHelper helper;

	public BaseDB(Context context) {
		this.context = context;
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		synchronized (BaseDB.class) {
			if (sharedHelper == null || sharedContext != app) {
				sharedHelper = new InternalSQLiteOpenHelper(app);
				sharedContext = app;
				users = 0;
				tables.clear();
			}
			users++;
			helper = sharedHelper;
		}
	}

	protected <D extends Dao<T, ?>, T> D getDao(Class<T> clazz) throws SQLException {
		InternalSQLiteOpenHelper h = helper;
		if (h == null) {
			throw new SQLException("database closed");
		}
		synchronized (BaseDB.class) {
			if (h == sharedHelper && !tables.contains(clazz)) {
				TableUtils.createTableIfNotExists(h.getConnectionSource(), clazz);
				tables.add(clazz);
			}
		}
		return h.getDao(clazz);
	}

	public void close() {
		synchronized (BaseDB.class) {
			if (helper == null) {
				return;
			}
			if (helper == sharedHelper && --users <= 0) {
				sharedHelper.close();
				sharedHelper = null;
				sharedContext = null;
				tables.clear();
			}
			helper = null;
		}
	}
}
