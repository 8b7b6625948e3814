// Stand-in for AndBase (com.ab): string helpers, written from this app's callers.
package com.ab.util;

public class AbStrUtil {

	/** True for null, "" and blank strings. */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}
}
