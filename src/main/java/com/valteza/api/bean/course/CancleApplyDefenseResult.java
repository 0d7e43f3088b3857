/*
 * Response whose data element is parsed with the shared Gson into a String.
 */
package com.valteza.api.bean.course;

import com.valteza.api.bean.ResultBean;

public class CancleApplyDefenseResult extends ResultBean<String> {
	@Override
	public String parseData() {
		return getGson().fromJson(data, String.class);
	}

}
