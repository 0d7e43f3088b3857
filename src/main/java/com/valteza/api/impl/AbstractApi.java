package com.valteza.api.impl;

/**
 * Description: 接口基类
 */

public abstract class AbstractApi {
	static String host = null;

	public static void setHost(String host_) {
		host = host_;
	}

	public static String getHost() {
		return host;
	}

	String getFullUrl(String url) {
		return url.startsWith("http://") || url.startsWith("https://") ? url: getHost() + url;
	}
}
