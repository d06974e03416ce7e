/*
 * Wraps UiccController, loaded by name, behind the Imp interface from ReflectProxy.init, and
 * stores the result of its getInstance in mIns. Unlike MSimSmsManagerImp, this constructor does
 * not throw on a getInstance failure. The exception is logged, mIns can stay null, and
 * logNullCheck reports which case occurred.
 */
package com.jallanex.securitymt2.imp;

import android.content.Context;

import com.jallanex.securitymt2.log.DebugUtil;
import com.jallanex.securitymt2.log.ReflectProxy;

public class McControllerImp extends ReflectProxy {
	public interface Imp {
		Object getInstance();
		Object[] getUiccCards();
	}

	private Imp mImp = null;

	public Imp getImp() {
		return mImp;
	}

	public McControllerImp(Context context) {
		Class<?> uiccControllerClazz = DebugUtil.loadClass("com.android.internal.telephony.uicc.UiccController");
		// uiccControllerClazz may be null here when loadClass fails.
		mImp = (McControllerImp.Imp) init(McControllerImp.Imp.class, uiccControllerClazz, null);
		try {
      mIns = mImp.getInstance();
		} catch (Exception e) {
			DebugUtil.logException(e);
		}
		DebugUtil.logNullCheck("getInstance", mIns);
	}
}
