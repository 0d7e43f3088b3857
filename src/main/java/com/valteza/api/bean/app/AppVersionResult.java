/*
 * Version-update reply: each Details entry holds a type, version code and name, remark and
 * download path, all as strings.
 */
package com.valteza.api.bean.app;

import com.valteza.api.bean.Result;

import java.util.List;

/**
 * 版本升级配置文件
 */
public class AppVersionResult extends Result {
	private static final long serialVersionUID = 1L;

	public List<Details> result;

	public static class Details {
		public String type;
		public String verionCode;
		public String verionName;
		public String remark;
		public String downloadPath;
	}
}
