package com.valteza.comm.sync;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.valteza.comm.sync.imp.synctask.ParamBean;

/**
 * A persisted sync task. id is the caller's logical key (the same id means the same task),
 * className and param rebuild the task's ParamBean.
 */
@DatabaseTable(tableName = "SyncTaskInfo")
public class SyncTaskInfo {
	@DatabaseField(generatedId = true)
	public int _id;
	@DatabaseField
	public String id;
	@DatabaseField
	public String name;
	@DatabaseField
	public int state;
	@DatabaseField
	public int progress;
	@DatabaseField
	public String className;
	@DatabaseField(dataType = DataType.LONG_STRING)
	public String param;
	@DatabaseField
	public long createTime;
	@DatabaseField
	public long updateTime;

	public SyncTaskInfo() {
	}

	public void setParamBean(ParamBean bean) {
		className = bean.getClass().getName();
		param = bean.toString();
	}
}
