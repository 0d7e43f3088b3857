/*
 * Serializes the payload back to JSON text on each parseData call instead of mapping it to a type.
 */
package com.valteza.api.bean.user;

import com.valteza.api.bean.ResultBean;

public class GraduateApplicationResult extends ResultBean<String> {
	private static final long serialVersionUID = 1L;

	@Override
	public String parseData() {
		return getGson().toJson(data);
	}
}
