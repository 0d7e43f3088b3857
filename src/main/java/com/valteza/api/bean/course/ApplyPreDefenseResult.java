/*
 * Response whose data element the shared Gson converts straight to a String.
 */
package com.valteza.api.bean.course;

import com.valteza.api.bean.ResultBean;

// 申请预答辩
public class ApplyPreDefenseResult extends ResultBean<String> {
	
	@Override
	public String parseData() {
		return getGson().fromJson(data, String.class);
	}
	
}
