/*
 * Reply with only Result's status and resultCode, no extra data.
 */
package com.valteza.api.bean.resource;

import com.valteza.api.bean.Result;

public class CommentResult extends Result {
	private static final long serialVersionUID = 1L;
}
