/*
 * Stand-in for the S506 card reader at the phone's audio jack (a device: not rebuilt). The vendored
 * Singular SDK runs whole; this plays the other end of the wire under Robolectric:
 * - Speaker (a shadow of AudioTrack) hears what the SDK plays: one Manchester half-bit per 12 samples
 *   (positive = '0'), 128 sync half-bits, then per byte "10" + 8 bits ("01" = 0, "10" = 1) + "01";
 * - the reader answers each command (1B ND NN code data CRC, or AA) as 1C ND NN SW data CRC, played
 *   into the microphone (ShadowAudioRecord's source): 5 samples per half-bit, "10" x 100, then per
 *   byte "01" + 8 bits (0 = "10", 1 = "01") + "10", then "000" (sync mode "10");
 * - RealSleep lets SystemClock.sleep take real time, so the SDK's init loop waits for the answer.
 * The reader keeps its serial (slot 00, ASCII digits), its main key (slot 01) and the PIN key written
 * to slot 02; it reads a swiped card (TrackUtil's format: A1 track 1, A2 track 2, A3 track 3, each the
 * hex of its ASCII) and an inserted chip card, which answers SELECT, GET PROCESSING OPTIONS, READ
 * RECORD, GENERATE AC (ARQC: ISO 9797-1 MAC algorithm 3 with its application cryptogram key over
 * CDOL1's values, AIP, ATC and CVR) and EXTERNAL AUTHENTICATE (ARPC = 3DES of ARQC XOR ARC), and
 * gives a TC at the second GENERATE AC only when the issuer was authenticated and 8A is "00".
 */
package standin;

import android.content.Intent;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.SystemClock;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

import javax.crypto.Cipher;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowPausedSystemClock;

public class S506Reader {
	/** CDOL1 and CDOL2 of the chip card: the values its cryptograms are computed over. */
	private static final String CDOL1 = "9F02069F03069F1A0295055F2A029A039C019F3704";
	private static final String CDOL2 = "8A029F3704";
	private static final String AIP = "7C00";

	private static String serial;
	private static String mainKey;
	private static String pinKey = "";
	private static String[] swiped;
	private static boolean magReading;
	private static String track2;
	private static String sequence;
	private static String aid;
	private static String acKey;
	private static int atc;
	private static byte[] arqc;
	private static boolean authenticated;
	private static StringBuilder chunks = new StringBuilder();
	/** The APDUs the reader has passed to a card (or answered 6A82 for, with none inserted). */
	public static volatile int apdus;
	/** The cryptogram type of the card's last GENERATE AC: "ARQC", "TC" or "AAC". */
	public static volatile String lastCryptogram;
	private static final LinkedBlockingQueue<short[]> toPhone = new LinkedBlockingQueue<short[]>();
	private static final Set<AudioRecord> recorders = Collections.synchronizedSet(new HashSet<AudioRecord>());

