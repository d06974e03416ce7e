/*
 * Wraps each SIM IO exchange of SimEfAccessor in two debug log lines, the command and its data
 * before the call and the reply after, and passes the reply through unchanged.
 */
package com.jallanex.securitymt2.sim;

import android.content.Context;

import com.jallanex.securitymt2.log.DebugUtil;

/**
 * SimEfAccessor for a plain card, logging each SIM IO exchange.
 */
public class SimEfAccessorLogged extends SimEfAccessor {
	public SimEfAccessorLogged(ChannelManager manager, Context context) {
		super(manager, context);
	}

	@Override
	protected byte[] exchange(int command, int length, String data) {
		DebugUtil.debugLog("SIM IO " + Integer.toHexString(command) + " : " + data);
		byte[] ret = super.exchange(command, length, data);
		DebugUtil.debugLog("SIM IO ret : " + DebugUtil.toHex(ret));
		return ret;
	}
}
