/*
 * Runs the terminal library's Java API under Robolectric the way an application would and checks
 * each result. Before each test, init builds a PosScreen activity and hands it, with a fresh
 * folder, to SystemInit_Api. The screen records what the library draws and prompts, and
 * PosScreen.press plays the user from another thread. host and connect are also used by
 * PosRulesTest: host starts a one-connection loopback server, and connect points the shared global
 * comm parameters at it and returns CommCheck_Api's code. plug and apdu give the audio-jack reader
 * test a headset broadcast and encoded APDU commands.
 */
package com.melmerio.trans.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.melmerio.trans.api.constants.StructConstants;
import com.melmerio.trans.api.struct.ApduResp;
import com.melmerio.trans.api.struct.ApduSend;
import com.melmerio.trans.api.struct.CommParaStruc;
import com.melmerio.trans.api.struct.DateUser;
import com.melmerio.trans.api.struct.TimeUser;
import com.melmerio.trans.api.vd10i.CicApi;
import com.melmerio.trans.api.vd10i.CpiccApi;
import com.melmerio.trans.api.vd10i.ExtReaderApi;
import com.melmerio.trans.api.vd10i.ListenerHandle;
import com.melmerio.utils.CommonConvert;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

/**
 * The terminal library's jobs as a caller runs them (the library's own Java over the native
 * stand-in): init and time, screen and keys, host exchange, helpers, the audio-jack reader.
 */
@RunWith(RobolectricTestRunner.class)
public class PosApiTest {
	/**
	 * Each test gets its own folder, so files written by one test are not seen by the next.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private PosScreen screen;
	private File appDir;

	@Before
	public void init() throws Exception {
		screen = Robolectric.buildActivity(PosScreen.class).setup().get();
		appDir = new File(tmp.getRoot(), "app");
		// SystemInit_Api returns 0 and creates the application folder, as initAndTime checks.
		assertEquals(0, SystemApi.SystemInit_Api(1, appDir.getPath().getBytes(), screen));
	}

	@Test
	public void initAndTime() {
		// init keeps the screen in AppContext both as the Android context and as the event
		// callback.
		assertSame(screen, AppContext.Context);
		assertSame(screen, AppContext.EventCall);
		assertTrue(appDir.isDirectory());

		// Expected values come from a GMT+8 clock; bcd[0] is the century as BCD 0x20, and bcd[7]
		// counts weekdays from Sunday = 0, since Calendar's Sunday is 1.
		Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		byte[] bcd = new byte[8];
		SystemApi.GetSysTime_Api(bcd);
		assertEquals(0x20, bcd[0]);
		assertEquals(now.get(Calendar.DAY_OF_WEEK) - 1, bcd[7]);
		DateUser date = new DateUser();
		TimeUser time = new TimeUser();
		assertEquals(0, SystemApi.GetTime_Api(date, time));
		assertEquals(now.get(Calendar.YEAR), date.getYear());
		assertEquals(now.get(Calendar.MONTH) + 1, date.getMon());
		assertEquals(now.get(Calendar.DATE), date.getDay());
		assertEquals(now.get(Calendar.HOUR_OF_DAY), time.getHour());

		// A valid time goes to the vendor service (which sets nothing here), an invalid one does not.
		date.setYear((short) 2024);
		date.setMon((byte) 2);
		date.setDay((byte) 29);
		// 2024-02-29 is a leap day, so it is valid and produces exactly one FinancialService log
		// line.
		assertEquals(1, SystemApi.SetTime_Api(date, time));
		assertEquals(1, ShadowLog.getLogsForTag("FinancialService").size());
		date.setYear((short) 2025);
		// 2025-02-29 is not a valid date, and the log count checked below shows it never reached
		// the service, even though the return is still 1.
		assertEquals(1, SystemApi.SetTime_Api(date, time));
		// Hour 24 is out of range, so this valid date is still rejected.
		time.setHour((byte) 24);
		date.setYear((short) 2024);
		assertEquals(1, SystemApi.SetTime_Api(date, time));
		assertEquals(1, ShadowLog.getLogsForTag("FinancialService").size());
	}

	@Test
	public void screenAndKeys() {
		LcdApi.ScrCls_Api();
		LcdApi.ScrDisp_Api(0, 0, "消费", 0);
		LcdApi.ScrDisp_Api(1, 0, "请输入金额", 0);
		LcdApi.ScrDisp_Api(1, 0, "请刷卡", 0);
		LcdApi.ScrDisp_Api(2, 0, "按确认键继续".getBytes(java.nio.charset.Charset.forName("GBK")), 0);
		// Row 1 was written twice, and the later text replaces the earlier; the GBK byte form of a
		// line shows the same as a String.
		assertEquals(Arrays.asList("0:消费", "1:请刷卡", "2:按确认键继续"), screen.lines());
		// Only row 1 is cleared; rows 0 and 2 stay.
		LcdApi.ScrClrLine_Api(1, 1);
		assertEquals(Arrays.asList("0:消费", "2:按确认键继续"), screen.lines());

		// A key pressed half a second into the wait ends it.
		long start = System.currentTimeMillis();
		PosScreen.press(screen, null, 13, 500);
		assertEquals(13, KeyApi.WaitKey_Api(3));
		// Finishing well under two seconds shows the call returned on the key and did not run out
		// its wait.
		assertTrue(System.currentTimeMillis() - start < 2000);

		// The user types the amount into the text box and presses Enter.
		byte[] out = new byte[8];
		PosScreen.press(screen, "1250", 13, 300);
		// The second and third arguments are the minimum and maximum length (1 to 6); out[0] gets
		// the length 4, then the digits, and the rest stays zero.
		assertEquals(13, InputApi.GetScanfEx_Api(1, 1, 6, out, 5, 1, 1, 0, 1));
		assertEquals(1, screen.textFields());
		assertArrayEquals(new byte[] { 4, '1', '2', '5', '0', 0, 0, 0 }, out);
		LcdApi.ScrCls_Api();
		assertEquals(0, screen.lines().size());
	}

	/** A host on 127.0.0.1 that answers each framed request with "OK:" and the request, framed. */
	static ServerSocket host(final long delayMs) throws Exception {
		return host(delayMs, true);
	}

