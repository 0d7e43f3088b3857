/*
 * Parses the reply payload into one ExamItemBean and keeps it in examItemBean, so repeated
 * parseData calls return the same object once a parse has succeeded.
 */
package com.valteza.api.bean.exam;

import com.google.gson.reflect.TypeToken;
import com.valteza.api.bean.ResultBean;

import java.lang.reflect.Type;

public class ExamResult extends ResultBean<ExamItemBean> {

	private static final long serialVersionUID = 1L;
	private ExamItemBean examItemBean;

	@Override
	public ExamItemBean parseData() {
		if(examItemBean == null) {
			Type type = new TypeToken<ExamItemBean>(){}.getType();
			examItemBean = getGson().fromJson(data, type);
		}
		return examItemBean;
	}
}
