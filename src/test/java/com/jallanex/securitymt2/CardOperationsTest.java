/*
 * Runs each card operation of SafetyCardMT2 over the channel that setUp opens, and checks the APDU
 * SimCard received last and the result array. Unless a reply is queued with SimCard.queue, the
 * card answers an APDU with its data field and 9000. That is why most checks go through sent,
 * which expects RES_OK and that field in lower case. Queued replies answer the following APDUs one
 * each, in order, to drive GET RESPONSE, error status words and the steps of a compound operation.
 */
package com.jallanex.securitymt2;

import static com.jallanex.securitymt2.SafetyCardMT2.RES_BACK_DATA;
import static com.jallanex.securitymt2.SafetyCardMT2.RES_CARD_LOCKED;
import static com.jallanex.securitymt2.SafetyCardMT2.RES_FILE_EXIST;
import static com.jallanex.securitymt2.SafetyCardMT2.RES_FILE_NOT_EXIST;
import static com.jallanex.securitymt2.SafetyCardMT2.RES_NO_POWER;
import static com.jallanex.securitymt2.SafetyCardMT2.RES_OK;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jallanex.securitymt2.stubs.SimCard;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The card operations as an app runs them: each operation's APDU as the stand-in card received it, and
 * the result that the card's computed reply (the APDU's data field and 9000) gives.
 */
@RunWith(RobolectricTestRunner.class)
public class CardOperationsTest {
	private SafetyCardMT2 card;

	@Before
	public void setUp() {
		SimCard.reset();
		card = new SafetyCardMT2(RuntimeEnvironment.getApplication());
		final boolean[] supported = new boolean[1];
		// The callback has run by the time openChannel returns, since the assert on the next line
		// reads its value.
		card.openChannel(isSupport -> supported[0] = isSupport);
		assertTrue(supported[0]);
	}

	@After
	public void tearDown() {
		card.closeChannel();
	}

	/**
	 * Drops the first APDU, the handshake sent while opening, leaving only what the test's
	 * operations sent.
	 */
	private List<String> received() {
		List<String> all = SimCard.received();
		return all.subList(1, all.size());
	}

	private String lastReceived() {
		List<String> all = SimCard.received();
		return all.get(all.size() - 1);
	}

	/** The card got this APDU and the operation gave RES_OK with the data field echoed back. */
	private void sent(String apdu, String[] result) {
		assertEquals(apdu, lastReceived());
		// The first ten hex digits are CLA, INS, P1, P2 and Lc, and the rest is the data that the
		// card echoes. An APDU of ten digits, such as 0084000108, gives an empty field.
		String dataField = apdu.length() > 10 ? apdu.substring(10).toLowerCase() : "";
		assertArrayEquals(new String[] { RES_OK, dataField }, result);
	}

	@Test
	public void rawApduWithGetResponse() {
		// On 9000, sendAPDU gives the sent CLA and INS, then the reply's data and status, in lower
		// case. For example, 00A4 with data AABB gives 00a4aabb9000.
		assertEquals("00a4aabb9000", card.sendAPDU("00A4040002AABB"));

		// A 6102 status makes the library send GET RESPONSE with Le 02 (00C0000002), and the reply
		// to that, C0DE9000, is what the caller gets after 00b0. On an error status such as 6A82,
		// only the status comes back.
		SimCard.queue("6102");
		SimCard.queue("C0DE9000");
		assertEquals("00b0c0de9000", card.sendAPDU("00B0000002"));
		assertEquals(List.of("00A4040002AABB", "00B0000002", "00C0000002"), received());

		SimCard.queue("6A82");
		assertEquals("6a82", card.sendAPDU("00B0000002"));
	}

