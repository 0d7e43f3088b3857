/*
 * Maps one playback session of a courseware item to the PlayRecordBean table through ORMLite;
 * associatedId and both times are NOT NULL columns, and the times are held as strings.
 */
package com.valteza.dao.bean.course;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.valteza.comm.db.SimpleBean;

@DatabaseTable(tableName = "PlayRecordBean")
public class PlayRecordBean extends SimpleBean {

	// 课件ID
	@DatabaseField
	public int coursewareId;

	// 关联子项
	@DatabaseField(canBeNull = false)
	public int associatedId;

	// 播放开始时间
	@DatabaseField(canBeNull = false)
	public String startTime;

	// 播放结束时间
	@DatabaseField(canBeNull = false)
	public String endTime;
}
