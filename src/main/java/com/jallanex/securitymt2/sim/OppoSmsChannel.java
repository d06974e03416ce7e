package com.jallanex.securitymt2.sim;

import android.content.Context;

/**
 * The SMS transport of SimSmsHelper over the OPPO phones' OppoSmsManager.
 */
public class OppoSmsChannel extends SimSmsChannel {
	public OppoSmsChannel(ChannelManager manager, Context context) {
		super(manager, context);
		channelName = "短信OPPO";
		managerClass = "android.telephony.OppoSmsManager";
	}
}
