// Stand-in for the phone's SEEK smartcard service: one reader, "SIM1", whose logical channels hand
// the data of each envelope APDU to the stand-in SIM card and answer with its reply frame, FF
// padded, and 9000. install() makes it the service that bindService reaches.
package com.jallanex.securitymt2.stubs;

import android.content.ComponentName;

import java.util.Arrays;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.simalliance.openmobileapi.service.ISmartcardService;
import org.simalliance.openmobileapi.service.ISmartcardServiceCallback;
import org.simalliance.openmobileapi.service.ISmartcardServiceChannel;
import org.simalliance.openmobileapi.service.ISmartcardServiceReader;
import org.simalliance.openmobileapi.service.ISmartcardServiceSession;
import org.simalliance.openmobileapi.service.SmartcardError;

public class SeekService extends ISmartcardService.Stub {
	/** A test's own switch: while set, channels refuse to transmit. */
	public static volatile boolean refuseTransmit = false;
	/** A test's own switch: while set, a transmit hangs, as a stuck service would. */
	public static volatile boolean hangTransmit = false;

	public static void install() {
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName("org.simalliance.openmobileapi.service", "SmartcardService"), new SeekService());
	}

	@Override
	public String[] getReaders(SmartcardError error) {
		return new String[] { "SIM1" };
	}

	@Override
	public ISmartcardServiceReader getReader(String reader, SmartcardError error) {
		return new Reader();
	}

	static class Reader implements ISmartcardServiceReader {
		@Override
		public ISmartcardServiceSession openSession(SmartcardError error) {
			return new ReaderSession();
		}
	}

	static class ReaderSession implements ISmartcardServiceSession {
		@Override
		public ISmartcardServiceChannel openLogicalChannel(byte[] aid, ISmartcardServiceCallback callback,
				SmartcardError error) {
			return new Channel();
		}
	}

	static class Channel implements ISmartcardServiceChannel {
		private boolean closed = false;

		@Override
		public boolean isClosed() {
			return closed;
		}

		@Override
		public byte[] transmit(byte[] command, SmartcardError error) {
			while (hangTransmit) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return null;
				}
			}
			if (refuseTransmit || closed) {
				return null;
			}
			// the envelope's data follows its Lc, or its extended Lc (00 and two bytes)
			int data = command[4] == 0 && command.length > 5 ? 7 : 5;
			return SimCard.padded(SimCard.answer(Arrays.copyOfRange(command, data, command.length)));
		}

		@Override
		public void close(SmartcardError error) {
			closed = true;
		}
	}
}