	@Test
	public void cardFiles() {
		sent("00A4040005A000000003", card.selectFile("04", "A000000003"));
		sent("00A40000023F00", card.selectFile("00", "3F00"));
		sent("80ED000000", card.delMF());
		sent("80E03F000E18FFFFFFF1F1FFFFFFFFFFFFFFFF", card.createMF());
		sent("80E00000081F10FFFFFFFFFFFF", card.createKey());
		sent("80E0000101FF", card.createBinary("0001", "ff"));
		sent("80E03F0102AABB", card.createFile("3F01", "aabb"));
		// A nonzero first argument goes into P1 with its top bit set: 10 is 0x0A, giving 8A, while
		// 0 gives 00.
		sent("00B0001004", card.readBinary(0, "10", "04", false));
		sent("00B08A1004", card.readBinary(10, "10", "04", false));
		// With the last flag true, CLA becomes 04 and P2 is the second argument. The length 04
		// then travels as a one-byte data field after Lc 01 instead of as Le.
		sent("04B08A000104", card.readBinary(10, "00", "04", true));
		sent("00B0831000", card.MT2readBinary(3, 16));
		sent("00D6000002AABB", card.updateBinary(0, "00", "aabb", false));
		// 26 is 0x1A, so P1 is 9A, and the true flag again sets CLA to 04.
		sent("04D69A1002AABB", card.updateBinary(26, "10", "aabb", true));
		sent("00D6831002AABB", card.MT2updateBinary(3, 16, "AABB"));
		sent("000E001002AABB", card.eraseBinary("00", "10", "AABB"));
		sent("00E2000C02AABB", card.appendRecord("000C", "AABB", false));
		sent("00DC000002AABB", card.updateRecord("00", "00", "AABB", false));
		sent("00B2010C02AABB", card.readRecord("01", "0C", "AABB"));
		sent("B0D4000002AABB", card.writeKey("00", "00", "AABB", true));
	}

	@Test
	public void pin() {
		sent("0020000003123456", card.verifyPIN("123456"));
		sent("805E000103123456", card.reloadPIN("01", "123456", true));
		SimCard.queue("63C2");
		// A 63Cx status comes back as the first element, in lower case, with null data instead of
		// a result code. changePIN joins the old and new PIN with FF, five bytes in all.
		assertArrayEquals(new String[] { "63c2", null }, card.changePIN("1234", "5678"));
		assertEquals("805E0100051234FF5678", lastReceived());
		SimCard.queue("63C1");
		assertArrayEquals(new String[] { "63c1", null }, card.verifyPIN("123456"));
	}

	@Test
	public void challengeAuthenticationAndCardInfo() {
		sent("0084000108", card.getChallenge("08"));
		sent("0084000004", card.getChallengeA("04"));
		sent("00820000020102", card.externalAuthentication("0102"));
		sent("8081010002AABB", card.writeCardBaseInfo("01", "aabb"));
		sent("8001000102", card.getCardInfo("01", "02"));
		sent("8002010000", card.logout());
	}

	@Test
	public void sessionKeys() {
		sent("80D800010A12", card.exportSessionKey(10, "0001"));
		sent("80D801A204C0020003", card.MT2ExportSessionKey((byte) 2, (byte) 1, (byte) 1, (byte) 1, "0003"));
		sent("804A020504C102AABB", card.importSessionKey(5, "02", "AABB"));
		sent("804A01B10AC2020003C1820002AABB",
				card.MT2ImportSessionKey((byte) 0, (byte) 1, (byte) 1, (byte) 1, "AABB", "0003"));
		// clearSessionKey(4) puts 05 in P2, the same P2 that importSessionKey(5, ...) gives above,
		// with FF in P1 and Lc 00.
		sent("804AFF0500", card.clearSessionKey(4));
		// Mode 00 sends the key byte 01 before the data, with P2 40 to encrypt and C0 to decrypt.
		// Mode 02 goes into P1 and sends only the data.
		sent("80FA00400301AABB", card.sessionKeyEncECB("00", "01", "AABB"));
		sent("80FA020002AABB", card.sessionKeyEncECB("02", "01", "AABB"));
		sent("80FA00C00301AABB", card.sessionKeyDecECB("00", "01", "AABB"));
		sent("80FA0041040201AABB", card.sessionKeyEncCBC("00", "02", "01", "AABB"));
		sent("80FA00C1040201AABB", card.sessionKeyDecCBC("00", "02", "01", "AABB"));
		sent("8073000103AABBCC", card.sessionKeyEncrypt("AA", "01", "BB", "CC"));
		sent("8073010103AABBCC", card.sessionKeyDecrypt("AA", "01", "BB", "CC"));
	}

