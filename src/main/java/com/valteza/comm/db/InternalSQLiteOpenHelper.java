/*
 * Opens the app's ORMLite-backed SQLite database, optionally stored in a directory taken from
 * Config instead of the default location. The constructor wraps the Context so that path lookups
 * and database opening are redirected when Config names a database directory, and fall back to the
 * default when it is null or empty. onUpgrade applies schema changes one version step at a time.
 * Each added column is guarded by a column-existence check that reads the stored CREATE statement.
 */
package com.valteza.comm.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.valteza.comm.config.Config;

import java.io.File;
import java.io.IOException;

public class InternalSQLiteOpenHelper extends OrmLiteSqliteOpenHelper {

	/**
	 * Raising this value makes SQLite call onUpgrade with the stored and new versions.
	 */
	private static final int dbVersion = 2;
	
	public InternalSQLiteOpenHelper(Context context){
		this(context, "valteza.db");
	}
	
	public InternalSQLiteOpenHelper(Context context, String databaseName){
		super(
			contextWrapper(context), 
			databaseName, 
			null, 
			dbVersion
		);
	}
	
	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		//nothing
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		// Steps from oldVersion+1 up to newVersion, so upgrading from 1 to 2 runs case 2 once, and
		// a jump over several versions runs each case in order.
		for (int version = oldVersion; version < newVersion;){
			int versionTmp = ++version;
			switch (versionTmp) {
			case 2:
				// Guarding each ALTER TABLE keeps the upgrade from failing when the column is
				// already there, since SQLite rejects adding a duplicate column.
				if (!checkColumnExists2(db, "SyncTaskInfo", "createTime")){
					db.execSQL("ALTER TABLE 'SyncTaskInfo' ADD COLUMN createTime LONG;");
				}
				
				if (!checkColumnExists2(db, "SyncTaskInfo", "updateTime")){
					db.execSQL("ALTER TABLE 'SyncTaskInfo' ADD COLUMN updateTime LONG;");
				}
				
				break;

			default:
				break;
			}
		}
	}
	
	 // 通过查询结果的列名判断字段是否存在 
	protected boolean checkColumnExist1(SQLiteDatabase db, String tableName, String columnName) 
	{
	    boolean result = false;
	    Cursor cursor = null;
	   
	    try{
	        //不取数据，只读取列信息
	        cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
	        // LIMIT 0 returns no rows but still carries the column names, and getColumnIndex gives
	        // -1 for an absent name; any exception, such as a missing table, leaves the result
	        // false.
	        result = (null != cursor && -1 != cursor.getColumnIndex(columnName));
	    }catch (Exception e){
	        e.printStackTrace();
	    }finally{
	        if (null != cursor && !cursor.isClosed()){
	            cursor.close();
	        }
	    }
	   
	    return result;
	}  
	
	// 查系统表 
	protected boolean  checkColumnExists2(SQLiteDatabase db, String tableName, String columnName) 
	{
	    boolean result = false;
	    Cursor cursor = null;
	   
	    try{
	        //在建表语句中查找字段名
	        cursor = db.rawQuery("select * from sqlite_master where name = ? and sql like ?", new String[]{tableName, "%" + columnName + "%"});
	        result = null != cursor && cursor.moveToFirst();
	    }catch (Exception e){
	        e.printStackTrace();
	    }finally{
	        if (null != cursor && !cursor.isClosed()){
	            cursor.close();
	        }
	    }
	   
	    return result;
	}
	
	/**
	 * Anonymous wrapper that overrides only the path and open calls, leaving every other Context
	 * call to the wrapped context.
	 */
	private static Context contextWrapper(Context context){
		return new ContextWrapper(context){
			@Override
			public File getDatabasePath(String name) {
				String databaseDir = Config.getInstance().getDatabaseDir();
				if (databaseDir == null || "".equals(databaseDir)) {
					return super.getDatabasePath(name);
				}
				// Creates missing parent directories and an empty file, and falls back to the
				// default path if the file still cannot be made.
				File databaseFile = new File(Config.getInstance().getDatabaseDir() + File.separator + name);
				if (!databaseFile.getParentFile().exists()) {
					databaseFile.getParentFile().mkdirs();
				}
				if (!databaseFile.exists()) {
					try {
						databaseFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (databaseFile.exists()) {
					return databaseFile;
				} else {
					return super.getDatabasePath(name);
				}
			}

			@Override
			public SQLiteDatabase openOrCreateDatabase(String name, int mode,
					SQLiteDatabase.CursorFactory factory) {
				String databaseDir = Config.getInstance().getDatabaseDir();
				if (databaseDir == null || "".equals(databaseDir)) {
					return super.openOrCreateDatabase(name, mode, factory);
				}
				// With a configured directory, this opens at getDatabasePath(name) with a null
				// factory, so the mode and factory arguments are not used.
				return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
			}

			@SuppressLint("NewApi")
			@Override
			public SQLiteDatabase openOrCreateDatabase(String name, int mode,
					SQLiteDatabase.CursorFactory factory,
					DatabaseErrorHandler errorHandler) {
				String databaseDir = Config.getInstance().getDatabaseDir();
				if (databaseDir == null || "".equals(databaseDir)) {
					return super.openOrCreateDatabase(name, mode, factory, errorHandler);
				}
				// The error handler, mode and factory are likewise not passed on when the
				// configured directory is used.
				return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
			}
		};
	}

}
