/*
 * Checks that the OMA2Imp wrappers choose which method of the wrapped service or session to call
 * by what that instance declares. Each stub method appends a tag to the shared calls list. Each
 * test clears the list first, then asserts the exact tags in call order. Subclasses add the newer
 * overloads, so one wrapper class runs against both a plain and a newer instance.
 */
package com.jallanex.securitymt2;

import static org.junit.Assert.assertEquals;

import com.jallanex.securitymt2.imp.OMA2ImpServiceSession;
import com.jallanex.securitymt2.imp.OMA2ImpSmartCardService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.simalliance.openmobileapi.service.ISmartcardService;
import org.simalliance.openmobileapi.service.ISmartcardServiceCallback;
import org.simalliance.openmobileapi.service.ISmartcardServiceChannel;
import org.simalliance.openmobileapi.service.ISmartcardServiceReader;
import org.simalliance.openmobileapi.service.ISmartcardServiceSession;
import org.simalliance.openmobileapi.service.SmartcardError;

/**
 * The OMA2Imp wrappers reach the service's methods through ReflectProxy, choosing each overload by
 * what the service instance declares.
 */
public class ImpDispatchTest {
	/**
	 * Static and shared by both tests and every stub class, so each test clears it before making
	 * its calls.
	 */
	private static final List<String> calls = new ArrayList<>();

	static class PlainService implements ISmartcardService {
		@Override
		public String[] getReaders(SmartcardError error) {
			calls.add("getReaders(error)");
			return new String[] { "SIM1" };
		}

		@Override
		public ISmartcardServiceReader getReader(String reader, SmartcardError error) {
			calls.add("getReader " + reader);
			return null;
		}
	}

	/**
	 * Adds getReaders() and getReader2 without overriding the inherited methods. A call that
	 * reached the inherited ones would log the plain tags and fail the assertion.
	 */
	static class NewerService extends PlainService {
		public String[] getReaders() {
			calls.add("getReaders()");
			return new String[] { "SIM2" };
		}

		public ISmartcardServiceReader getReader2(String reader, SmartcardError error) {
			calls.add("getReader2 " + reader);
			return null;
		}
	}

	static class PlainSession implements ISmartcardServiceSession {
		@Override
		public ISmartcardServiceChannel openLogicalChannel(byte[] aid, ISmartcardServiceCallback callback,
				SmartcardError error) {
			calls.add("openLogicalChannel");
			return null;
		}
	}

	/**
	 * Declares the overload taking p1 alongside the inherited one. The wrapper's three-argument
	 * call is expected to reach it with p1 of 0.
	 */
	static class P1Session extends PlainSession {
		public ISmartcardServiceChannel openLogicalChannel(byte[] aid, byte p1, ISmartcardServiceCallback callback,
				SmartcardError error) {
			calls.add("openLogicalChannel p1=" + p1);
			return null;
		}
	}

	@Test
	public void serviceOverloadsFollowWhatTheInstanceDeclares() {
		calls.clear();
		OMA2ImpSmartCardService plain = new OMA2ImpSmartCardService(new PlainService());
		assertEquals("SIM1", plain.getReaders(new SmartcardError())[0]);
		plain.getReader("SIM1", new SmartcardError());
		OMA2ImpSmartCardService newer = new OMA2ImpSmartCardService(new NewerService());
		assertEquals("SIM2", newer.getReaders(new SmartcardError())[0]);
		newer.getReader("SIM2", new SmartcardError());
		// The newer wrapper's tags show that getReaders() and getReader2 are chosen over the
		// inherited methods the instance also has.
		assertEquals(List.of("getReaders(error)", "getReader SIM1", "getReaders()", "getReader2 SIM2"), calls);
	}

	@Test
	public void sessionOpensWithP1OnlyWhereTheInstanceDeclaresIt() {
		calls.clear();
		new OMA2ImpServiceSession(new PlainSession()).openLogicalChannel(null, null, new SmartcardError());
		new OMA2ImpServiceSession(new P1Session()).openLogicalChannel(null, null, new SmartcardError());
		// The order matches the two calls above: the plain session first, then P1Session with
		// p1=0.
		assertEquals(List.of("openLogicalChannel", "openLogicalChannel p1=0"), calls);
	}
}
