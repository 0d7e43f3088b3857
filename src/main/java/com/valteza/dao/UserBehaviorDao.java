/*
 * Binds SimpleDB to UserBehaviorBean; all storage calls come from the base class.
 */
package com.valteza.dao;

import android.content.Context;

import com.valteza.comm.db.SimpleDB;
import com.valteza.dao.bean.user.UserBehaviorBean;

public class UserBehaviorDao extends SimpleDB<UserBehaviorBean> {

	public UserBehaviorDao(Context context) {
		super(context, UserBehaviorBean.class); 
	}
}
