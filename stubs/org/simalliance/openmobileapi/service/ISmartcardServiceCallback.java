// Stand-in for the ISmartcardServiceCallback of the phone's SEEK smartcard service, with only the members
// this library calls. The library compiles against it and does not package it.
package org.simalliance.openmobileapi.service;

import android.os.Binder;

public interface ISmartcardServiceCallback {
	class Stub extends Binder implements ISmartcardServiceCallback {
	}
}
