package com.jallanex.securitymt2.sim;

import android.content.Context;

/**
 * OppoSmsChannel for a plain card.
 */
public class IccSmsTransport extends OppoSmsChannel {
	/**
	 * Takes OppoSmsChannel's channel name and manager class unchanged.
	 */
	public IccSmsTransport(ChannelManager manager, Context context) {
		super(manager, context);
	}
}
