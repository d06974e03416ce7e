package com.jallanex.securitymt2.imp;

import com.jallanex.securitymt2.log.ReflectProxy;

import java.lang.reflect.Method;

import org.simalliance.openmobileapi.service.ISmartcardServiceCallback;
import org.simalliance.openmobileapi.service.ISmartcardServiceChannel;
import org.simalliance.openmobileapi.service.ISmartcardServiceSession;
import org.simalliance.openmobileapi.service.SmartcardError;

public class OMA2ImpServiceSession extends ReflectProxy {
	public interface Imp {
		/**
		 * Two overloads cover service versions with and without the p1 byte.
		 */
		ISmartcardServiceChannel openLogicalChannel(byte[] aid, ISmartcardServiceCallback callback, SmartcardError error);
		ISmartcardServiceChannel openLogicalChannel(byte[] aid, byte p1, ISmartcardServiceCallback callback, SmartcardError error);
	}

	private Imp mAImp = null;

	public Imp getImp() {
		return mAImp;
	}

	public OMA2ImpServiceSession(ISmartcardServiceSession session) {

		mAImp = (Imp) init(Imp.class, session.getClass(), session);
	}

	/**
	 * Picks the overload at runtime by checking whether the instance declares a 4-arg
	 * openLogicalChannel whose second parameter is a byte.
	 */
	public ISmartcardServiceChannel openLogicalChannel(byte[] aid, ISmartcardServiceCallback callback, SmartcardError error) {
		boolean outBoolean3 = false;
		try {
			Method[] methods = mIns.getClass().getDeclaredMethods();
			for (Method method : methods) {
				if (method.getName().equals("openLogicalChannel")) {
					// Zero-argument variants are skipped and cannot count as the p1 form.
					if (method.getParameterTypes() == null || method.getParameterTypes().length == 0) {
						continue;
          } else {
            Class<?>[] params = method.getParameterTypes();
            if(params.length == 4
                && params[1] == byte.class) {
              outBoolean3 = true;
            }
					}
				}
			}
		} catch (Exception ex) {
		}

		if (!outBoolean3) {
			return mAImp.openLogicalChannel(aid, callback, error);
		} else {
			// p1 is passed as 0 when the service supports it.
			return mAImp.openLogicalChannel(aid, (byte) 0, callback, error);
		}
	}
}
