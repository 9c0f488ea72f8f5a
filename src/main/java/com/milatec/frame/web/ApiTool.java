/*
 * Sends GET or POST requests on a shared thread pool and reports through ApiListener on the main
 * thread. onStarted runs on the caller's thread before the request. A failed request reaches
 * onException; a reply whose flag is "error" is parsed into a map for onError; any other reply
 * goes to onComplete. HTTP codes of 400 and above count as failures unless the body still has the
 * success/error envelope.
 */
package com.milatec.frame.web;

import android.os.Handler;
import android.os.Looper;

import cn.zero.android.common.util.JSONUtils;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 接口请求：工作线程发送，主线程回调。
 * 返回 {"flag":"success"|"error","message":…,"data":…}：success → onComplete，error → onError；
 * 其他内容原样交给onComplete；没有应答 → onException。
 * 系统属性shop.server（如 http://127.0.0.1:8089）替换每个url的协议、主机和端口。
 */
public class ApiTool {
	/**
	 * The cached pool creates a thread per concurrent request and reuses idle ones.
	 */
	private static final Executor executor = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "ApiTool");
			thread.setDaemon(true);
			return thread;
		}
	});

	public void getApi(String url, RequestParams params, ApiListener listener) {
		send(false, url, params, listener);
	}

	public void postApi(String url, RequestParams params, ApiListener listener) {
		send(true, url, params, listener);
	}

	private void send(final boolean post, final String url, final RequestParams params, final ApiListener listener) {
		final Handler main = new Handler(Looper.getMainLooper());
		// Runs synchronously on the calling thread, before any network work.
		listener.onStarted();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final String body;
				try {
					body = request(post, url, params);
				} catch (final Exception e) {
					main.post(new Runnable() {
						@Override
						public void run() {
							listener.onException(e, e.getMessage());
						}
					});
					return;
				}
				// The envelope is parsed on the worker thread, and only the result is handed to
				// the main thread.
				final JSONObject json = envelope(body);
				main.post(new Runnable() {
					@Override
					public void run() {
						// onLoading is reported once, with both total and current equal to the
						// body length in characters.
						listener.onLoading(body.length(), body.length(), false);
						if (json != null && "error".equals(json.optString("flag"))) {
							Map<String, String> error = JSONUtils.parseKeyAndValueToMap(body);
							// Adds a "request" entry holding the URL as passed in, so the listener
							// can tell which call failed.
							error.put("request", url);
							listener.onError(error);
						} else {
							// onComplete gets the URL as passed in, not the one rewritten by
							// server() or extended with the query.
							listener.onComplete(url, new ResponseInfo<String>(body));
						}
					}
				});
			}
		});
	}

	private static String request(boolean post, String url, RequestParams params) throws IOException {
		// Query parameters always go in the URL. For GET, the string body parameters are appended
		// to the query as well.
		Map<String, ?> body = params == null ? Collections.<String, Object>emptyMap() : params.getBodyParams();
		StringBuilder query = new StringBuilder();
		if (params != null)
			encode(query, params.getQueryStringParams());
		if (!post)
			encode(query, body);
		String target = server(url);
		if (query.length() > 0)
			target += (target.contains("?") ? "&" : "?") + query;
		HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		if (post) {
			conn.setDoOutput(true);
			// Any File value switches the body to multipart; otherwise only String values are
			// form-encoded, because encode skips the rest.
			boolean hasFile = false;
			for (Object value : body.values())
				hasFile |= value instanceof File;
			if (hasFile)
				multipart(conn, body);
			else {
				StringBuilder form = new StringBuilder();
				encode(form, body);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				try {
					out.write(form.toString().getBytes("UTF-8"));
				} finally {
					out.close();
				}
			}
		}
		int code = conn.getResponseCode();
		// Error responses are read from the error stream; if that is null, read returns an empty
		// string.
		String text = read(code >= 400 ? conn.getErrorStream() : conn.getInputStream());
		conn.disconnect();
		// An HTTP error with a body carrying the envelope is returned normally, so it reaches
		// onError rather than onException.
		if (code >= 400 && envelope(text) == null)
			throw new IOException("HTTP " + code);
		return text;
	}

	/** shop.server 替换协议、主机和端口 */
	private static String server(String url) {
		String server = System.getProperty("shop.server");
		int start = url.indexOf("://");
		if (server == null || server.isEmpty() || start < 0)
			return url;
		int path = url.indexOf('/', start + 3);
		return server.replaceAll("/+$", "") + (path < 0 ? "" : url.substring(path));
	}

	private static void encode(StringBuilder out, Map<String, ?> params) throws IOException {
		for (Map.Entry<String, ?> entry : params.entrySet()) {
			// Non-String values, such as Files or nulls, are skipped.
			if (!(entry.getValue() instanceof String))
				continue;
			// The check uses the builder's length, so a second call on the same builder joins its
			// pairs to the earlier ones with '&'.
			if (out.length() > 0)
				out.append('&');
			out.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode((String) entry.getValue(), "UTF-8"));
		}
	}

	private static void multipart(HttpURLConnection conn, Map<String, ?> body) throws IOException {
		// The boundary is made from nanoTime, so it differs between requests.
		String boundary = "----ApiTool" + System.nanoTime();
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		try {
			for (Map.Entry<String, ?> entry : body.entrySet()) {
				Object value = entry.getValue();
				// Null values are left out; other non-File values are written with String.valueOf.
				if (value == null)
					continue;
				String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"";
				if (value instanceof File)
					head += "; filename=\"" + ((File) value).getName() + "\"\r\nContent-Type: application/octet-stream";
				out.write((head + "\r\n\r\n").getBytes("UTF-8"));
				if (value instanceof File)
					copy(new FileInputStream((File) value), out);
				else
					out.write(String.valueOf(value).getBytes("UTF-8"));
				out.write("\r\n".getBytes("UTF-8"));
			}
			// The closing boundary ends with "--", as multipart requires.
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	private static String read(InputStream in) throws IOException {
		// A null stream, such as a missing error stream, reads as an empty string.
		if (in == null)
			return "";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out);
		return out.toString("UTF-8");
	}

	/** 复制后关闭in */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			// Stops when read returns 0 or -1.
			for (int n; (n = in.read(buffer)) > 0; )
				out.write(buffer, 0, n);
		} finally {
			in.close();
		}
	}

	/** 符合约定格式的返回，否则为null */
	private static JSONObject envelope(String text) {
		try {
			JSONObject json = new JSONObject(text);
			String flag = json.optString("flag");
			// Only the flags "success" and "error" count; non-JSON text or any other flag gives
			// null.
			return "success".equals(flag) || "error".equals(flag) ? json : null;
		} catch (Exception e) {
			return null;
		}
	}
}
