// Stand-in for xUtils 2 RequestParams: written from this app's callers and ApiTool's readers.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {
	private final Map<String, Object> body = new LinkedHashMap<String, Object>();
	private final Map<String, String> query = new LinkedHashMap<String, String>();

	public void addBodyParameter(String name, String value) {
		body.put(name, value);
	}

	public void addBodyParameter(String name, File file) {
		body.put(name, file);
	}

	public void addQueryStringParameter(String name, String value) {
		query.put(name, value);
	}

	public Map<String, Object> getBodyParams() {
		return body;
	}

	public Map<String, String> getQueryStringParams() {
		return query;
	}
}
