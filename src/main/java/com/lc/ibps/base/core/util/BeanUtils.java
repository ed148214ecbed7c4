/*
 * Null-or-empty test for any CharSequence; whitespace-only text is not empty here.
 */
package com.lc.ibps.base.core.util;

public class BeanUtils {

	/**
	 * 对象为 null，或为空字符串。
	 */
	public static boolean isEmpty(Object o) {
		return o == null || o instanceof CharSequence && ((CharSequence) o).length() == 0;
	}
}
