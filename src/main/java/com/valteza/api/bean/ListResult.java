/*
 * Base for list replies; subclasses declare their own data field.
 */
package com.valteza.api.bean;

/**
 * 列表类接口返回结果，子类自己声明 data
 */
public class ListResult extends Result {
	private static final long serialVersionUID = 1L;
}
