/*
 * List reply type; as declared it carries only status and resultCode.
 */
package com.valteza.api.bean.resource;

import com.valteza.api.bean.ListResult;

public class DownloadPathListResult extends ListResult {
	private static final long serialVersionUID = 1L;
}
