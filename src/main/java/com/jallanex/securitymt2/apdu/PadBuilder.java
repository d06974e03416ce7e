/*
 * Builds a string of "F" characters with the given length, so padding(3) gives "FFF". A zero or
 * negative length gives "".
 */
package com.jallanex.securitymt2.apdu;

public class PadBuilder {
	public static String padding(int length) {
		String str = "";
		while (str.length() < length) {
			StringBuffer sb = new StringBuffer();
			sb.append(str).append("F");
			str = sb.toString();
		}
		return str;
    }
}
