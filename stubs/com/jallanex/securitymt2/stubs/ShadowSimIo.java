// Stand-in for the phone's SIM IO behind TelephonyManager.iccExchangeSimIO: a Robolectric shadow
// whose EFs are on the stand-in SIM card. UPDATE BINARY hands the data (the path argument, as the
// library sends it) to the card, which writes its reply into the EF; READ BINARY gives the EF,
// FF padded, and 9000.
package com.jallanex.securitymt2.stubs;

import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

@Implements(TelephonyManager.class)
public class ShadowSimIo extends ShadowTelephonyManager {
	private static final Map<Integer, byte[]> files = new HashMap<>();

	@Implementation
	protected byte[] iccExchangeSimIO(int fileID, int command, int p1, int p2, int p3, String filePath) {
		synchronized (files) {
			if (command == 0xD6) {
				files.put(fileID, SimCard.padded(SimCard.answer(HexFormat.of().parseHex(filePath))));
				return new byte[] { (byte) 0x90, 0x00 };
			}
			// Offset and length are ignored, unlike a real READ BINARY.
			if (command == 0xB0 && files.containsKey(fileID)) {
				return files.get(fileID);
			}
			return new byte[] { 0x6A, (byte) 0x82 };
		}
	}
}
