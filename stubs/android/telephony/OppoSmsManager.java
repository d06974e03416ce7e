// Stand-in for the OPPO phones' android.telephony.OppoSmsManager, with the members this library
// calls, over the stand-in SIM's SMS records.
package android.telephony;

import com.jallanex.securitymt2.stubs.IccSmsStore;

import java.util.ArrayList;

public class OppoSmsManager {
	private static final OppoSmsManager DEFAULT = new OppoSmsManager();

	public static OppoSmsManager getDefault() {
		return DEFAULT;
	}

	public boolean updateMessageOnIcc(int index, int status, byte[] pdu) {
		return IccSmsStore.update(index, status, pdu);
	}

	public ArrayList<SmsMessage> getAllMessagesFromIcc() {
		return IccSmsStore.all();
	}
}
