// Stand-in for the ISmartcardServiceChannel of the phone's SEEK smartcard service, with only the members
// this library calls. The library compiles against it and does not package it.
package org.simalliance.openmobileapi.service;

public interface ISmartcardServiceChannel {
	boolean isClosed();

	byte[] transmit(byte[] command, SmartcardError error);

	void close(SmartcardError error);
}
