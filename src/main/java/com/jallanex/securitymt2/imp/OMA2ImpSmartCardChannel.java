/*
 * Wraps an Open Mobile API service channel behind the Imp interface through ReflectProxy.init. It
 * exposes the channel's isClosed, transmit and close calls, each taking a SmartcardError
 * out-parameter where needed.
 */
package com.jallanex.securitymt2.imp;

import com.jallanex.securitymt2.log.ReflectProxy;

import org.simalliance.openmobileapi.service.ISmartcardServiceChannel;
import org.simalliance.openmobileapi.service.SmartcardError;

public class OMA2ImpSmartCardChannel extends ReflectProxy {
	public interface Imp {
		boolean isClosed();
		byte[] transmit(byte[] command, SmartcardError error);
		void close(SmartcardError error);
	}

	private Imp mImp = null;

	public Imp getImp() {
		return mImp;
	}

	public OMA2ImpSmartCardChannel(ISmartcardServiceChannel session) {
		mImp = (Imp) init(Imp.class, session.getClass(), session);
	}
}
