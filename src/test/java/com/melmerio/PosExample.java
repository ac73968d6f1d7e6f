/*
 * The README example of the POS terminal library (com.melmerio.trans.api), as a caller writes it:
 * init with its Activity, a screen line, a key, a TCP exchange with a host. The host is a loopback
 * server on 127.0.0.1 started here; the native library is the stand-in of stubs/native.
 * Run with: mvn -B -q test -Dtest=PosExample
 */
package com.melmerio;

import android.app.Activity;

import com.melmerio.base.interfaces.EventCallback;
import com.melmerio.trans.api.CommApi;
import com.melmerio.trans.api.KeyApi;
import com.melmerio.trans.api.LcdApi;
import com.melmerio.trans.api.SystemApi;
import com.melmerio.trans.api.body.BodyTextProperty;
import com.melmerio.trans.api.constants.StructConstants;
import com.melmerio.trans.api.struct.CommParaStruc;
import com.melmerio.trans.api.struct.DateUser;
import com.melmerio.trans.api.struct.TimeUser;
import com.melmerio.utils.CommonConvert;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PosExample {
	/** The caller's screen: prints what the library puts on it. */
	public static class Screen extends Activity implements EventCallback {
		/**
		 * Each element of the display list is cast to BodyTextProperty, and its text is printed in
		 * bracketed order.
		 */
		public void pageRepaint(Vector list) {
			StringBuilder sb = new StringBuilder("screen:");
			for (Object o : list)
				sb.append(" [").append(((BodyTextProperty) o).getStr()).append(']');
			System.out.println(sb);
		}

		public String getLastTextBoxValue() {
			// Any text-box input the library asks for reads an empty string.
			return "";
		}

		public void sendMessage(String msg) {
			System.out.println("prompt: " + msg);
		}
	}

	@Test
	public void run() throws Exception {
		// Port 0 lets the system pick a free port, read back later with getLocalPort; a backlog of
		// 1 is enough for the single connection.
		final ServerSocket host = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		new Thread() {
			public void run() {
				try {
					Socket s = host.accept();
					DataInputStream in = new DataInputStream(s.getInputStream());
					// The host reads a two-byte big-endian length and then that many bytes, and
					// answers in the same frame: "0200 消费 100.00" comes back as "0210 00 0200 消费
					// 100.00".
					byte[] req = new byte[in.readUnsignedShort()];
					in.readFully(req);
					byte[] ans = ("0210 00 " + new String(req, "GBK")).getBytes("GBK");
					DataOutputStream out = new DataOutputStream(s.getOutputStream());
					out.writeShort(ans.length);
					out.write(ans);
					s.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();

		Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
		// The screen activity goes to the library, which draws through its pageRepaint and prompts
		// through sendMessage; "target/pos" is the application folder.
		SystemApi.SystemInit_Api(1, "target/pos".getBytes(), screen);
		DateUser date = new DateUser();
		TimeUser time = new TimeUser();
		SystemApi.GetTime_Api(date, time);
		System.out.println("time: " + date.getYear() + "-" + date.getMon() + "-" + date.getDay() + " " + time.getHour() + ":" + time.getMin());

		LcdApi.ScrCls_Api();
		LcdApi.ScrDisp_Api(0, 0, "消费 请按确认键", 0);
		// WaitKey_Api blocks the test thread, so the Enter key (13) must come from another thread
		// after a 300 ms delay.
		new Thread() {
			public void run() {
				SystemApi.Delay_Api(300);
				KeyApi.SetKey_Api(13);
			}
		}.start();
		System.out.println("key: " + KeyApi.WaitKey_Api(5));

		CommParaStruc para = StructConstants.G_CommPara;
		para.setCurCommMode(CommApi.GPRS);
		System.arraycopy("127.0.0.1".getBytes(), 0, para.gprsSet.GprsIp1, 0, 9);
		byte[] port = String.valueOf(host.getLocalPort()).getBytes();
		System.arraycopy(port, 0, para.gprsSet.GprsPort1, 0, port.length);
		CommApi.CommModuleInit_Api(para);
		CommApi.CommParamSet_Api(para);
		// CommCheck_Api brings the link up and returns 0 when the host accepts.
		System.out.println("connect: " + CommApi.CommCheck_Api(5));
		byte[] req = "0200 消费 100.00".getBytes("GBK");
		System.out.println("send: " + CommApi.CommTxd_Api(req, req.length, 0));
		byte[] ans = new byte[512];
		byte[] len = new byte[4];
		// len receives the answer length as four bytes, decoded with bytesToInt; the last argument
		// is the wait in milliseconds.
		int ret = CommApi.CommRxd_Api(ans, len, 0, 1, 5000);
		System.out.println("receive: " + ret + " " + new String(ans, 0, CommonConvert.bytesToInt(len), "GBK"));
		CommApi.CommClose_Api();
		LcdApi.ScrDisp_Api(1, 0, "交易成功", 0);
		host.close();
	}
}
