/*
 * Opens, uses and closes the channel through SafetyCardMT2, one transport slot at a time. only
 * chooses which of the six slots openChannel may try, and each test checks the chosen channel's
 * name and what SimCard received. SeekService switches make the OMA transport refuse or hang after
 * it opens, so that the fall-over to the next slot shows. tearDown turns them and the log flag off
 * again.
 */
package com.jallanex.securitymt2;

import static com.jallanex.securitymt2.SafetyCardMT2.RES_BACK_DATA;
import static com.jallanex.securitymt2.SafetyCardMT2.RES_CHANNEL_NOT_OPEN;
import static com.jallanex.securitymt2.SafetyCardMT2.RES_OK;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jallanex.securitymt2.apdu.ChannelFile;
import com.jallanex.securitymt2.apdu.HexLog;
import com.jallanex.securitymt2.sim.ChannelManager;
import com.jallanex.securitymt2.stubs.SeekService;
import com.jallanex.securitymt2.stubs.SimCard;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Opening, naming and closing the channel, and each transport behind it, through SafetyCardMT2
 * as an app opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
	private SafetyCardMT2 card;
	/**
	 * Stays null until the open callback runs. open unboxes it, so it needs the callback to have
	 * run by the time openChannel returns.
	 */
	private Boolean supported;

	@Before
	public void setUp() {
		SimCard.reset();
		card = new SafetyCardMT2(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		card.closeChannel();
		SeekService.refuseTransmit = false;
		SeekService.hangTransmit = false;
		HexLog.debugEnabled = false;
	}

	/** Leaves on only the transports of these slots (1 to 6). */
	private void only(int... slots) {
		// Index 0 is unused, so slot numbers index the array directly.
		boolean[] on = new boolean[7];
		for (int slot : slots) {
			on[slot] = true;
		}
		SafetyCardMT2.mcb1Flag = on[1];
		SafetyCardMT2.mcb2Flag = on[2];
		SafetyCardMT2.mcb3Flag = on[3];
		SafetyCardMT2.mcb4Flag = on[4];
		SafetyCardMT2.mcb5Flag = on[5];
		SafetyCardMT2.mcb6Flag = on[6];
	}

	private boolean open() {
		card.openChannel(isSupport -> supported = isSupport);
		return supported;
	}

	/** As an app must for OMA: openChannel off the main thread, whose looper runs meanwhile. */
	private boolean openOffMainThread() throws InterruptedException {
		Thread opener = new Thread(this::open);
		opener.start();
		// OMA's service connection is delivered on the main looper, so this thread idles that
		// looper while the opener blocks in bind. join(5) checks again every 5 ms.
		while (opener.isAlive()) {
			shadowOf(Looper.getMainLooper()).idle();
			opener.join(5);
		}
		return supported;
	}

	private String lastReceived() {
		List<String> received = SimCard.received();
		return received.get(received.size() - 1);
	}

	private void assertVerifyPin() {
		assertArrayEquals(new String[] { RES_OK, "123456" }, card.verifyPIN("123456"));
		assertEquals("0020000003123456", lastReceived());
	}

	private void assertSelectFile() {
		assertArrayEquals(new String[] { RES_OK, "a000000003" }, card.selectFile("04", "A000000003"));
		assertEquals("00A4040005A000000003", lastReceived());
	}

	@Test
	public void opensNamesAndClosesTheChannel() {
		assertEquals("V2.0.0", card.getVersion());
		card.setPrintLog(true);
		assertTrue(HexLog.debugEnabled);
		// While no channel is open the type is 0000, and operations give RES_CHANNEL_NOT_OPEN and
		// send nothing.
		assertEquals("0000", card.getChannelType());
		assertArrayEquals(new String[] { RES_CHANNEL_NOT_OPEN, null }, card.verifyPIN("123456"));
		assertEquals(RES_CHANNEL_NOT_OPEN, card.sendAPDU("0084000008"));

		assertTrue(open());
		// The handshake 1021 is the first APDU sent on opening. With the flags as they stand, EF
		// is the transport chosen.
		assertEquals("1021", SimCard.received().get(0));
		assertEquals("EF", card.getChannelType());

		card.closeChannel();
		assertEquals("0000", card.getChannelType());
		assertArrayEquals(new String[] { RES_CHANNEL_NOT_OPEN, null }, card.selectFile("04", "A000000003"));
		assertEquals(RES_CHANNEL_NOT_OPEN, card.sendAPDU("0084000008"));
		// Only the handshake reached the card; nothing was sent after close.
		assertEquals(1, SimCard.received().size());
	}

	@Test
	public void omaTransport() throws InterruptedException {
		SeekService.install();
		only(1);
		assertTrue(openOffMainThread());
		assertEquals("OMA", card.getChannelType());
		assertSelectFile();
	}

	@Test
	public void efTransportKeepsExactlyTheFrameLength() {
		only(3);
		assertTrue(open());
		assertEquals("EF", card.getChannelType());
		assertSelectFile();
		// data of 0x0B bytes: the frame length is read as hex, and the padding after it dropped
		assertArrayEquals(new String[] { RES_OK, "a0000000031010" }, card.selectFile("04", "A0000000031010"));
	}

	@Test
	public void fallsOverToTheNextTransportWhenOneFailsToDeliver() throws InterruptedException {
		SeekService.install();
		// OMA opens but its transmit is refused, so opening moves on to slot 3 and EF carries the
		// commands.
		SeekService.refuseTransmit = true;
		only(1, 3);
		assertTrue(openOffMainThread());
		assertEquals("EF", card.getChannelType());
		assertSelectFile();
	}

	@Test
	public void fallOverEndsWhenTheLastTransportCannotBeOpened() throws InterruptedException {
		SeekService.install();
		only(1, 2);
		assertTrue(openOffMainThread());
		// Once OMA is refused after opening, UICC cannot open where the host has no cards, so no
		// transport is left and the operation gives RES_BACK_DATA.
		SeekService.refuseTransmit = true;
		assertArrayEquals(new String[] { RES_BACK_DATA, null }, card.verifyPIN("123456"));
	}

	@Test
	public void aTransportThatHangsIsAbandonedForTheNext() throws InterruptedException {
		SeekService.install();
		only(1, 3);
		assertTrue(openOffMainThread());
		// A hanging transmit is given up on, and the same verifyPIN goes through over EF, which
		// becomes the channel's name.
		SeekService.hangTransmit = true;
		assertVerifyPin();
		assertEquals("EF", card.getChannelType());
	}

	@Test
	public void multiSimSmsTransport() {
		only(4);
		assertTrue(open());
		assertEquals("短信M", card.getChannelType());
		assertVerifyPin();
	}

	@Test
	public void smsManagerTransport() {
		only(5);
		assertTrue(open());
		assertEquals("短信", card.getChannelType());
		assertVerifyPin();
	}

	@Test
	public void oppoSmsTransport() {
		only(6);
		assertTrue(open());
		assertEquals("短信OPPO", card.getChannelType());
		assertVerifyPin();
	}

	@Test
	public void plainCardSetCarriesTheHandshake() {
		only(4);
		ChannelManager manager = new ChannelManager(RuntimeEnvironment.getApplication(), false);
		// ChannelManager carries the handshake by itself, with no SafetyCardMT2 around it, and the
		// reply is checked by its ending only.
		assertTrue(manager.writeCmd("1021"));
		assertTrue(manager.readCmd().endsWith("FEFEF800000510210D0101"));
		assertEquals("短信M", manager.getChannelName());
		manager.closeChannel();
	}

	@Test
	public void uiccTransportIsPassedOverWhereTheHostHasNoCards() {
		only(2);
		// UICC alone fails to open and leaves the type at 0000. With slot 4 added, the open falls
		// through to the 短信M channel.
		assertFalse(open());
		assertEquals("0000", card.getChannelType());
		only(2, 4);
		assertTrue(open());
		assertEquals("短信M", card.getChannelType());
	}

	@Test
	public void channelFileKeepsTheOpenChannelNumber() {
		// The number written is read back only after trim, while an empty write reads back as
		// exactly empty.
		ChannelFile.writeChannel("3");
		assertEquals("3", ChannelFile.readChannel().trim());
		ChannelFile.writeChannel("");
		assertEquals("", ChannelFile.readChannel());
	}
}
