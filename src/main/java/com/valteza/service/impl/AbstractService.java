/*
 * Base for business services: it keeps the Context passed at construction and hands it to
 * subclasses through getContext.
 */
package com.valteza.service.impl;

import android.content.Context;

/**
 * 业务服务基类
 */
public abstract class AbstractService {
	private Context context;

	public AbstractService(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}
}
