package com.jallanex.securitymt2.example;

import com.jallanex.securitymt2.SafetyCardMT2;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host app's part, run in Robolectric with the stand-ins of stubs/: opens the card channel,
 * runs a few operations, prints each call with the card's reply, and closes the channel.
 */
@RunWith(RobolectricTestRunner.class)
public class HostAppExample {
	@Test
	public void run() {
		SafetyCardMT2 card = new SafetyCardMT2(RuntimeEnvironment.getApplication());
		// The callback only prints the result; the calls below run whether or not the channel is
		// supported.
		card.openChannel(new SafetyCardMT2.SupportCallBack() {
			@Override
			public void isSupport(boolean isSupport) {
				System.out.println("openChannel -> " + isSupport);
			}
		});
		System.out.println("getChannelType() -> " + card.getChannelType());
		print("verifyPIN(\"123456\")", card.verifyPIN("123456"));
		print("selectFile(\"04\", \"A000000003\")", card.selectFile("04", "A000000003"));
		print("getChallenge(\"08\")", card.getChallenge("08"));
		System.out.println("sendAPDU(\"00B2010C02AABB\") -> " + card.sendAPDU("00B2010C02AABB"));
		// Closes the channel that openChannel opened; nothing is sent to the card after this.
		card.closeChannel();
		System.out.println("closeChannel()");
	}

	/**
	 * Arrays.toString prints a null entry as "null", so a failed operation's missing data stays
	 * visible in the output.
	 */
	private static void print(String call, String[] result) {
		System.out.println(call + " -> " + Arrays.toString(result));
	}
}