	/** The host; unframed, it answers the bytes it reads raw with "OK:" before them. */
	static ServerSocket host(final long delayMs, final boolean framed) throws Exception {
		final ServerSocket server = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		new Thread() {
			@Override
			public void run() {
				try {
					Socket s = server.accept();
					DataInputStream in = new DataInputStream(s.getInputStream());
					java.io.ByteArrayOutputStream frame = new java.io.ByteArrayOutputStream();
					DataOutputStream out = new DataOutputStream(frame);
					// Unframed, the host takes whatever a single read returns, up to 256 bytes, so
					// the request is expected to arrive in one piece.
					byte[] req = new byte[framed ? in.readUnsignedShort() : 256];
					if (framed)
						in.readFully(req);
					else
						req = Arrays.copyOf(req, in.read(req));
					// The delay before answering lets tests check timeouts and ESC during the
					// wait.
					Thread.sleep(delayMs);
					byte[] ans = ("OK:" + new String(req, "GBK")).getBytes("GBK");
					if (framed)
						out.writeShort(ans.length);
					out.write(ans);
					// the answer in one write, as a host sends it
					s.getOutputStream().write(frame.toByteArray());
					// Blocks until the client sends or closes, so the socket is not closed before
					// the client has read the answer.
					in.read();
					s.close();
				} catch (Exception e) {
				}
			}
		}.start();
		return server;
	}