	/** Plugs the reader into the jack: the headset broadcast tells the screen waiting for it. */
	public static synchronized void plugIn(String serialDigits, String mainKeyHex) {
		serial = serialDigits;
		mainKey = mainKeyHex;
		toPhone.clear();
		// The reader answers the screen that waits for it now; recorders of earlier screens hear silence.
		final Set<AudioRecord> earlier = new HashSet<AudioRecord>(recorders);
		ShadowAudioRecord.setSourceProvider(new ShadowAudioRecord.AudioRecordSourceProvider() {
			public ShadowAudioRecord.AudioRecordSource get(final AudioRecord recorder) {
				recorders.add(recorder);
				return new ShadowAudioRecord.AudioRecordSource() {
					public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
						if (earlier.contains(recorder)) {
							SystemClock.sleep(10);
							Arrays.fill(audioData, offsetInShorts, offsetInShorts + sizeInShorts, (short) 0);
							return sizeInShorts;
						}
						return play(audioData, offsetInShorts, sizeInShorts);
					}
				};
			}
		});
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG)
				.putExtra("state", 1).putExtra("microphone", 1));
	}

	public static synchronized void swipeCard(String t1, String t2, String t3) {
		swiped = new String[] { t1, t2, t3 };
		if (magReading) {
			magReading = false;
			answerSwipe();
		}
	}

	public static synchronized void insertICCard(String track2Data, String cardSequence, String aidHex, String key) {
		track2 = track2Data;
		sequence = cardSequence;
		aid = aidHex;
		acKey = key;
	}

	public static synchronized void removeICCard() {
		track2 = null;
	}

	/** The SDK played a sound: decode the command and answer it. */
	static synchronized void hear(short[] samples, int offset, int size) {
		StringBuilder half = new StringBuilder();
		for (int i = offset; i < offset + size; i += 12) {
			if (samples[i] == 0) {
				break;
			}
			half.append(samples[i] > 0 ? '0' : '1');
		}
		StringBuilder hex = new StringBuilder();
		for (int i = 128; i + 20 <= half.length(); i += 20) {
			int b = 0;
			for (int bit = 0; bit < 8; bit++) {
				b = b << 1 | (half.substring(i + 2 + bit * 2, i + 4 + bit * 2).equals("10") ? 1 : 0);
			}
			hex.append(String.format("%02X", b));
		}
		answer(hex.toString());
	}

	private static void answer(String command) {
		if (command.equals("AA")) {
			send("AA");
			return;
		}
		if (!command.startsWith("1B") || command.length() < 12) {
			return;
		}
		String nd = command.substring(2, 4);
		String code = command.substring(6, 10);
		String data = command.substring(10, command.length() - 2);
		if (code.equals("25A2")) {
			String slot = data.substring(0, 2);
			reply("00", slot.equals("00") ? Customers.hex(serial.getBytes(StandardCharsets.US_ASCII))
					: slot.equals("01") ? mainKey : pinKey);
		} else if (code.equals("25A1")) {
			pinKey = data.substring(2);
			reply("00", "");
		} else if (code.equals("1011")) {
			if (swiped != null) {
				answerSwipe();
			} else {
				magReading = true;
			}
		} else if (code.equals("2527")) {
			magReading = false;
			reply("00", "");
		} else if (code.equals("2535")) {
			reply("00", track2 != null ? "01" : "00");
		} else if (code.equals("2536") || code.equals("2537")) {
			reply("00", "");
		} else if (code.equals("2538")) {
			chunks.append(data);
			if (!nd.equals("00") && nd.charAt(0) != nd.charAt(1)) {
				send("1C00010A17");
				return;
			}
			String apdu = chunks.toString();
			chunks = new StringBuilder();
			apdus++;
			reply("00", track2 == null ? "6A82" : card(apdu));
		}
	}

	private static void answerSwipe() {
		StringBuilder data = new StringBuilder();
		for (int t = 0; t < 3; t++) {
			data.append("A").append(t + 1);
			if (swiped[t] != null) {
				data.append(Customers.hex(swiped[t].getBytes(StandardCharsets.US_ASCII)));
			}
		}
		swiped = null;
		reply("00", data.toString());
	}

	/** The chip card's answer (data and status word) to one APDU. */
	private static String card(String apdu) {
		String ins = apdu.substring(0, 8);
		String data = apdu.length() > 10 ? apdu.substring(10, 10 + Integer.parseInt(apdu.substring(8, 10), 16) * 2) : "";
		if (ins.equals("00A40400")) {
			if (!aid.startsWith(data)) {
				return "6A82";
			}
			return tlv("6F", tlv("84", aid) + tlv("A5", tlv("50", Customers.hex("UnionPay".getBytes(StandardCharsets.US_ASCII))))) + "9000";
		} else if (ins.equals("80A80000")) {
			return tlv("80", AIP + "08010100") + "9000";
		} else if (ins.equals("00B2010C")) {
			String t2 = track2.replace('=', 'D');
			String pan = track2.substring(0, track2.indexOf('='));
			return tlv("70", tlv("57", t2.length() % 2 == 0 ? t2 : t2 + "F") + tlv("5A", pan.length() % 2 == 0 ? pan : pan + "F")
					+ tlv("5F34", sequence) + tlv("5F24", track2.substring(track2.indexOf('=') + 1, track2.indexOf('=') + 5) + "31")
					+ tlv("9F08", "0020") + tlv("8C", CDOL1) + tlv("8D", CDOL2)) + "9000";
		} else if (ins.equals("80AE8000")) {
			atc++;
			arqc = mac(data, "03A00000");
			lastCryptogram = "ARQC";
			authenticated = false;
			return gac("80", arqc, "03A00000");
		} else if (ins.equals("00820000")) {
			byte[] block = Arrays.copyOf(Customers.hex(data.substring(16, 20)), 8);
			for (int i = 0; i < 8; i++) {
				block[i] ^= arqc[i];
			}
			authenticated = data.substring(0, 16).equals(Customers.hex(Customers.des3(Customers.hex(acKey), block, Cipher.ENCRYPT_MODE)));
			return authenticated ? "9000" : "6300";
		} else if (ins.startsWith("80AE")) {
			boolean approved = authenticated && data.startsWith("3030");
			lastCryptogram = approved ? "TC" : "AAC";
			String cvr = approved ? "03600000" : "03200000";
			return gac(approved ? "40" : "00", mac(data, cvr), cvr);
		}
		return "6D00";
	}

	private static String gac(String cid, byte[] cryptogram, String cvr) {
		return tlv("80", cid + String.format("%04X", atc) + Customers.hex(cryptogram) + "06010A" + cvr) + "9000";
	}

	/** MAC over the first GENERATE AC's CDOL1 values (or CDOL2's for the second), AIP, ATC and CVR. */
	private static byte[] mac(String dolData, String cvr) {
		String all = dolData + AIP + String.format("%04X", atc) + cvr + "80";
		while (all.length() % 16 != 0) {
			all += "00";
		}
		byte[] key = Customers.hex(acKey);
		byte[] bytes = Customers.hex(all);
		byte[] h = new byte[8];
		for (int n = 0; n < bytes.length; n += 8) {
			for (int i = 0; i < 8; i++) {
				h[i] ^= bytes[n + i];
			}
			h = des(key, 0, h, Cipher.ENCRYPT_MODE);
		}
		return des(key, 0, des(key, 8, h, Cipher.DECRYPT_MODE), Cipher.ENCRYPT_MODE);
	}

	private static byte[] des(byte[] key, int offset, byte[] block, int mode) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
			cipher.init(mode, new javax.crypto.spec.SecretKeySpec(key, offset, 8, "DES"));
			return cipher.doFinal(block);
		} catch (java.security.GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String tlv(String tag, String value) {
		return tag + String.format("%02X", value.length() / 2) + value;
	}

	private static void reply(String sw, String data) {
		String frame = "1C00" + String.format("%02X", 1 + data.length() / 2) + sw + data;
		int crc = 0;
		for (int i = 0; i < frame.length(); i += 2) {
			crc ^= Integer.parseInt(frame.substring(i, i + 2), 16);
		}
		send(frame + String.format("%02X", crc));
	}

	/** Plays the frame into the microphone in sync mode "10". */
	private static void send(String hex) {
		StringBuilder half = new StringBuilder();
		for (int i = 0; i < 100; i++) {
			half.append("10");
		}
		for (int i = 0; i < hex.length(); i += 2) {
			int b = Integer.parseInt(hex.substring(i, i + 2), 16);
			half.append("01");
			for (int bit = 7; bit >= 0; bit--) {
				half.append((b >> bit & 1) == 0 ? "10" : "01");
			}
			half.append("10");
		}
		half.append("000");
		short[] samples = new short[half.length() * 5 + 50];
		for (int i = 0; i < half.length(); i++) {
			Arrays.fill(samples, i * 5, i * 5 + 5, half.charAt(i) == '0' ? (short) 20000 : (short) -20000);
		}
		toPhone.add(samples);
	}

	private static short[] pending;
	private static int pendingAt;

	/** What the microphone hears: the queued answers, else 10 ms of silence. */
	static int play(short[] audioData, int offset, int size) {
		if (pending == null) {
			pending = toPhone.poll();
			pendingAt = 0;
			if (pending == null) {
				SystemClock.sleep(10);
				Arrays.fill(audioData, offset, offset + size, (short) 0);
				return size;
			}
		}
		int n = Math.min(size, pending.length - pendingAt);
		System.arraycopy(pending, pendingAt, audioData, offset, n);
		pendingAt += n;
		if (pendingAt == pending.length) {
			pending = null;
		}
		return n;
	}

	/** The SDK's speaker: what it plays goes to the reader. */
	@Implements(AudioTrack.class)
	public static class Speaker extends ShadowAudioTrack {
		@Implementation
		protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts, int format, boolean isBlocking) {
			hear(audioData, offsetInShorts, sizeInShorts);
			return sizeInShorts;
		}

		/** The minimum buffer of a phone whose buffer holds the SDK's longest command (a key write). */
		@Implementation
		protected static int getMinBufferSize(int sampleRateInHz, int channelConfig, int audioFormat) {
			return 8192;
		}
	}

	/** SystemClock.sleep in real time, as on a device (the SDK's init loop waits for the reader). */
	@Implements(value = SystemClock.class, isInAndroidSdk = false)
	public static class RealSleep extends ShadowPausedSystemClock {
		@Implementation
		protected static void sleep(long millis) {
			try {
				Thread.sleep(millis);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
