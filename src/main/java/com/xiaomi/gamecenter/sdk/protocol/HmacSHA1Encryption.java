/*
 * Renders bytes as hex text; the 0xff mask keeps a negative byte such as -1 as "ff".
 */
package com.xiaomi.gamecenter.sdk.protocol;

public class HmacSHA1Encryption {

	/** Lower-case hex of the bytes, two digits each. */
	public static String bytesToHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