	/** Points the comm parameters at a TCP host over the mobile network and brings the link up. */
	static int connect(int port) {
		CommParaStruc para = StructConstants.G_CommPara;
		para.setCurCommMode(CommApi.GPRS);
		System.arraycopy("127.0.0.1".getBytes(), 0, para.gprsSet.GprsIp1, 0, 9);
		byte[] p = String.valueOf(port).getBytes();
		// G_CommPara is a shared static, so the port field is zeroed first; otherwise "8080"
		// written over "54321" would leave "80801".
		java.util.Arrays.fill(para.gprsSet.GprsPort1, (byte) 0);
		System.arraycopy(p, 0, para.gprsSet.GprsPort1, 0, p.length);
		assertEquals(0, CommApi.CommModuleInit_Api(para));
		CommApi.CommParamSet_Api(para);
		return CommApi.CommCheck_Api(5);
	}

	@Test
	public void hostExchange() throws Exception {
		ServerSocket server = host(300);
		assertEquals(0, connect(server.getLocalPort()));
		byte[] req = "0200 消费".getBytes("GBK");
		assertEquals(0, CommApi.CommTxd_Api(req, req.length, 0));
		byte[] ans = new byte[100];
		byte[] len = new byte[4];
		// Mode 0 uses the two-byte length frame; the 3000 ms wait covers the host's 300 ms delay.
		assertEquals(0, CommApi.CommRxd_Api(ans, len, 0, 1, 3000));
		int n = CommonConvert.bytesToInt(len);
		assertEquals("OK:0200 消费", new String(ans, 0, n, "GBK"));
		CommApi.CommClose_Api();
		server.close();
	}

	@Test
	public void helpers() throws Exception {
		// ASCII to number, kept to 32 bits as the terminal's unsigned long
		assertEquals(123456L, MathsApi.AscToLong_Api("123456".getBytes(), 6));
		// "4294967297" is 2^32 + 1, which wraps to 1 in 32 bits.
		assertEquals(1L, MathsApi.AscToLong_Api("4294967297".getBytes(), 10));
		// the PIN block's PAN field: 12 digits before the check digit
		byte[] pan = new byte[17];
		// From 6222021234567890123, the check digit 3 is dropped and the 12 digits before it,
		// 123456789012, follow four zeros.
		assertEquals(0, PedApi.ExtractPAN("6222021234567890123\0".getBytes(), pan));
		assertEquals("0000123456789012", new String(pan, 0, 16));
		// Twelve digits leave only 11 before the check digit, so extraction fails with -1.
		assertEquals(-1, PedApi.ExtractPAN("622202123456\0".getBytes(), pan));
		// ISO 8583 bitmap: field 11 off
		byte[] bitmap = { (byte) 0xFF, (byte) 0xFF };
		// Field 9 is the top bit of the second byte, so field 11 is its 0x20 bit: 0xFF becomes
		// 0xDF.
		Itwell.RemoveField(11, bitmap);
		assertArrayEquals(new byte[] { (byte) 0xFF, (byte) 0xDF }, bitmap);
		byte[] amt = new byte[16];
		// Twelve digits with 2 decimals lose their leading zeros: "000000012345" becomes "123.45".
		Itwell.FormatAMT(amt, "000000012345".getBytes(), 12, 2);
		assertEquals("123.45", CommonConvert.BytesToString(amt));
		byte[] ver = new byte[32];
		assertEquals(0, TmsFunc.GetAppVerForTMS_Api(ver));
		// The version fills 32 bytes: 14 digits, padded with spaces.
		assertEquals("00001001000000                  ", new String(ver));

		// files under the application folder given to SystemInit_Api
		byte[] data = "商户号 123456789012345".getBytes("GBK");
		assertEquals(0, FileApi.SaveWholeFile_Api("param.dat", data, data.length));
		assertEquals(data.length, FileApi.GetFileSize_Api("param.dat"));
		// Writing "9" at offset length-1 changes the last byte, so the text now ends "...012349".
		assertEquals(0, FileApi.WriteFile_Api("param.dat", "9".getBytes(), data.length - 1, 1));
		byte[] buf = new byte[64];
		byte[] n = CommonConvert.intToBytes(6);
		// n carries the byte count in and the count actually read out; reading 6 bytes from
		// length-6 gives the tail "012349".
		assertEquals(0, FileApi.ReadFile_Api("param.dat", buf, data.length - 6, n));
		assertEquals(6, CommonConvert.bytesToInt(n));
		assertEquals("012349", new String(buf, 0, 6));
		assertEquals(0, FileApi.ReNameFile_Api("param.dat", "param.bak"));
		assertTrue(new File(appDir, "param.bak").isFile());
		assertEquals(0, FileApi.DelFile_Api("param.bak"));
		// A missing file reports size -1.
		assertEquals(-1, FileApi.GetFileSize_Api("param.bak"));
		File lines = new File(appDir, "aid.txt");
		FileWriter w = new FileWriter(lines);
		w.write("A000000333010101\nA000000333010102\n");
		w.close();
		assertEquals(Arrays.asList("A000000333010101", "A000000333010102"), FileApi.ReadFileLine(lines.getPath()));
		// A missing file gives null, not an empty list.
		assertEquals(null, FileApi.ReadFileLine(new File(appDir, "none.txt").getPath()));
	}

