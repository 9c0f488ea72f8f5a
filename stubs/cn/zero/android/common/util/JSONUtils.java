// Stand-in for cn.zero common JSONUtils: written from this app's callers, on Android's org.json.
package cn.zero.android.common.util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Reads a JSON object into a map of texts: strings unquoted, null as "", other values (numbers,
 * booleans, nested objects and arrays) as JSON text. Null, empty or bad input gives an empty
 * (mutable) result.
 */
public final class JSONUtils {

	public static Map<String, String> parseKeyAndValueToMap(String json) {
		try {
			return toMap(new JSONObject(json));
		} catch (Exception e) {
			return new HashMap<String, String>();
		}
	}

	public static ArrayList<Map<String, String>> parseKeyAndValueToMapList(String json) {
		ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				if (array.opt(i) instanceof JSONObject)
					list.add(toMap(array.getJSONObject(i)));
			}
		} catch (Exception e) {
			list.clear();
		}
		return list;
	}

	private static HashMap<String, String> toMap(JSONObject object) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (Iterator<String> keys = object.keys(); keys.hasNext();) {
			String key = keys.next();
			Object value = object.opt(key);
			map.put(key, value == JSONObject.NULL ? "" : String.valueOf(value));
		}
		return map;
	}
}
