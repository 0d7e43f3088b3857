/*
 * Response whose data element is read by the shared Gson as a String.
 */
package com.valteza.api.bean.course;

import com.valteza.api.bean.ResultBean;

// 申请答辩
public class ApplyDefenseResult extends ResultBean<String> {

	@Override
	public String parseData() {
		return getGson().fromJson(data, String.class);
	}

}
