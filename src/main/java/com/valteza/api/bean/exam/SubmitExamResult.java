/*
 * Reads the record id of a submitted exam into counter. parseData returns null, so callers use
 * counter directly.
 */
package com.valteza.api.bean.exam;

import com.google.gson.annotations.SerializedName;
import com.valteza.api.bean.ResultBean;

public class SubmitExamResult extends ResultBean<String> {
	private static final long serialVersionUID = 1L;

	@SerializedName("recordId")
	public int counter;
	
	@Override
	public String parseData() {
		return null;
	}

}
