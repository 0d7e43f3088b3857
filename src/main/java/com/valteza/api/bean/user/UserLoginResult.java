/*
 * Carries the login token and parses the payload into a UserBean afresh on each parseData call.
 */
package com.valteza.api.bean.user;

import com.valteza.api.bean.ResultBean;
import com.valteza.dao.bean.user.UserBean;

public class UserLoginResult extends ResultBean<UserBean> {
	
	public String token;
	
	@Override
	public UserBean parseData() {
		return getGson().fromJson(data, UserBean.class);
	}

}
