// Stand-in for the ISmartcardServiceSession of the phone's SEEK smartcard service, with only the members
// this library calls. The library compiles against it and does not package it.
package org.simalliance.openmobileapi.service;

public interface ISmartcardServiceSession {
	ISmartcardServiceChannel openLogicalChannel(byte[] aid, ISmartcardServiceCallback callback, SmartcardError error);
}
