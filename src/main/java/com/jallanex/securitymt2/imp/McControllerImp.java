package com.jallanex.securitymt2.imp;

import android.content.Context;

import com.jallanex.securitymt2.log.DebugUtil;
import com.jallanex.securitymt2.log.ReflectProxy;

public class McControllerImp extends ReflectProxy {
	public interface Imp {
		Object getInstance();
		Object[] getUiccCards();
	}

	private Imp mAImp = null;

	public Imp getImp() {
		return mAImp;
	}

	/**
	 * Unlike the SMS wrapper, this never throws. mIns may stay null, so callers must check it.
	 */
	public McControllerImp(Context context) {
		Class<?> mcControlClazz = DebugUtil.loadClass("com.android.internal.telephony.uicc.UiccController");
		// mcControlClazz may be null here when loadClass fails.
		mAImp = (McControllerImp.Imp) init(McControllerImp.Imp.class, mcControlClazz, null);
		try {
      mIns = mAImp.getInstance();
		} catch (Exception e) {
			DebugUtil.logException(e);
		}
		DebugUtil.logNullCheck("getInstance", mIns);
	}
}
