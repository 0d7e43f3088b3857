package com.valteza.comm.db;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

/**
 * Base row of the tables handled by SimpleDB: a generated id plus creation and update times, which
 * SimpleDB fills in.
 */
public class SimpleBean {

	@DatabaseField(generatedId = true)
	public int _id;

	@DatabaseField
	public Date createDate;

	@DatabaseField
	public Date updateDate;

	public SimpleBean() {
	}
}
