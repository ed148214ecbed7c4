/*
 * Works out the caller's IP from a servlet request, preferring the proxy header over the socket
 * address.
 */
package com.lc.ibps.cloud.utils;

import com.lc.ibps.base.core.util.string.StringUtil;

import javax.servlet.http.HttpServletRequest;

public class RequestUtil {

	/**
	 * 请求方的 IP：经代理时取 X-Forwarded-For 的第一个地址，否则取远程地址；IPv6 回环地址按 127.0.0.1。
	 */
	public static String getIpAddr(HttpServletRequest request) {
		String ip = request.getHeader("X-Forwarded-For");
		// For a header of "a, b" the first entry "a" is taken, trimmed; a missing or blank header
		// falls back to getRemoteAddr.
		ip = StringUtil.isBlank(ip) ? request.getRemoteAddr() : ip.split(",")[0].trim();
		return "0:0:0:0:0:0:0:1".equals(ip) || "::1".equals(ip) ? "127.0.0.1" : ip;
	}
}
