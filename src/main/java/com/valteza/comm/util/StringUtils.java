package com.valteza.comm.util;

public class StringUtils {

	/** @return true for null or "" */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
