/*
 * Stores one key/value remark for an associatedId as an ORMLite row. id is generated by the
 * database, key and value are NOT NULL, and the two dates may be left empty.
 */
package com.valteza.dao.bean.exam;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * 答题记录备注类
 *
 *
 */
@DatabaseTable(tableName = "AnswerRecordRemarkBean")
public class AnswerRecordRemarkBean {

    @DatabaseField(generatedId = true)
    public int id;

    // 关联子项
    @DatabaseField(canBeNull = false)
    public int associatedId;

    @DatabaseField(canBeNull = false)
    public String key;

    @DatabaseField(canBeNull = false)
    public String value;

    @DatabaseField
    public Date createDate;

    @DatabaseField
    public Date updateDate;
}
