/*
 * Supplies the three SIM SMS operations that SimSmsHelper builds on, through a proxy over the
 * class named in managerClass. isReady loads that class and its default instance. A subclass such
 * as OppoSmsChannel sets only that name and channelName, before isReady runs.
 */
package com.jallanex.securitymt2.sim;

import android.content.Context;
import android.telephony.SmsMessage;

import com.jallanex.securitymt2.log.DebugUtil;
import com.jallanex.securitymt2.log.ReflectProxy;

import java.util.ArrayList;
import java.util.List;

/**
 * The SMS transport of SimSmsHelper over the default SmsManager, loaded by name as the imp
 * wrappers load theirs, so that a manager of the same shape can stand in its place.
 */
public class SimSmsChannel extends SimSmsHelper {
	public interface Imp {
		Object getDefault();
		boolean updateMessageOnIcc(int index, int status, byte[] pdu);
		ArrayList<SmsMessage> getAllMessagesFromIcc();
	}

	/**
	 * The static getDefault call runs first, while mIns is null. Its result then becomes the
	 * instance that updateMessageOnIcc and getAllMessagesFromIcc run on.
	 */
	private static class SmsManagerImp extends ReflectProxy {
		private Imp mAImp = null;

		SmsManagerImp(Class<?> clazz) throws Exception {
			mAImp = (Imp) init(Imp.class, clazz, null);
			mIns = mAImp.getDefault();
			if (mIns == null) {
				throw new Exception("can't getDefault.");
			}
		}
	}

	protected String managerClass = "android.telephony.SmsManager";
	private Imp sms = null;

	public SimSmsChannel(ChannelManager manager, Context context) {
		super(manager, context);
		channelName = "短信";
	}

	@Override
	public boolean isReady() {
		Class<?> clazz = DebugUtil.loadClass(managerClass);
		try {
			sms = clazz == null ? null : new SmsManagerImp(clazz).mAImp;
		} catch (Exception e) {
			DebugUtil.debugLog(managerClass + " : " + e);
			sms = null;
		}
		return sms != null;
	}

	@Override
	protected boolean open() {
		// Succeeds only after an isReady that found the manager.
		return sms != null;
	}

	@Override
	protected boolean update(int index, int status, byte[] pdu) {
		return sms.updateMessageOnIcc(index, status, pdu);
	}

	@Override
	protected List<SmsMessage> messages() {
		return sms.getAllMessagesFromIcc();
	}
}
