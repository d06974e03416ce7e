// Stand-in for the security SIM card. It takes a request and gives its reply frame:
// FEFEF8, two bytes of its own (0000), LL, then LL bytes of data: the request's first two bytes,
// the payload and the status word. It computes the reply from the request (the handshake 1021
// gives data 10210D0101; an APDU gives its data field as payload and 9000), records every request,
// and lets a test or the example queue the payload and status word of the next reply.
package com.jallanex.securitymt2.stubs;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;

public final class SimCard {
	private static final HexFormat HEX = HexFormat.of().withUpperCase();
	private static final List<String> received = new ArrayList<>();
	private static final ArrayDeque<String> queued = new ArrayDeque<>();

	private SimCard() {
	}

	public static synchronized void reset() {
		received.clear();
		queued.clear();
	}

	/** The payload and status word of the next APDU's reply, e.g. "63C2" or "A1B29000". */
	public static synchronized void queue(String reply) {
		queued.add(reply.toUpperCase());
	}

	/** Every request the card has received, as upper-case hex, oldest first. */
	public static synchronized List<String> received() {
		return new ArrayList<>(received);
	}

	public static synchronized byte[] answer(byte[] request) {
		String cmd = HEX.formatHex(request);
		received.add(cmd);
		String data;
		if (cmd.equals("1021")) {
			data = "10210D0101";
		} else {
			String reply = queued.poll();
			data = cmd.substring(0, Math.min(4, cmd.length())) + (reply != null ? reply : dataField(cmd) + "9000");
		}
		return HEX.parseHex("FEFEF80000" + String.format("%02X", data.length() / 2) + data);
	}

	/** The bytes that the APDU's Lc counts, or none for a command without data. */
	private static String dataField(String cmd) {
		if (cmd.length() <= 10) {
			return "";
		}
		int lc = Integer.parseInt(cmd.substring(8, 10), 16);
		return cmd.substring(10, Math.min(cmd.length(), 10 + 2 * lc));
	}

	/** A reply as an EF or an APDU medium carries it: FF padded to 256 bytes, then status 9000. */
	public static byte[] padded(byte[] frame) {
		byte[] out = new byte[Math.max(256, frame.length + 3) + 2];
		Arrays.fill(out, (byte) 0xFF);
		System.arraycopy(frame, 0, out, 0, frame.length);
		out[out.length - 2] = (byte) 0x90;
		out[out.length - 1] = 0x00;
		return out;
	}
}