	@Test
	public void digestHmacAndDynamicPassword() {
		sent("80C4000004C102AABB", card.digestCal("00", "00", "AABB"));
		// With P2 12 the first argument is left out, and only BB is sent.
		sent("805C001002AABB", card.HMAC("AA", "10", "BB"));
		sent("805C001201BB", card.HMAC("AA", "12", "BB"));
		// The 18-byte data field (Lc 12) is 0003 and 0004, then 1L as eight bytes, then 2L as four
		// bytes, then the chars 1 and 2 as ASCII 31 32.
		sent("805D010212000300040000000000000001000000023132",
				card.DynamicPassword("01", "02", "0003", "0004", 1L, 2L, "12".toCharArray()));
	}

	@Test
	public void rsa() {
		// Each file id travels in a two-byte TLV, 0001 under tag C0 and 0002 under C2, so Lc is
		// 08.
		sent("8042000008C0020001C2020002", card.generateRSAKey("00", "00", "0001", "0002"));
		sent("8046008109C0020001C181B4AABB", card.RSAPublicKeyVerify("00", "81", "0001", "AA", "BB"));
		sent("8048000009C2020001C18180AABB", card.RSAPrivateKeyDec("00", "00", "0001", "AABB"));
		sent("8048008008C2020001C114AABB", card.RSAPrivateKeySign("00", "80", "0001", "AABB"));
		sent("80C6000109C0020001C38102AABB", card.importRSAPubKey("00", "0001", "AABB"));
		// The one-character argument D gives the tag D3, where importRSAPubKey sends C3.
		sent("80C6000109C2020001D38102AABB", card.importRSAPriKey("00", "D", "0001", "AABB"));
		sent("8051000002AABB", card.createRSAPubkeyFile("AA", "BB"));
		sent("80E00002081D03F0F1FFFF01", card.createRSAPrikeyFile("0002", "03"));
	}

	@Test
	public void sm2() {
		sent("8040000008C0020001C2020002", card.generateSM2Key("0001", "0002", "00"));
		sent("804C00010AC0020001C1820002AABB", card.SM2PublicKeyEnc("0001", "AABB"));
		sent("804C00000AC0020001C1820002AABB", card.SM2PublicKeyVerify("0001", "AA", "BB"));
		sent("8004CB9A16F313F7600E6AA224601E", card.SM2PrivateKeyDec("0001", "AABB"));
		sent("8003234D669034C344824ABB003E6A", card.SM2PrivateKeySign("0001", "AABB"));
		sent("80C2400046C0020001CA40AABB", card.importSM2PubKey("0001", "AABB"));
		sent("80C2400126C2020001CB20AABB", card.importSM2PriKey("0001", "AABB"));
		sent("80C9030004C0020001", card.exportPublicKey("0001", "03", "00"));
		sent("80C9020004C0020002", card.exportSM2PublicKey("0002"));
		sent("80E00001081AFFFFF0F1FFFF01", card.createSM2PubkeyFile("0001"));
		sent("80E00001081BFFFFF0F1FFFF01", card.createSM2PrikeyFile("0001"));
		sent("805A000003AABBCC", card.SM2VerifyWithPubKey("00", "AA", "BB", "CC"));
	}

	@Test
	public void importCipherSm2PrivateKeyRunsFourCommandsInOrder() {
		SimCard.queue("C0DE9000");
		SimCard.queue("9000");
		SimCard.queue("AABB9000");
		assertArrayEquals(new String[] { RES_OK, "" }, card.importCipherSM2PriKey("0003", "0001", "1122", "3344"));
		// Each step's reply feeds the next. First, 3344 decrypted with key 0001 gives C0DE, which
		// is imported as session key 5 under 02. The next decryption of 1122 gives AABB, which is
		// imported as the private key of 0003. Last, the session key is cleared.
		assertEquals(List.of("804E00010AC2020001C18200023344", "804A020504C102C0DE", "80FA00C006000000041122",
				"80C2400126C2020003CB20AABB", "804AFF0500"), received());
	}

