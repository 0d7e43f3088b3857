package com.valteza.comm.net;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.valteza.comm.cache.imp.SimpleDiscCache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * HTTP access for the API classes. GET sends the variables as a query string, POST as an
 * x-www-form-urlencoded body (UTF-8); the variables are read from the map when the request is
 * sent. Replies are parsed with a Gson that skips only static fields. Every method returns null on
 * any failure, and a connection failure also calls networkInformationTip(1).
 * <p>
 * The *NoCache methods always go to the network. getForObject/postForObject reach the network
 * through them, store a successful reply body in the disc cache (flag "cache") and answer from
 * that copy when the network gives no result (flag "UseCache"). Both flags default to true; a
 * Builder with both false calls the *NoCache methods directly.
 */
public class HttpHelper {

	private static final int TIMEOUT = 15000;
	private static final boolean[] DEFAULT_FLAGS = {true, true};

	private static HttpHelper instance;

	protected final Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC).create();
	protected final SimpleDiscCache<String> discCache;
	protected final Context context;
	private NetworkInformationTips networkInformationTips;

	/** {UseCache, cache} of the Builder request running on this thread. */
	private final ThreadLocal<boolean[]> flags = new ThreadLocal<boolean[]>();
	/**
	 * {object, body} of the last reply parsed on this thread. A subclass may send other requests
	 * (e.g. a re-login) inside a *NoCache call, so the body is stored only if its object is the
	 * one returned.
	 */
	private final ThreadLocal<Object[]> lastReply = new ThreadLocal<Object[]>();

	public HttpHelper(SimpleDiscCache<String> cache, Context context) {
		this.discCache = cache;
		this.context = context;
		instance = this;
	}

	/** @return the most recently constructed helper */
	public static HttpHelper getInstance() {
		return instance;
	}

	public Builder build(String url) {
		return new Builder(url);
	}

	public void setNetworkInformationTips(NetworkInformationTips networkInformationTips) {
		this.networkInformationTips = networkInformationTips;
	}

	public <T> T getForObject(String url, Class<T> responseType, Map<String, ?> urlVariables) {
		boolean[] f = takeFlags();
		T result = getForObjectNoCache(url, responseType, urlVariables);
		return cached("GET " + url, responseType, urlVariables, result, f);
	}

	public <T> T getForObjectNoCache(String url, Class<T> responseType, Map<String, ?> urlVariables) {
		String query = encode(urlVariables);
		if (query.length() > 0) {
			url += (url.indexOf('?') < 0 ? "?" : "&") + query;
		}
		return parse(send("GET", url, null), responseType);
	}

	public <T> T postForObject(String url, Object request, Class<T> responseType, Map<String, ?> uriVariables) {
		boolean[] f = takeFlags();
		T result = postForObjectNoCache(url, request, responseType, uriVariables);
		return cached("POST " + url, responseType, uriVariables, result, f);
	}

	/**
	 * @param request extra form fields when it is a Map, otherwise ignored
	 */
	@SuppressWarnings("unchecked")
	public <T> T postForObjectNoCache(String url, Object request, Class<T> responseType, Map<String, ?> uriVariables) {
		Map<String, Object> fields = new LinkedHashMap<String, Object>();
		if (uriVariables != null) {
			fields.putAll(uriVariables);
		}
		if (request instanceof Map) {
			fields.putAll((Map<String, ?>) request);
		}
		return parse(send("POST", url, encode(fields)), responseType);
	}

	private boolean[] takeFlags() {
		boolean[] f = flags.get();
		// Consumed here, so a nested request on this thread starts from the defaults again.
		flags.remove();
		return f == null ? DEFAULT_FLAGS : f;
	}

	private <T> T cached(String request, Class<T> responseType, Map<String, ?> variables, T result, boolean[] f) {
		if (discCache == null) {
			return result;
		}
		String key = request + "?" + encode(variables == null ? null : new TreeMap<String, Object>(variables));
		Object[] reply = lastReply.get();
		lastReply.remove();
		if (result != null) {
			if (f[1] && reply != null && reply[0] == result) {
				discCache.put(key, (String) reply[1]);
			}
			return result;
		}
		if (!f[0]) {
			return null;
		}
		T copy = parse(discCache.get(key), responseType);
		lastReply.remove();
		return copy;
	}

	private <T> T parse(String body, Class<T> responseType) {
		if (body == null) {
			return null;
		}
		try {
			T result = gson.fromJson(body, responseType);
			lastReply.set(new Object[]{result, body});
			return result;
		} catch (RuntimeException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * @param form the request body for POST, null for GET
	 * @return the reply body of a 2xx reply, otherwise null
	 */
	private String send(String method, String url, String form) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod(method);
			if (form != null) {
				byte[] bytes = form.getBytes("UTF-8");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				conn.setFixedLengthStreamingMode(bytes.length);
				OutputStream out = conn.getOutputStream();
				out.write(bytes);
				out.close();
			}
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				System.err.println("HttpHelper: " + method + " " + url + " -> HTTP " + code);
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1; ) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			if (networkInformationTips != null) {
				networkInformationTips.networkInformationTip(1);
			}
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** name=value pairs joined by '&', UTF-8 URL-encoded; null values are left out. */
	private static String encode(Map<String, ?> variables) {
		StringBuilder sb = new StringBuilder();
		if (variables != null) {
			try {
				for (Map.Entry<String, ?> e : variables.entrySet()) {
					if (e.getValue() == null) {
						continue;
					}
					if (sb.length() > 0) {
						sb.append('&');
					}
					sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
				}
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
		return sb.toString();
	}

	/**
	 * Collects the variables and options of one request. The variable map is handed as-is to
	 * the get/post methods.
	 */
	public class Builder {

		private final String url;
		private final HashMap<String, Object> variables = new HashMap<String, Object>();
		private boolean useCache = true;
		private boolean cache = true;

		Builder(String url) {
			this.url = url;
		}

		public Builder addVariable(String name, Object value) {
			variables.put(name, value);
			return this;
		}

		/** Whether the reply may come from the disc cache when the network gives none. */
		public Builder UseCache(boolean useCache) {
			this.useCache = useCache;
			return this;
		}

		/** Whether a successful reply is stored in the disc cache. */
		public Builder cache(boolean cache) {
			this.cache = cache;
			return this;
		}

		public <T> T get(Class<T> responseType) {
			if (!useCache && !cache) {
				return getForObjectNoCache(url, responseType, variables);
			}
			boolean[] old = flags.get();
			flags.set(new boolean[]{useCache, cache});
			try {
				return getForObject(url, responseType, variables);
			} finally {
				flags.set(old);
			}
		}

		public <T> T post(Class<T> responseType) {
			if (!useCache && !cache) {
				return postForObjectNoCache(url, null, responseType, variables);
			}
			boolean[] old = flags.get();
			flags.set(new boolean[]{useCache, cache});
			try {
				return postForObject(url, null, responseType, variables);
			} finally {
				flags.set(old);
			}
		}
	}

	public interface NetworkInformationTips {
		/** @param informationType 1 = the server could not be reached */
		void networkInformationTip(int informationType);
	}
}
