/*
 * Stores user accounts through SimpleDB, reporting the login content URI through getUri. getAll
 * returns every user, or an empty list on error, and getLastTimeUser returns the user with the
 * latest updateDate.
 */
package com.valteza.dao;

import android.content.Context;
import android.net.Uri;

import com.j256.ormlite.dao.Dao;
import com.valteza.comm.db.SimpleDB;
import com.valteza.dao.bean.user.UserBean;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class UserDao extends SimpleDB<UserBean> {
	public static final Uri URI = Uri.parse("content://valteza_login/");

	@Override
	public Uri getUri() {
		return URI;
	}

	public UserDao(Context context, Class<UserBean> userBeanClass) {
		super(context, userBeanClass);
	}

	public List<UserBean> getAll() {
		try {
			Dao<UserBean, String> userDao = getDao(UserBean.class);
			return userDao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return new ArrayList<UserBean>();
	}

	/**
	 * 获取最后登入的用户
	 * 
	 * @return 登录的用户 ，没有用户登录返回null
	 */
	public UserBean getLastTimeUser() {
		try {
			Dao<UserBean, String> userDao = getDao(UserBean.class);
			// Loads every user sorted by updateDate newest first and keeps the first; returns null
			// on an empty table or a query error.
			List<UserBean> result = userDao.queryBuilder()
					.orderBy("updateDate", false).query();
			if (result != null && result.size() > 0) {
				return result.get(0);
			} else {
				return null;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
}