	/**
	 * Idling the main looper delivers the headset broadcast to the reader's receivers before this
	 * returns.
	 */
	static void plug(int state) {
		android.content.Intent plug = new android.content.Intent(android.content.Intent.ACTION_HEADSET_PLUG);
		plug.putExtra("state", state);
		plug.putExtra("microphone", 1);
		org.robolectric.RuntimeEnvironment.getApplication().sendBroadcast(plug);
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	static byte[] apdu(String header, String data) {
		ApduSend send = new ApduSend();
		send.Command = CommonConvert.hexStringToByte(header);
		byte[] d = CommonConvert.hexStringToByte(data);
		// Lc is taken from the data length, and the data goes into DataIn before toBytes encodes
		// the command.
		send.Lc = (short) d.length;
		System.arraycopy(d, 0, send.DataIn, 0, d.length);
		return send.toBytes();
	}

	@Test
	public void audioReader() {
		ExtReaderApi reader = new ExtReaderApi();
		reader.Open_Api(screen, new ListenerHandle(null));
		// With nothing plugged in, detect returns 1; after the plug broadcast, it returns 0.
		assertEquals(1, CicApi.Icc_Detect(0));
		plug(1);
		assertEquals(0, CicApi.Icc_Detect(0));
		assertEquals(0, CicApi.Icc_Reset(0, 0, new byte[64]));

		byte[] resp = new byte[516];
		// A successful select returns a response starting with tag 6F, whose length byte plus 2
		// equals LenOut, and status 90 00.
		assertEquals(0, CicApi.Icc_Command(0, apdu("00A40400", "A000000333010101"), resp));
		ApduResp r = new ApduResp();
		r.toBean(resp);
		assertEquals("6F", String.format("%02X", r.DataOut[0]));
		assertEquals(r.DataOut[1] + 2, r.LenOut);
		assertEquals((byte) 0x90, r.SWA);
		assertEquals(0, r.SWB);
		// Selecting a different AID returns 1.
		assertEquals(1, CicApi.Icc_Command(0, apdu("00A40400", "A000000003101001"), resp));
		assertEquals(0, CpiccApi.Picc_Command(apdu("00B2010C", ""), resp));
		r.toBean(resp);
		// The read-record answer starts with tag 70, its length LenOut - 2, and then tag 57.
		assertTrue(CommonConvert.bytes2HexString(r.DataOut).startsWith("70" + String.format("%02X", r.LenOut - 2) + "57"));

		plug(0);
		// After the unplug broadcast, detect reports no card again.
		assertEquals(1, CicApi.Icc_Detect(0));
		reader.Close_Api();
	}
}
