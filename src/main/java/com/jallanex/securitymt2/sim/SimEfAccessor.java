package com.jallanex.securitymt2.sim;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.jallanex.securitymt2.channel.Session;
import com.jallanex.securitymt2.log.DebugUtil;

/**
 * EF transport: each command is written into one EF of the SIM with UPDATE BINARY, and the card's
 * reply is read back from it with READ BINARY, both through TelephonyManager.iccExchangeSimIO.
 * That call takes no data of its own, so the command's hex travels as its path argument.
 */
public class SimEfAccessor implements Session {
	private static final int EF_ID = 0x6FAA;
	private static final int COMMAND_READ_BINARY = 0xB0;
	private static final int COMMAND_UPDATE_BINARY = 0xD6;

	protected ChannelManager manager;
	protected Context context;
	private TelephonyManager telephony = null;

	public SimEfAccessor(ChannelManager manager, Context context) {
		this.manager = manager;
		this.context = context;
	}

	@Override
	public boolean isReady() {
		// Also keeps the TelephonyManager that chain and exchange need, so chain gives null until
		// isReady has found one.
		telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return telephony != null;
	}

	@Override
	public Session chain() {
		if (telephony == null) {
			return null;
		}
		manager.setChannelName("EF");
		return this;
	}

	@Override
	public boolean check(String cmd) {
		// The length is the command's byte count; for example, "00A40400" (8 hex chars) gives 4.
		String ret = DebugUtil.toHex(exchange(COMMAND_UPDATE_BINARY, cmd.length() / 2, cmd));
		return ret != null && ret.endsWith("9000");
	}

	/**
	 * The whole EF as read, FF padding and status word included.
	 */
	@Override
	public String getId() {
		// A length of 0 and no data read the EF back as a whole.
		return DebugUtil.toHex(exchange(COMMAND_READ_BINARY, 0, null));
	}

	@Override
	public void reset() {
		// After reset, chain gives null until isReady runs again.
		telephony = null;
	}

	protected byte[] exchange(int command, int length, String data) {
		return telephony.iccExchangeSimIO(EF_ID, command, 0, 0, length, data);
	}
}
