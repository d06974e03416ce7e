// Stand-in for the ISmartcardServiceReader of the phone's SEEK smartcard service, with only the members
// this library calls. The library compiles against it and does not package it.
package org.simalliance.openmobileapi.service;

public interface ISmartcardServiceReader {
	ISmartcardServiceSession openSession(SmartcardError error);
}
