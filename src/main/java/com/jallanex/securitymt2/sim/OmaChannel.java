/*
 * Runs commands over the OMA smartcard service as a Session. isReady only checks that the
 * service's interface class loads. chain binds the service, or reuses the one ChannelManager
 * already holds, then opens a logical channel on a SIM reader and names the channel. check wraps
 * and sends each command and keeps the reply that getId returns, and reset closes the channel and
 * unbinds. The bound service is kept on ChannelManager, so every OmaChannel of that manager shares
 * it.
 */
package com.jallanex.securitymt2.sim;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import com.jallanex.securitymt2.channel.Session;
import com.jallanex.securitymt2.imp.OMA2ImpServiceSession;
import com.jallanex.securitymt2.imp.OMA2ImpSmartCardChannel;
import com.jallanex.securitymt2.imp.OMA2ImpSmartCardService;
import com.jallanex.securitymt2.log.DebugUtil;

import org.simalliance.openmobileapi.service.ISmartcardService;
import org.simalliance.openmobileapi.service.ISmartcardServiceCallback;
import org.simalliance.openmobileapi.service.ISmartcardServiceReader;
import org.simalliance.openmobileapi.service.SmartcardError;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * OMA transport: binds the phone's SEEK smartcard service, opens a logical channel to the card's
 * default applet on the first SIM reader, and sends each command as the data of one ENVELOPE APDU.
 * The service connection arrives on the main thread, so chain waits for it only off that thread.
 */
public class OmaChannel implements Session {
	private static final String SERVICE_ACTION = "org.simalliance.openmobileapi.BIND_SERVICE";
	private static final String SERVICE_PACKAGE = "org.simalliance.openmobileapi.service";
	private static final String ENVELOPE = "00C20000";
	/**
	 * How long chain waits for the service connection; on the main thread it does not wait at all.
	 */
	private static final int BIND_WAIT_SECONDS = 5;

	private ChannelManager manager;
	private Context context;
	private ServiceConnection connection = null;
	private OMA2ImpSmartCardChannel.Imp channel = null;
	/**
	 * Raw bytes of the last transmit, replies without 9000 included; null before the first check.
	 */
	private byte[] response = null;

	public OmaChannel(ChannelManager manager, Context context) {
		this.manager = manager;
		this.context = context;
	}

	@Override
	public boolean isReady() {
		return DebugUtil.loadClass("org.simalliance.openmobileapi.service.ISmartcardService") != null;
	}

	@Override
	public Session chain() {
		try {
			ISmartcardService service = bind();
			if (service == null) {
				return null;
			}
			SmartcardError error = new SmartcardError();
			OMA2ImpSmartCardService smartcard = new OMA2ImpSmartCardService(service);
			ISmartcardServiceReader reader = null;
			// Keeps the first reader whose name starts with SIM. If none matches, reader stays
			// null, openSession throws, and the catch below returns null.
			for (String name : smartcard.getReaders(error)) {
				if (reader == null && name.startsWith("SIM")) {
					reader = smartcard.getReader(name, error);
				}
			}
			// A null AID opens the channel on the card's default applet.
			channel = new OMA2ImpSmartCardChannel(new OMA2ImpServiceSession(reader.openSession(error))
					.openLogicalChannel(null, new ISmartcardServiceCallback.Stub(), error)).getImp();
		} catch (Exception e) {
			DebugUtil.debugLog("OMA open : " + e);
			return null;
		}
		manager.setChannelName("OMA");
		return this;
	}

	private ISmartcardService bind() throws InterruptedException {
		// When the manager already holds a service, connection is not set here, so reset does not
		// unbind a service this instance did not bind.
		if (manager.getOmaService() == null) {
			final CountDownLatch connected = new CountDownLatch(1);
			connection = new ServiceConnection() {
				@Override
				public void onServiceConnected(ComponentName name, IBinder binder) {
					manager.setOmaService(ISmartcardService.Stub.asInterface(binder));
					connected.countDown();
				}

				@Override
				public void onServiceDisconnected(ComponentName name) {
					manager.setOmaService(null);
				}
			};
			Intent intent = new Intent(SERVICE_ACTION).setPackage(SERVICE_PACKAGE);
			if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
				return null;
			}
			// onServiceConnected is delivered on the main thread, so blocking here on that thread
			// would only time out. After a timeout or a main-thread call the manager may still
			// hold null, which chain turns into a null return.
			if (Looper.myLooper() != Looper.getMainLooper()) {
				connected.await(BIND_WAIT_SECONDS, TimeUnit.SECONDS);
			}
		}
		return (ISmartcardService) manager.getOmaService();
	}

	@Override
	public boolean check(String cmd) {
		// Builds CLA INS P1 P2, then Lc, then the command. For example, 1021 is 2 bytes, giving
		// 00C20000021021. Past 255 bytes (510 hex digits) Lc takes its extended form, so 300 bytes
		// give 00012C.
		String envelope = ENVELOPE + String.format(cmd.length() > 510 ? "00%04X" : "%02X", cmd.length() / 2) + cmd;
		response = channel.transmit(DebugUtil.fromHex(envelope), new SmartcardError());
		String ret = DebugUtil.toHex(response);
		return ret != null && ret.endsWith("9000");
	}

	/**
	 * The reply to the last envelope, FF padding and status word included.
	 */
	@Override
	public String getId() {
		return DebugUtil.toHex(response);
	}

	@Override
	public void reset() {
		if (channel != null && !channel.isClosed()) {
			channel.close(new SmartcardError());
		}
		if (connection != null) {
			context.unbindService(connection);
			manager.setOmaService(null);
		}
	}
}
