package com.jallanex.securitymt2.apdu;

public class HexCodec {
	/**
	 * Reads s as a hex number, giving fallback when it does not parse.
	 */
	public static int parseHex(String s, int fallback) {
		try {
			// A null, empty or out-of-int-range s also throws here and gives fallback.
			return Integer.parseInt(s, 16);
		} catch (NumberFormatException e) {
			return fallback;
		}
	}
}
