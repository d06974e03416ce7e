// Stand-in for the multi-SIM phones' android.telephony.MSimSmsManager, with the members this
// library calls, over the stand-in SIM's SMS records (one subscription).
package android.telephony;

import com.jallanex.securitymt2.stubs.IccSmsStore;

import java.util.ArrayList;

public class MSimSmsManager {
	private static final MSimSmsManager DEFAULT = new MSimSmsManager();

	public static MSimSmsManager getDefault() {
		return DEFAULT;
	}

	public int getPreferredSmsSubscription() {
		return 0;
	}

	public ArrayList<SmsMessage> getAllMessagesFromIcc(int subscription) {
		return IccSmsStore.all();
	}

	public boolean updateMessageOnIcc(int subscription, int index, byte[] pdu, int status) {
		return IccSmsStore.update(index, status, pdu);
	}
}
