// Stand-in for the ISmartcardService of the phone's SEEK smartcard service, with only the members
// this library calls. The library compiles against it and does not package it.
package org.simalliance.openmobileapi.service;

import android.os.Binder;
import android.os.IBinder;

public interface ISmartcardService {
	String[] getReaders(SmartcardError error);

	ISmartcardServiceReader getReader(String reader, SmartcardError error);

	abstract class Stub extends Binder implements ISmartcardService {
		/** The service is in this process, so its binder is the interface itself. */
		public static ISmartcardService asInterface(IBinder binder) {
			// Unlike an AIDL asInterface, this gives no proxy for a remote binder.
			return (ISmartcardService) binder;
		}
	}
}
