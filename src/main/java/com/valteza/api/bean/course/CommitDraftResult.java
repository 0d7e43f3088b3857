/*
 * Response whose data element the shared Gson reads as a String.
 */
package com.valteza.api.bean.course;

import com.valteza.api.bean.ResultBean;

// 提交草稿
public class CommitDraftResult extends ResultBean<String> {
	
	@Override
	public String parseData() {
		return getGson().fromJson(data, String.class);
	}
	
}
