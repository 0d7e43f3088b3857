/*
 * Stores a signed-in account in the UserBean table. userId, token, username and password are NOT
 * NULL, photo and realName are optional, and the isAutoLogin column defaults to false.
 */
package com.valteza.dao.bean.user;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.valteza.comm.db.SimpleBean;

/**
 * 用户信息
 *
 *
 */
@DatabaseTable(tableName = "UserBean")
public class UserBean extends SimpleBean {

    @DatabaseField(canBeNull = false)
    public int userId;

    @DatabaseField(canBeNull = false)
    public String token;

    @DatabaseField(canBeNull = false)
    public String username;

    @DatabaseField(canBeNull = false)
    public String password;

    @DatabaseField
    public String photo;

    @DatabaseField
    public String realName;

    @DatabaseField(canBeNull = false, defaultValue = "false")
    public boolean isAutoLogin;
}
