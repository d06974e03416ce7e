package com.jallanex.securitymt2.sim;

import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import com.jallanex.securitymt2.apdu.HexLog;
import com.jallanex.securitymt2.channel.Session;
import com.jallanex.securitymt2.imp.MSimSmsManagerImp;
import com.jallanex.securitymt2.log.DebugUtil;

import java.util.List;

/**
 * SMS transport: each command goes into one SMS record on the SIM, marked with HexLog.signature,
 * and the card answers in that record with its reply frame. This one reaches the SIM's SMS storage
 * through MSimSmsManager on the preferred subscription; the other SMS transports extend it and
 * replace isReady, open, update and messages.
 */
public class SimSmsHelper implements Session {
	/** The SIM's SMS record that carries commands and replies. */
	protected static final int RECORD = 1;
	/**
	 * SMS-DELIVER head: no SMSC, originator "0", protocol 00, 8-bit data (04) and a fixed time
	 * stamp; the user data length and the user data follow.
	 */
	private static final String DELIVER_HEAD = "00040181F0000442101000000000";

	protected ChannelManager manager;
	protected Context context;
	protected String channelName = "短信M";
	private MSimSmsManagerImp.Imp sms = null;
	private int subscription = 0;

	public SimSmsHelper(ChannelManager manager, Context context) {
		this.manager = manager;
		this.context = context;
	}

	@Override
	public boolean isReady() {
		try {
			// Any failure to reach MSimSmsManager makes this transport not ready.
			sms = new MSimSmsManagerImp(context).getImp();
			return true;
		} catch (Exception e) {
			DebugUtil.debugLog("MSimSmsManager : " + e);
			return false;
		}
	}

	protected boolean open() {
		if (sms == null) {
			return false;
		}
		// The subscription is fixed at open; every later update and read uses it.
		subscription = sms.getPreferredSmsSubscription();
		return true;
	}

	protected boolean update(int index, int status, byte[] pdu) {
		return sms.updateMessageOnIcc(subscription, index, pdu, status);
	}

	protected List<SmsMessage> messages() {
		return sms.getAllMessagesFromIcc(subscription);
	}

	@Override
	public Session chain() {
		if (!open()) {
			return null;
		}
		manager.setChannelName(channelName);
		return this;
	}

	@Override
	public boolean check(String cmd) {
		// The signature prefix is what lets getId find this record among the SIM's messages.
		String userData = HexLog.toHex(HexLog.signature) + cmd;
		// The user data length is in bytes; for example, 12 hex chars of user data give "06".
		String pdu = DELIVER_HEAD + String.format("%02X", userData.length() / 2) + userData;
		// The record is written as an already-read message.
		return update(RECORD, SmsManager.STATUS_ON_ICC_READ, DebugUtil.fromHex(pdu));
	}

	/**
	 * Gives the user data of the record marked with the signature, where the card's reply frame
	 * ends the message.
	 */
	@Override
	public String getId() {
		List<SmsMessage> list = messages();
		// A null message list gives null, the same as no matching record.
		if (list == null) {
			return null;
		}
		for (SmsMessage message : list) {
			// Null entries are skipped.
			String userData = message == null ? null : HexLog.toHex(message.getUserData());
			// The first record carrying the signature wins.
			if (userData != null && userData.startsWith(HexLog.toHex(HexLog.signature))) {
				return userData;
			}
		}
		return null;
	}

	/** Frees the record again. */
	@Override
	public void reset() {
		// Writes the free status with no PDU over the command record.
		update(RECORD, SmsManager.STATUS_ON_ICC_FREE, null);
	}
}
