/*
 * Result state codes as numbers; getCode gives the number sent to callers.
 */
package com.lc.ibps.api.base.constants;

/**
 * 结果状态码。
 */
public enum StateEnum {

	UNAVAILABLE_SERVICE(6001),
	ILLEGAL_IP(6002),
	ILLEGAL_TOKEN(6003);

	private final int code;

	StateEnum(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