	@Test
	public void importCipherSm2PrivateKeyStopsAtTheFirstFailingStep() {
		// A failing first step gives RES_BACK_DATA, not the RES_FILE_NOT_EXIST that 6A82 gives a
		// single operation, and nothing more is sent.
		SimCard.queue("6A82");
		assertArrayEquals(new String[] { RES_BACK_DATA, null },
				card.importCipherSM2PriKey("0003", "0001", "1122", "3344"));
		assertEquals(1, received().size());

		// Clears the queue and the record, so the next replies line up with the steps again.
		SimCard.reset();
		SimCard.queue("C0DE9000");
		SimCard.queue("9000");
		SimCard.queue("AABB9000");
		SimCard.queue("6A82");
		assertArrayEquals(new String[] { RES_BACK_DATA, null },
				card.importCipherSM2PriKey("0003", "0001", "1122", "3344"));
		// The private-key import failed, so the final session-key clear was not sent.
		assertEquals("80C2400126C2020003CB20AABB", lastReceived());
	}

	@Test
	public void symmetricKeys() {
		sent("80E0FFFE0810001AF0F1FFFFFF", card.createSymmKeyFile(26));
		// 0x0134 splits into P1 41, its high byte with 0x40 set, and P2 34; the byte 0x10 is the
		// data.
		sent("80DA41340110", card.exportSessionBySymm(0x0134, (byte) 0x10, (byte) 2));
		sent("80DB410005AAC102BBCC", card.importSessionBySymm(0x0100, "AA", (byte) 2, "BBCC"));
		sent("80DE400304C102AABB", card.importSymmKey((byte) 2, (byte) 3, "AABB"));
		sent("80F8001004C0020001", card.exportSymmetricKey((byte) 0, 0x10, "0001", "0002"));
		// With sfi 0, the id 0001 goes under tag C0 and the fifth argument CC is not sent.
		sent("80F9001008AAC0020001C101BB", card.importSymmetricKey((byte) 0, 0x10, "AA", "0001", "CC", "BB"));
		// sfi 7's 256-byte transaction makes a body of 265 bytes, so Lc takes its extended form
		String transaction = "AB".repeat(256);
		// With sfi 7, P1 is E0, 7 in its top three bits, as 1 gives 20 further on. The fifth
		// argument 0002 then goes under C2 in place of 0001.
		assertArrayEquals(new String[] { RES_OK, "" },
				card.importSymmetricKey((byte) 7, 0x10, "AA", "0001", "0002", transaction));
		assertEquals("80F9E010000109AAC2020002C1820100" + transaction, lastReceived());
		sent("80F7200204C0020001", card.exportPublicKeyBySymmetricKey((byte) 1, 2, "0001"));
		sent("80F5001009C0020001C38102AABB", card.importSM2KeyBySymmetricKey((byte) 0, 0x10, "0001", "AABB"));
		sent("80F5001009C2020001D38102AABB",
				card.importRSAPriKeyBySymmetricKey((byte) 0, 0x10, "D", "0001", "AABB"));
		sent("80F6001008C0020001CA40AABB", card.importRSAPubKeyBySymmetricKey((byte) 0, 0x10, "0001", "AABB"));
	}

	@Test
	public void singlePointAndGroupEncryption() {
		sent("803100000401020304", card.singlePointEncryptFirstStep("01", "02", "03", "04"));
		sent("8031010003010203", card.singlePointEncryptSecondStep("01", "02", "03"));
		sent("803200000401020304", card.singlePointDecryptFirstStep("01", "02", "03", "04"));
		sent("8032010003010203", card.singlePointDecryptSecondStep("01", "02", "03"));
		sent("8033000074AABBCC", card.groupEncrypt("AA", "BB", "CC"));
		sent("8034000084AABBCCDD", card.groupDecrypt("AA", "BB", "CC", "DD"));
	}

