package com.jallanex.securitymt2.sim;

import android.content.Context;

/**
 * UiccCsHelper for a plain card.
 */
public class UiccHelper extends UiccCsHelper {
	public UiccHelper(ChannelManager manager, Context context) {
		super(manager, context);
	}
}
