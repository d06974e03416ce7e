package com.jallanex.securitymt2.sim;

import android.content.Context;
import android.os.AsyncResult;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.jallanex.securitymt2.apdu.ChannelFile;
import com.jallanex.securitymt2.apdu.HexCodec;
import com.jallanex.securitymt2.channel.Session;
import com.jallanex.securitymt2.imp.McControllerImp;
import com.jallanex.securitymt2.log.DebugUtil;

import java.lang.reflect.Method;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * UICC transport, channel "CS": opens a logical channel to the card's default applet on the first
 * UICC card that UiccController holds, and sends each command as the data of one ENVELOPE APDU on
 * it. The card's methods are found by reflection and answer through a Message to a handler of this
 * transport. The open channel's number is kept in ChannelFile, so that a later open first closes a
 * channel that an earlier run left open.
 */
public class UiccCsHelper implements Session {
	/**
	 * In check this is ORed with the channel number; for example, channel 2 gives CLA 02.
	 */
	private static final int ENVELOPE_CLA = 0x00;
	private static final int ENVELOPE_INS = 0xC2;
	private static final int WAIT_SECONDS = 15;

	protected ChannelManager manager;
	protected Context context;
	private Object card = null;
	private int channel = -1;
	private String response = null;
	private HandlerThread thread = null;
	private Handler handler = null;
	/**
	 * Carries each reply's Message.obj from the handler thread to the waiting call.
	 */
	private final LinkedBlockingQueue<Object> results = new LinkedBlockingQueue<Object>();

	public UiccCsHelper(ChannelManager manager, Context context) {
		this.manager = manager;
		this.context = context;
	}

	@Override
	public boolean isReady() {
		try {
			// Only the first card is used.
			Object[] cards = new McControllerImp(context).getImp().getUiccCards();
			card = (cards != null && cards.length > 0) ? cards[0] : null;
		} catch (Exception e) {
			DebugUtil.debugLog("UiccController : " + e);
			card = null;
		}
		return card != null;
	}

	@Override
	public Session chain() {
		if (card == null) {
			return null;
		}
		// The handler must exist before any call, since every call sends its reply Message to it.
		thread = new HandlerThread("CS");
		thread.start();
		handler = new Handler(thread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				results.offer(msg.obj);
			}
		};
		try {
			// ChannelFile holds the channel number in hex. An empty or unparsable entry gives -1,
			// and the basic channel 0 is never closed.
			int left = HexCodec.parseHex(ChannelFile.readChannel().trim(), -1);
			if (left > 0) {
				call("iccCloseLogicalChannel", left);
			}
		} catch (Exception e) {
			DebugUtil.debugLog("close left channel : " + e);
		}
		try {
			Method open = DebugUtil.findMethod(card.getClass(), "iccOpenLogicalChannel");
			// Two known signatures: (aid, p2, Message) and (aid, Message). The empty AID is the
			// default applet.
			Object ret = open.getParameterTypes().length == 3
					? call("iccOpenLogicalChannel", "", 0) : call("iccOpenLogicalChannel", "");
			// The reply's first int is the new channel number.
			channel = ((int[]) ret)[0];
		} catch (Exception e) {
			DebugUtil.debugLog("open CS : " + e);
			// On failure the thread is stopped and ChannelFile keeps its old entry.
			thread.quit();
			return null;
		}
		// Written in hex to match the parseHex above.
		ChannelFile.writeChannel(Integer.toHexString(channel));
		manager.setChannelName("CS");
		return this;
	}

	/**
	 * Calls the card's method of that name with these arguments and a reply Message, and gives
	 * the result that the reply carries.
	 */
	private Object call(String name, Object... args) throws Exception {
		Object[] all = new Object[args.length + 1];
		System.arraycopy(args, 0, all, 0, args.length);
		all[args.length] = handler.obtainMessage();
		// Drops a reply that arrived after an earlier call timed out, so poll sees this call's
		// reply.
		results.clear();
		DebugUtil.findMethod(card.getClass(), name).invoke(card, all);
		// Waits up to 15 s. A timeout or an exception in the reply becomes an Exception.
		AsyncResult ar = (AsyncResult) results.poll(WAIT_SECONDS, TimeUnit.SECONDS);
		if (ar == null || ar.exception != null) {
			throw new Exception(name + " failed.");
		}
		return ar.result;
	}

	@Override
	public boolean check(String cmd) {
		try {
			// P3 is the command's byte count (cmd.length() / 2).
			Object ret = call("iccTransmitApduLogicalChannel", channel, ENVELOPE_CLA | channel, ENVELOPE_INS, 0, 0,
					cmd.length() / 2, cmd);
			Class<?> clazz = ret.getClass();
			// response is the payload in hex followed by SW1 and SW2 as four hex digits.
			response = DebugUtil.toHex((byte[]) clazz.getField("payload").get(ret))
					+ String.format("%02X%02X", clazz.getField("sw1").get(ret), clazz.getField("sw2").get(ret));
			// Any reply counts; the status word is left in getId for the caller.
			return true;
		} catch (Exception e) {
			DebugUtil.debugLog("transmit CS : " + e);
			return false;
		}
	}

	@Override
	public String getId() {
		return response;
	}

	@Override
	public void reset() {
		try {
			call("iccCloseLogicalChannel", channel);
			// Cleared only after a successful close, so a failed close is retried by the next
			// chain.
			ChannelFile.writeChannel("");
		} catch (Exception e) {
			DebugUtil.debugLog("close CS : " + e);
		}
		// The thread is stopped even if the close failed.
		thread.quit();
	}
}
