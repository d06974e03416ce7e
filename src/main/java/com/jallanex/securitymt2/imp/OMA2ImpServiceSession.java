/*
 * Adapts an Open Mobile API service session whose openLogicalChannel signature differs between
 * implementations, so callers make a single call. The constructor wraps the given session through
 * ReflectProxy.init. openLogicalChannel then inspects the session's runtime class to choose which
 * Imp overload to invoke.
 */
package com.jallanex.securitymt2.imp;

import com.jallanex.securitymt2.log.ReflectProxy;

import java.lang.reflect.Method;

import org.simalliance.openmobileapi.service.ISmartcardServiceCallback;
import org.simalliance.openmobileapi.service.ISmartcardServiceChannel;
import org.simalliance.openmobileapi.service.ISmartcardServiceSession;
import org.simalliance.openmobileapi.service.SmartcardError;

public class OMA2ImpServiceSession extends ReflectProxy {
	public interface Imp {
		ISmartcardServiceChannel openLogicalChannel(byte[] aid, ISmartcardServiceCallback callback, SmartcardError error);
		ISmartcardServiceChannel openLogicalChannel(byte[] aid, byte p1, ISmartcardServiceCallback callback, SmartcardError error);
	}

	private Imp mImp = null;

	public Imp getImp() {
		return mImp;
	}

	public OMA2ImpServiceSession(ISmartcardServiceSession session) {

		mImp = (Imp) init(Imp.class, session.getClass(), session);
	}

	public ISmartcardServiceChannel openLogicalChannel(byte[] aid, ISmartcardServiceCallback callback, SmartcardError error) {
		boolean hasP1Overload = false;
		try {
			// Only methods declared directly on the runtime class are seen, not inherited ones.
			// Any reflection error is ignored and leaves hasP1Overload false, so the
			// three-argument call is used.
			Method[] methods = mIns.getClass().getDeclaredMethods();
			for (Method method : methods) {
				if (method.getName().equals("openLogicalChannel")) {
					if (method.getParameterTypes() == null || method.getParameterTypes().length == 0) {
						continue;
          } else {
            Class<?>[] params = method.getParameterTypes();
            // A four-parameter overload whose second parameter is a byte is treated as the variant
            // that takes a P1 byte. That variant is then called with P1 set to 0.
            if(params.length == 4
                && params[1] == byte.class) {
              hasP1Overload = true;
            }
					}
				}
			}
		} catch (Exception ex) {
		}

		if (!hasP1Overload) {
			return mImp.openLogicalChannel(aid, callback, error);
		} else {
			return mImp.openLogicalChannel(aid, (byte) 0, callback, error);
		}
	}
}
