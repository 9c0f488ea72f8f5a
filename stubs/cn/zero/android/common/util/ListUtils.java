// Stand-in for cn.zero common ListUtils: written from this app's callers.
package cn.zero.android.common.util;

import java.util.List;

public class ListUtils {

	public static <V> int getSize(List<V> list) {
		return list == null ? 0 : list.size();
	}

	public static <V> boolean isEmpty(List<V> list) {
		return getSize(list) == 0;
	}
}
