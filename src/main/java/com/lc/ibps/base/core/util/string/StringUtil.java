/*
 * Blank test that trims first, so whitespace-only strings count as blank.
 */
package com.lc.ibps.base.core.util.string;

public class StringUtil {

	/**
	 * 字符串为 null、空或只有空白字符。
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().isEmpty();
	}
}
