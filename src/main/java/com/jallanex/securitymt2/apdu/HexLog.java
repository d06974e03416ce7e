/*
 * Holds a shared debug switch and an uppercase hex encoder for byte arrays. logInfo writes under
 * the "CSCARD" tag only while the switch is on.
 */
package com.jallanex.securitymt2.apdu;

import android.util.Log;

public class HexLog {
  public static byte[] signature = {(byte)0x91, (byte)0xB0, (byte)0x55, (byte)0xAA, (byte)0x1A};
  /**
   * DebugUtil.debugLog also reads this flag.
   */
  public static boolean debugEnabled = false;

	public static String toHex(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		String hexChar[] = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F" };
		char result[] = new char[bytes.length * 2];
		int count = 0;
		int value = 0;
		for (int i = 0; i < bytes.length; i++) {
			value = bytes[i];
			// Java bytes are signed, so adding 256 maps them into 0..255. For example, (byte)0xAB
			// is -85, becomes 171, and yields "AB".
			if (value < 0) {
				value += 256;
			}
			result[count++] = hexChar[value >>> 4 & 0x0f].charAt(0);
			result[count++] = hexChar[value & 0x0f].charAt(0);
		}
		return new String(result);
	}

	public static void logInfo(String message) {
		if (debugEnabled) {
			Log.i("CSCARD", message);
		}
	}
}
