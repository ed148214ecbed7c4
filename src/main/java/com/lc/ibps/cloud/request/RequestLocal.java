/*
 * Per-thread holder for request data, here the caller's IP. setCurrent binds an instance to the
 * calling thread.
 */
package com.lc.ibps.cloud.request;

/**
 * 请求线程内共享的数据。
 */
public class RequestLocal {

	private static final ThreadLocal<RequestLocal> CURRENT = new ThreadLocal<RequestLocal>();

	private String ip;

	public void setIp(String ip) {
		this.ip = ip;
	}

	public static void setCurrent(RequestLocal requestLocal) {
		CURRENT.set(requestLocal);
	}
}
