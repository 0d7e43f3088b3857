package com.valteza.comm.sync.imp.synctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valteza.comm.sync.SyncTask;

import java.util.HashMap;
import java.util.Map;

/**
 * Parameters of a sync task, kept as a string map. toString() serializes the map (JSON) and
 * parse(String) reads it back; the engine stores className and toString() and rebuilds the bean
 * through a public (Context) or no-arg constructor followed by parse.
 */
public abstract class ParamBean {
	private static final Gson gson = new Gson();

	protected Map<String, String> param = new HashMap<String, String>();

	public abstract SyncTask<?> getSyncTask();

	public ParamBean parse(String s) {
		Map<String, String> map = s == null ? null : gson.<Map<String, String>>fromJson(s, new TypeToken<HashMap<String, String>>() {
		}.getType());
		param.clear();
		if (map != null)
			param.putAll(map);
		return this;
	}

	@Override
	public String toString() {
		return gson.toJson(param);
	}
}
