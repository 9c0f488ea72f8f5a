// Stand-in for cn.zero common JSONUtils: written from this app's callers.
package cn.zero.android.common.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads a JSON object into a map of texts: strings unquoted, numbers and booleans as written,
 * null as "", nested objects and arrays as their JSON text. Null, empty or bad input gives an
 * empty (mutable) result.
 */
public final class JSONUtils {
	private final String s;
	private int p;

	private JSONUtils(String s) {
		this.s = s;
	}

	public static Map<String, String> parseKeyAndValueToMap(String json) {
		try {
			JSONUtils r = new JSONUtils(json);
			HashMap<String, String> map = r.object();
			r.end();
			return map;
		} catch (RuntimeException e) {
			return new HashMap<String, String>();
		}
	}

	public static ArrayList<Map<String, String>> parseKeyAndValueToMapList(String json) {
		ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
		try {
			JSONUtils r = new JSONUtils(json);
			r.expect('[');
			if (!r.eat(']')) {
				do {
					if (r.peek() == '{') list.add(r.object());
					else r.skip();
				} while (r.eat(','));
				r.expect(']');
			}
			r.end();
			return list;
		} catch (RuntimeException e) {
			return new ArrayList<Map<String, String>>();
		}
	}

	private HashMap<String, String> object() {
		HashMap<String, String> map = new HashMap<String, String>();
		expect('{');
		if (eat('}')) return map;
		do {
			if (peek() != '"') throw new IllegalArgumentException("key expected at " + p);
			String key = string();
			expect(':');
			String value;
			if (peek() == '"') {
				value = string();
			} else {
				int a = p;
				skip();
				value = s.substring(a, p);
				if (value.equals("null")) value = "";
			}
			map.put(key, value);
		} while (eat(','));
		expect('}');
		return map;
	}

	/** Passes over one value of any kind. */
	private void skip() {
		char c = peek();
		if (c == '"') {
			string();
		} else if (c == '{' || c == '[') {
			int depth = 0;
			do {
				c = s.charAt(p);
				if (c == '"') {
					string();
					continue;
				}
				if (c == '{' || c == '[') depth++;
				else if (c == '}' || c == ']') depth--;
				p++;
			} while (depth > 0);
		} else {
			int a = p;
			while (p < s.length() && ",}] \t\r\n".indexOf(s.charAt(p)) < 0) p++;
			if (p == a) throw new IllegalArgumentException("value expected at " + p);
		}
	}

	private String string() {
		StringBuilder b = new StringBuilder();
		p++;
		for (char c; (c = s.charAt(p++)) != '"';) {
			if (c == '\\') {
				c = s.charAt(p++);
				if (c == 'u') {
					c = (char) Integer.parseInt(s.substring(p, p + 4), 16);
					p += 4;
				} else if ("bfnrt".indexOf(c) >= 0) {
					c = "\b\f\n\r\t".charAt("bfnrt".indexOf(c));
				}
			}
			b.append(c);
		}
		return b.toString();
	}

	private char peek() {
		while (p < s.length() && Character.isWhitespace(s.charAt(p))) p++;
		return s.charAt(p);
	}

	private boolean eat(char c) {
		if (peek() != c) return false;
		p++;
		return true;
	}

	private void expect(char c) {
		if (!eat(c)) throw new IllegalArgumentException(c + " expected at " + p);
	}

	private void end() {
		while (p < s.length() && Character.isWhitespace(s.charAt(p))) p++;
		if (p < s.length()) throw new IllegalArgumentException("text after the end at " + p);
	}
}
