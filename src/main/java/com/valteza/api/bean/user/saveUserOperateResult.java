/*
 * Reply type holding just the inherited status and resultCode.
 */
package com.valteza.api.bean.user;

import com.valteza.api.bean.Result;

public class saveUserOperateResult extends Result {
	private static final long serialVersionUID = 1L;
}