	@Test
	public void dbaKeys() {
		sent("80E0FFFD0811001AF0F1FFFFFF", card.createDBAKeyFile(26));
		sent("80E00001081C02F0F1FFFF01", card.exportMultipleDBAKey("0001", "02"));
		sent("8052000002AABB", card.importMultipleDBAKey("AA", "BB"));
		sent("8052FE0001AA", card.clearMultipleDBAKey("AA"));
		sent("805300000401020304", card.instantMessagingEncrypt("00", "01", "02", "03", "04"));
		sent("805402000104", card.instantMessagingDecrypt("02", "01", "02", "03", "04"));
		sent("8055000002AABB", card.keyExchangeUserA("AA", "BB"));
		sent("8055010003010203", card.keyExchangeUserB("00", "01", "02", "03", "04", "05"));
		sent("8056000002AABB", card.exportSM2PubKeyByDBA("AA", "BB"));
		sent("8057000003AABBCC", card.generateDBASessionKey("AA", "BB", "CC"));
		sent("8058000003AABBCC", card.importDBASessionKey("AA", "BB", "CC"));
		sent("8059000002AABB", card.encryptByDBASessionKey("AABB"));
		sent("8059010002AABB", card.decryptByDBASessionKey("AABB"));
		sent("805B000002AABB", card.importSM2PubKeyByDBA("AA", "BB"));
	}

	@Test
	public void simPassThrough() {
		sent("8087000002AABB", card.TransmitSIMApdu("AABB"));
		sent("8087010000", card.GetSIMIMSI());
	}

	@Test
	public void seedAndProtectionKeys() {
		sent("8070000040AABB", card.updateIDKey("AABB"));
		sent("8071010020AABB", card.register("01", "AABB"));
		sent("8074000120", card.exportSeedKey("0001"));
		sent("8076000120AABB", card.importSeedKey("0001", "AABB"));
		sent("8075000002AABB", card.conversationDataEncrypt("AA", "BB"));
		sent("8077000002AABB", card.conversationDataDecrypt("AA", "BB"));
		// This APDU has no Lc, so its data field from the sixth byte on is only BB, and that is
		// what comes back.
		assertArrayEquals(new String[] { RES_OK, "bb" }, card.importProtectionKey("01", "AABB"));
		assertEquals("80720120AABB", lastReceived());
	}

	@Test
	public void statusWordsMapToResultCodes() {
		// Each queued status answers one getChallenge. 6986 and 6A89 both give RES_FILE_EXIST, and
		// 6F00 gives RES_BACK_DATA.
		String[][] cases = { { "6983", RES_CARD_LOCKED }, { "6A82", RES_FILE_NOT_EXIST },
				{ "6986", RES_FILE_EXIST }, { "6A89", RES_FILE_EXIST }, { "698F", RES_NO_POWER },
				{ "6F00", RES_BACK_DATA } };
		for (String[] c : cases) {
			SimCard.queue(c[0]);
			assertArrayEquals(c[0], new String[] { c[1], null }, card.getChallenge("08"));
		}
	}

	@Test
	public void builderWithoutACommandForItsArgumentsSendsNone() {
		// After slots 4 to 6 are switched off and the channel is reopened, selectFile with P1 01
		// and sessionKeyEncECB with mode 05 build no command. The card records an empty APDU, and
		// the result is RES_BACK_DATA.
		SafetyCardMT2.mcb4Flag = false;
		SafetyCardMT2.mcb5Flag = false;
		SafetyCardMT2.mcb6Flag = false;
		card.openChannel(isSupport -> { });
		assertArrayEquals(new String[] { RES_BACK_DATA, null }, card.selectFile("01", "3F00"));
		assertEquals("", lastReceived());
		assertArrayEquals(new String[] { RES_BACK_DATA, null }, card.sessionKeyEncECB("05", "01", "AABB"));
		assertEquals("", lastReceived());
	}
}
