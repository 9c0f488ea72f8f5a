// Stand-in for cn.zero common StringUtils: written from this app's callers.
package cn.zero.android.common.util;

public class StringUtils {

	public static boolean isEmpty(CharSequence s) {
		return s == null || s.length() == 0;
	}

	public static boolean isEquals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
