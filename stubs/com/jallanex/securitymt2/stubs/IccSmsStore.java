// Stand-in for the SMS records on the SIM as the phone's SMS managers reach them. A record whose
// user data starts with the card's marker 91B055AA1A carries a request: the stand-in SIM card
// answers it in the same record, the marker and then the reply frame, which ends the message.
package com.jallanex.securitymt2.stubs;

import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import java.util.ArrayList;
import java.util.HexFormat;
import java.util.TreeMap;

public final class IccSmsStore {
	private static final HexFormat HEX = HexFormat.of().withUpperCase();
	private static final String MARKER = "91B055AA1A";
	private static final TreeMap<Integer, byte[]> records = new TreeMap<>();

	private IccSmsStore() {
	}

	public static synchronized boolean update(int index, int status, byte[] pdu) {
		if (status == SmsManager.STATUS_ON_ICC_FREE) {
			records.remove(index);
			return true;
		}
		SmsMessage message = SmsMessage.createFromPdu(pdu, SmsMessage.FORMAT_3GPP);
		if (message == null) {
			return false;
		}
		String userData = HEX.formatHex(message.getUserData());
		if (userData.startsWith(MARKER)) {
			byte[] frame = SimCard.answer(HEX.parseHex(userData.substring(MARKER.length())));
			String head = HEX.formatHex(pdu, 0, pdu.length - userData.length() / 2 - 1);
			String reply = MARKER + HEX.formatHex(frame);
			pdu = HEX.parseHex(head + String.format("%02X", reply.length() / 2) + reply);
		}
		records.put(index, pdu);
		return true;
	}

	public static synchronized ArrayList<SmsMessage> all() {
		ArrayList<SmsMessage> list = new ArrayList<>();
		for (byte[] pdu : records.values()) {
			list.add(SmsMessage.createFromPdu(pdu, SmsMessage.FORMAT_3GPP));
		}
		return list;
	}
}
