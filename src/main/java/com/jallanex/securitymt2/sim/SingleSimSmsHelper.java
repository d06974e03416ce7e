package com.jallanex.securitymt2.sim;

import android.content.Context;

/**
 * SimSmsChannel for a plain card.
 */
public class SingleSimSmsHelper extends SimSmsChannel {
	public SingleSimSmsHelper(ChannelManager manager, Context context) {
		super(manager, context);
	}
}
