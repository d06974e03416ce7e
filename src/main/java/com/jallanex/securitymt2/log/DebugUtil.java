/*
 * Provides hex conversion, reflection lookup and Android logging helpers. toHex and fromHex
 * convert between bytes and uppercase hex text, and bytesToChars builds on both. loadClass,
 * hasMethod and findMethod resolve classes and methods by name, returning null or false instead of
 * throwing. Messages use the "CSCARD2" tag, and logException and logNullCheck write regardless of
 * any flag.
 */
package com.jallanex.securitymt2.log;

import android.util.Log;

import com.jallanex.securitymt2.apdu.HexLog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;

/**
 * Debug helpers. Debug messages are only written when
 * {@link HexLog#debugEnabled} is true.
 */
public class DebugUtil {
	private static String logTag = "CSCARD2";
	private static String altLogTag = "CSCARD3";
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
			if (value < 0) {
				value += 256;
			}
			result[count++] = hexChar[value >>> 4 & 0x0f].charAt(0);
			result[count++] = hexChar[value & 0x0f].charAt(0);
		}
		return new String(result);
	}

	/**
	 * Expects an even-length string of hex digits, and each pair forms one byte. For example,
	 * "0A1B" yields {0x0A, 0x1B}.
	 */
	public static byte[] fromHex(String s) {
		if (s == null) {
			return null;
		}
		int len = s.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
		}
		return data;
	}

	public static String bytesToChars(byte[] aid) {
		String sAid = toHex(aid);
		// An odd byte count gets a 0xFF byte appended so the bytes pair evenly. For example,
		// {0x00, 0x41, 0x42} becomes chars 0x0041 and 0x42FF, and each char takes its first byte
		// as the high half.
		if (aid.length % 2 > 0)
			sAid += "FF";
		byte[] bytes = fromHex(sAid);
		char[] chars = new char[bytes.length / 2];
		for (int i = 0; i < bytes.length / 2; i++) {
			chars[i] = (char) (((bytes[i * 2] & 0x00ff) << 8) + (bytes[i * 2 + 1] & 0x00ff));
		}
		return String.valueOf(chars);
	}

	public static boolean hasMethod(Class<?> cls, String sMethodName) {
    
		try {
			// getDeclaredMethods covers only methods declared on cls itself, so inherited methods
			// are not found.
			Method[] methods = cls.getDeclaredMethods();
			for (Method method : methods) {
				if (method.getName().equals(sMethodName)) {
					return true;
				}
			}
      
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return false;
	}

	public static Method findMethod(Class<?> cls, String sMethodName) {

		try {
			Method[] methods = cls.getDeclaredMethods();
			for (Method method : methods) {
				// Returns the first method with a matching name. With overloads, which one is
				// returned depends on the order getDeclaredMethods reports, and that order is
				// unspecified.
				if (method.getName().equals(sMethodName)) {
					return method;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return null;
	}

	public static Class<?> loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (Exception e) {
			debugLog("try " + className + " class error.");
			logException(e);
		}
		return null;
	}

	public static void debugLog(String message) {
    if(HexLog.debugEnabled) {
      Log.d(logTag, message);
    }
	}

	public static void logException(Exception e) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		pw.flush();
		sw.flush();
		Log.e(logTag, sw.toString());
	}

	public static String causeChain(Exception e) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		pw.flush();
		sw.flush();
    String result = "";
    // Keeps only the "Caused by" lines of the printed stack trace, each followed by a newline. If
    // there is no cause, the result is "".
    String[] allCause = sw.toString().split("\n");
    for(String s : allCause) {
      if(s != null) {
        if(s.startsWith("Caused by")) {
          result += s + "\n";
        }
      }
    }

    return result;
	}

	public static void logNullCheck(String tag, Object object) {
		if (object != null) {
			Log.d(logTag, tag + " != null");
		} else {
			Log.d(logTag, tag + " == null");
		}
	}
}
