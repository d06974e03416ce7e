/*
 * Adapts an Open Mobile API smartcard service whose reader lookup methods differ by signature
 * between implementations. The constructor wraps the service through ReflectProxy.init. getReader
 * and getReaders each scan the methods declared on the service's runtime class, then call the
 * matching Imp method. Reflection errors are swallowed, which falls back to getReader and to
 * getReaders(error).
 */
package com.jallanex.securitymt2.imp;

import com.jallanex.securitymt2.log.ReflectProxy;

import java.lang.reflect.Method;

import org.simalliance.openmobileapi.service.ISmartcardService;
import org.simalliance.openmobileapi.service.ISmartcardServiceReader;
import org.simalliance.openmobileapi.service.SmartcardError;

public class OMA2ImpSmartCardService extends ReflectProxy {
	public interface Imp {
		ISmartcardServiceReader getReader2(String name, SmartcardError error);
		ISmartcardServiceReader getReader(String name, SmartcardError error);
		String[] getReaders ();
		String[] getReaders (SmartcardError error);
	}

	private Imp mImp = null;

	public Imp getImp() {
		return mImp;
	}

	public OMA2ImpSmartCardService(ISmartcardService service) {
		mImp = (Imp) init(Imp.class, service.getClass(), service);
	}

	public ISmartcardServiceReader getReader(String name, SmartcardError error) {
		boolean hasGetReader2 = false;
		try {
			Method[] methods = mIns.getClass().getDeclaredMethods();
			for (Method method : methods) {
				if (method.getName().equals("getReader2")) {
					// Any getReader2 with exactly two parameters sets the flag, and overloads with
					// other arities are skipped. For example, a class declaring getReader2(String,
					// SmartcardError) routes calls to getReader2.
					if (method.getParameterTypes() != null && method.getParameterTypes().length != 2) {
						continue;
					}
          hasGetReader2 = true;
				}
			}
		} catch (Exception ex) {
		}

		if (!hasGetReader2) {
      return  mImp.getReader(name, error);
    } else {
      return  mImp.getReader2(name, error);
    }

	}

  public String[] getReaders(SmartcardError error) {

		boolean hasNoArgGetReaders = false;
		try {
			Method[] methods = mIns.getClass().getDeclaredMethods();
			for (Method method : methods) {
				if (method.getName().equals("getReaders")) {
					// A single declared no-argument getReaders is enough to prefer it, and in that
					// case the error object is not passed.
					if (method.getParameterTypes() == null || method.getParameterTypes().length == 0) {
            hasNoArgGetReaders = true;
          }
				}
			}
		} catch (Exception ex) {
		}

		if (!hasNoArgGetReaders) {
      return  mImp.getReaders(error);
    } else {
      return  mImp.getReaders();
    }

	}
}
