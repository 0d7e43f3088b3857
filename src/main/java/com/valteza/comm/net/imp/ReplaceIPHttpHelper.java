package com.valteza.comm.net.imp;

import android.content.Context;

import com.valteza.comm.cache.imp.SimpleDiscCache;
import com.valteza.comm.net.HttpHelper;

/**
 * Place in the chain for replacing the request host with an IP address. No replacement is
 * configured, so requests pass through unchanged.
 */
public class ReplaceIPHttpHelper extends HttpHelper {

	public ReplaceIPHttpHelper(SimpleDiscCache<String> cache, Context context) {
		super(cache, context);
	}
}
