package com.jallanex.securitymt2.sim;

import android.content.Context;

/**
 * SimSmsHelper for a plain card.
 */
public class MSimSmsHelper extends SimSmsHelper {
	/**
	 * Adds nothing; the channel name and MSimSmsManager access are SimSmsHelper's.
	 */
	public MSimSmsHelper(ChannelManager manager, Context context) {
		super(manager, context);
	}
}
