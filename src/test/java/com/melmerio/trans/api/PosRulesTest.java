package com.melmerio.trans.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melmerio.utils.CommonConvert;

import java.io.File;
import java.net.ServerSocket;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the terminal library's jobs rest on: host frames and timeouts, the input limits of
 * GetScanfEx_Api, the BCD conversions.
 */
@RunWith(RobolectricTestRunner.class)
public class PosRulesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private PosScreen screen;

	@Before
	public void init() throws Exception {
		screen = Robolectric.buildActivity(PosScreen.class).setup().get();
		SystemApi.SystemInit_Api(1, new File(tmp.getRoot(), "app").getPath().getBytes(), screen);
	}

	@After
	public void close() {
		CommApi.CommClose_Api();
	}

	private static String exchange(byte[] req, int mode, int timeoutMs) throws Exception {
		assertEquals(0, CommApi.CommTxd_Api(req, req.length, mode));
		byte[] ans = new byte[2048];
		byte[] len = new byte[4];
		int ret = CommApi.CommRxd_Api(ans, len, mode, 1, timeoutMs);
		return ret != 0 ? String.valueOf(ret) : new String(ans, 0, CommonConvert.bytesToInt(len), "GBK");
	}

	@Test
	public void frameLengths() throws Exception {
		byte[] buf = new byte[2049];
		assertEquals(254, CommApi.CommTxd_Api(buf, 0, 0));
		assertEquals(254, CommApi.CommTxd_Api(buf, 2049, 0));
		assertEquals(254, CommApi.CommTxd_Api(new byte[10], 11, 1));
		assertEquals(252, CommApi.CommTxd_Api(buf, 10, 2));
		assertEquals(252, CommApi.CommRxd_Api(buf, new byte[4], 2, 0, 1000));

		// a 300-byte request: the length goes before it in two bytes, high first
		ServerSocket server = PosApiTest.host(0);
		assertEquals(0, PosApiTest.connect(server.getLocalPort()));
		char[] big = new char[300];
		Arrays.fill(big, '8');
		assertEquals("OK:" + new String(big), exchange(new String(big).getBytes(), 0, 3000));
		CommApi.CommClose_Api();
		server.close();

		// raw mode: the bytes as they are, both ways
		server = PosApiTest.host(200, false);
		assertEquals(0, PosApiTest.connect(server.getLocalPort()));
		assertEquals("OK:0800", exchange("0800".getBytes(), 1, 3000));
		server.close();
	}

	@Test
	public void timeouts() throws Exception {
		// no host listening: the link check fails
		ServerSocket none = new ServerSocket(0);
		int port = none.getLocalPort();
		none.close();
		assertEquals(8, PosApiTest.connect(port));

		// an answer within a one-second timeout arrives
		ServerSocket server = PosApiTest.host(300);
		assertEquals(0, PosApiTest.connect(server.getLocalPort()));
		assertEquals("OK:1", exchange("1".getBytes(), 0, 1000));
		CommApi.CommClose_Api();
		server.close();

		// an answer later than the timeout: 255 once the time is up
		server = PosApiTest.host(2500);
		assertEquals(0, PosApiTest.connect(server.getLocalPort()));
		long start = System.currentTimeMillis();
		assertEquals("255", exchange("2".getBytes(), 0, 1500));
		long took = System.currentTimeMillis() - start;
		assertTrue(took >= 1500 && took < 2500);
		CommApi.CommClose_Api();
		server.close();

		// ESC ends the wait
		server = PosApiTest.host(4000);
		assertEquals(0, PosApiTest.connect(server.getLocalPort()));
		PosScreen.press(screen, null, 27, 300);
		assertEquals("27", exchange("3".getBytes(), 0, 5000));
		server.close();
	}

	@Test
	public void scanfLimits() {
		byte[] out = new byte[8];
		assertEquals(27, InputApi.GetScanfEx_Api(1, 7, 6, out, 5, 1, 1, 0, 1));
		assertEquals(27, InputApi.GetScanfEx_Api(1, 1, 7, out, 5, 1, 1, 0, 1));
		assertEquals(2, screen.prompts.size());

		// too long, then too short: a prompt each, and the box again
		PosScreen.press(screen, "1234567", 13, 200);
		PosScreen.press(screen, "1", 13, 1700);
		PosScreen.press(screen, "123", 13, 3200);
		assertEquals(13, InputApi.GetScanfEx_Api(1, 2, 6, out, 5, 1, 1, 0, 1));
		assertEquals(Arrays.asList("请输入2-6位字符！", "请输入2-6位字符！"), screen.prompts.subList(2, 4));
		assertArrayEquals(new byte[] { 3, '1', '2', '3', 0, 0, 0, 0 }, Arrays.copyOf(out, 8));

		// 0x8000: an empty input is taken
		PosScreen.press(screen, "", 13, 200);
		assertEquals(13, InputApi.GetScanfEx_Api(0x8000, 4, 6, out, 5, 1, 1, 0, 1));
		assertEquals(0, out[0]);

		// no key within the time, or ESC
		assertEquals(-2, InputApi.GetScanfEx_Api(1, 2, 6, out, 1, 1, 1, 0, 1));
		PosScreen.press(screen, "99", 27, 200);
		assertEquals(27, InputApi.GetScanfEx_Api(1, 2, 6, out, 5, 1, 1, 0, 1));
	}

	@Test
	public void bcdRoundTrip() {
		byte[] bcd = new byte[4];
		MathsApi.AscToBcd_Api(bcd, "20260315".getBytes(), 8);
		assertArrayEquals(new byte[] { 0x20, 0x26, 0x03, 0x15 }, bcd);
		assertEquals(20260315L, MathsApi.BcdToLong_Api(bcd, 4));
		MathsApi.AscToBcd_Api(bcd, "123".getBytes(), 3);
		assertEquals(0x30, bcd[1]);
		// kept to 32 bits: 9999999999 mod 2^32
		byte[] ten = new byte[5];
		MathsApi.AscToBcd_Api(ten, "9999999999".getBytes(), 10);
		assertEquals(1410065407L, MathsApi.BcdToLong_Api(ten, 5));
	}
}
