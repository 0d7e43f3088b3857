/*
 * Reply base holding only the status text and numeric result code.
 */
package com.valteza.api.bean;

import java.io.Serializable;

/**
 * 不带数据的接口返回结果
 */
public class Result implements Serializable {
	private static final long serialVersionUID = 1L;

	public String status;
	public int resultCode;
}
