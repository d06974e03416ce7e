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

	private Imp mAImp = null;

	public Imp getImp() {
		return mAImp;
	}

	public OMA2ImpSmartCardService(ISmartcardService service) {
		mAImp = (Imp) init(Imp.class, service.getClass(), service);
	}

	/**
	 * Uses getReader2 when the instance declares one with two parameters, and getReader otherwise.
	 */
	public ISmartcardServiceReader getReader(String name, SmartcardError error) {
		boolean outBoolean2 = false;
		try {
			Method[] methods = mIns.getClass().getDeclaredMethods();
			for (Method method : methods) {
				if (method.getName().equals("getReader2")) {
					if (method.getParameterTypes() != null && method.getParameterTypes().length != 2) {
						continue;
					}
          outBoolean2 = true;
				}
			}
		} catch (Exception ex) {
		}

		if (!outBoolean2) {
      return  mAImp.getReader(name, error);
    } else {
      return  mAImp.getReader2(name, error);
    }

	}

  /**
   * Uses the no-arg getReaders if the instance declares one; otherwise the error-taking form is
   * used.
   */
  public String[] getReaders(SmartcardError error) {

		boolean outBoolean2 = false;
		try {
			Method[] methods = mIns.getClass().getDeclaredMethods();
			for (Method method : methods) {
				if (method.getName().equals("getReaders")) {
					if (method.getParameterTypes() == null || method.getParameterTypes().length == 0) {
            outBoolean2 = true;
          }
				}
			}
		} catch (Exception ex) {
		}

		if (!outBoolean2) {
      return  mAImp.getReaders(error);
    } else {
      return  mAImp.getReaders();
    }

	}
}
