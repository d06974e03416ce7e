// Stand-in for the phone's SMS storage on the SIM behind SmsManager: a Robolectric shadow that
// keeps SmsManager's ICC messages in the stand-in SIM's records (IccSmsStore).
package com.jallanex.securitymt2.stubs;

import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

@Implements(SmsManager.class)
public class ShadowIccSmsManager extends ShadowSmsManager {
	@Implementation
	protected boolean updateMessageOnIcc(int messageIndex, int newStatus, byte[] pdu) {
		return IccSmsStore.update(messageIndex, newStatus, pdu);
	}

	@Implementation
	protected ArrayList<SmsMessage> getAllMessagesFromIcc() {
		return IccSmsStore.all();
	}
}
