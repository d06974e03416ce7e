/*
 * Wraps the platform class android.telephony.MSimSmsManager behind the Imp interface produced by
 * ReflectProxy.init. The class is loaded by name, so its ICC message methods can be called without
 * a compile-time dependency. The constructor throws if the class cannot be loaded or if getDefault
 * returns null. As a result, a constructed object always has mIns set.
 */
package com.jallanex.securitymt2.imp;

import android.content.Context;
import android.telephony.SmsMessage;

import com.jallanex.securitymt2.log.DebugUtil;
import com.jallanex.securitymt2.log.ReflectProxy;

import java.util.ArrayList;

public class MSimSmsManagerImp extends ReflectProxy {
	private Imp mImp = null;

	public interface Imp {
		Object getDefault();
		int getPreferredSmsSubscription();
    ArrayList<SmsMessage> getAllMessagesFromIcc(int subscription);
    boolean updateMessageOnIcc(int sub ,int index, byte[] pdu, int oldStatus);
	}

	public Imp getImp() {
		return mImp;
	}

	public MSimSmsManagerImp(Context context) throws Exception {
		Class<?> msimSmsManagerClazz = DebugUtil.loadClass("android.telephony.MSimSmsManager");
		if (msimSmsManagerClazz == null) {
			throw new Exception("can't android.telephony.MSimSmsManager.");
		}
		mImp = (Imp) init(Imp.class, msimSmsManagerClazz, null);
		mIns = mImp.getDefault();
		if (mIns == null) {
			throw new Exception("can't getDefault.");
		}
	}
}
