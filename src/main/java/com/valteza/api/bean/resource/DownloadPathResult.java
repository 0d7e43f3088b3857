/*
 * Single-item reply type carrying only the inherited status and resultCode.
 */
package com.valteza.api.bean.resource;

import com.valteza.api.bean.Result;

public class DownloadPathResult extends Result {
	private static final long serialVersionUID = 1L;
}
