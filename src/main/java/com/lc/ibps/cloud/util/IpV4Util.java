/*
 * Parses dotted IPv4 text into one packed int and compares two addresses after applying a network
 * mask.
 */
package com.lc.ibps.cloud.util;

public class IpV4Util {

	/**
	 * 点分 IPv4 地址的 32 位值。
	 */
	public static int getIpV4Value(String ip) {
		String[] parts = ip.trim().split("\\.");
		if (parts.length != 4) {
			throw new IllegalArgumentException("Illegal ipv4 address [" + ip + "].");
		}
		int value = 0;
		for (String part : parts) {
			// Empty or non-numeric parts make parseInt throw NumberFormatException rather than the
			// IllegalArgumentException below.
			int b = Integer.parseInt(part.trim());
			if (b < 0 || b > 255) {
				throw new IllegalArgumentException("Illegal ipv4 address [" + ip + "].");
			}
			value = (value << 8) | b;
		}
		return value;
	}

	/**
	 * 两个地址在掩码下是否属于同一网段。
	 */
	public static boolean checkSameSegment(String ip, int mask, String otherIp) {
		return (getIpV4Value(ip) & mask) == (getIpV4Value(otherIp) & mask);
	}
}
