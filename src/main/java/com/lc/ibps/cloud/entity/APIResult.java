/*
 * Response body with a numeric state and a text cause. toString serialises the object with
 * Jackson, so the getters decide the JSON fields; the type parameter T is not used by any field.
 */
package com.lc.ibps.cloud.entity;

import com.lc.ibps.base.core.util.JacksonUtil;

/**
 * 接口返回结果，toString() 输出 JSON。
 */
public class APIResult<T> {

	private int state;
	private String cause;

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getCause() {
		return cause;
	}

	public void setCause(String cause) {
		this.cause = cause;
	}

	@Override
	public String toString() {
		return JacksonUtil.toJsonString(this);
	}
}
