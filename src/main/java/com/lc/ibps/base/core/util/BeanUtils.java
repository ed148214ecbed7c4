package com.lc.ibps.base.core.util;

import java.util.Collection;
import java.util.Map;

public class BeanUtils {

	/**
	 * 对象为 null，或字符串、集合、Map 为空。
	 */
	public static boolean isEmpty(Object o) {
		if (o == null) {
			return true;
		}
		if (o instanceof CharSequence) {
			return ((CharSequence) o).length() == 0;
		}
		if (o instanceof Collection) {
			return ((Collection<?>) o).isEmpty();
		}
		return o instanceof Map && ((Map<?, ?>) o).isEmpty();
	}
}
