/*
 * Provides one communication layer for a terminal. Connect, send, receive and close calls go
 * either to native modem routines or to Java sockets over mobile data, Wi-Fi, Ethernet or
 * Bluetooth, chosen by the current mode in StructConstants.G_CommPara. InitComm_Api must run
 * first: it stores the Activity and fetches the Wi-Fi and connectivity services that later checks
 * use. CommCheck_Api brings the link up by checking the bearer, starting a dial or enable request
 * if it is down, and then opening a TCP or RFCOMM socket held in static fields. CommTxd_Api and
 * CommRxd_Api exchange data on that socket, optionally framed by a two-byte big-endian length, and
 * CommClose_Api releases the streams, the socket and, when configured, mobile data or the
 * Bluetooth adapter. All connection state is static, so the class serves one link at a time.
 */
package com.melmerio.trans.api;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;

import com.melmerio.trans.api.constants.StructConstants;
import com.melmerio.trans.api.struct.CommParaStruc;
import com.melmerio.utils.ByteUtils;
import com.melmerio.utils.CommonConvert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.Socket;
import java.util.Set;
import java.util.UUID;

/**
 * 
 * <br><b>功能名称</b> 通信API <br>
 */
public class CommApi {
	/*******************************************
	 * 功能： 通信初始化（底层接口）
	 *******************************************/
	private static native int CommModuleInit_Api(byte[] CommParaBuf);

	/*******************************************
	 * 功能： 设置通信参数
	 *******************************************/
    public static void CommParamSet_Api(CommParaStruc G_CommPara) {
		// Serializes the parameter structure with toBytes and hands the bytes to the native
		// overload below.
		CommParamSet_Api(G_CommPara.toBytes());
	}

	private static native void CommParamSet_Api(byte[] CommParaBuf);

	/*******************************************
	 * 功能： 检查拨号通信连接状态
	 *******************************************/
 
	public static native int CommCheckSub_Api(int CheckTimeOutS);

	/*******************************************
	 * 功能：关闭通信连接 *
	 *******************************************/
	public static native void CommCloseSub_Api();

	/*******************************************
	 * 功能：发送数据 SendBuffer 待发送的数据 SendLen 待发送的数据长度
	 *******************************************/
	public static native int CommTxdSub_Api(byte SendBuffer[], int SendLen,
			int Mode);

	/*******************************************
	 * 功能：接收数据 RevBuff 接收数据缓冲区 revlen 接收数据长度
	 * RxdTimeOutMs 超时时间（单位毫秒）
	 *******************************************/
	public static native int CommRxdSub_Api(byte RevBuff[], byte[] revlen,
			int Mode, int RxdIsEsc, int RxdTimeOutMs);

	public static native void PreDial_Api();

	/*******************************************
	 * 功能：模块配置命令接口
	 *******************************************/
	public static native void SendModemCfgEx();

	/*******************************************
	 * 功能：启动通信
	 *******************************************/

	public static native int CommStart_Api();
	
	/**
	 * Communication mode codes. Each dispatch below compares them with
	 * StructConstants.G_CommPara.getCurCommMode(), and a mode a method does not handle yields an
	 * error code such as 8 or 255.
	 */
	public static final int MODEM = 0;
	public static final int CDMA = 1;
	public static final int GPRS = 2;
	public static final int LAN = 3;
	public static final int PPP = 4;
	public static final int COM = 5;
	public static final int FSK = 6;
	public static final int WIFI = 7;
	public static final int BLUETOOTH = 8;
	public static int G_WLSIsCheckFlag;
	/**
	 * The methods shown read their settings from StructConstants.G_CommPara rather than from this
	 * field.
	 */
	public static CommParaStruc G_CommParam = new CommParaStruc();
	
	 /**
	  * Must be called before any network call. It stores the Activity used for content resolver
	  * queries and Bluetooth enable requests, then fetches the system services that
	  * Wls_CheckNetLink, Wls_Dial and ApnEnabled dereference.
	  */
	 public static void InitComm_Api (Activity context) {
		 AppContext.Context = context;
		 initWlsComm();
	 }

		/**
		 * TCP socket and its streams, shared by connect, send, receive and close. The streams are
		 * assigned only in Wls_TcpSend, so Wls_TcpRecv needs a send on the current socket first;
		 * otherwise its read fails and it returns 255.
		 */
		static private Socket socket = null;
		static private OutputStream out = null;
		static private InputStream in = null;
		
		/**
		 * The standard Serial Port Profile UUID, used in Wls_BlueConnect to open the RFCOMM socket
		 * to the paired device.
		 */
		private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
		/**
		 * Bluetooth counterparts of the TCP fields. bluein and blueout are likewise set only by
		 * Wls_BluetoothSend, and mBluetoothAdapter must be set by Wls_CheckNetLink or Wls_Dial
		 * before Wls_BlueConnect will try to connect.
		 */
		private static BluetoothSocket bluesocket = null;
		static private OutputStream blueout = null;
		static private InputStream bluein = null;
		private static BluetoothAdapter mBluetoothAdapter = null;
		
		public static short g_datLen =0;
		/**
		 * Content URIs of the telephony carrier table and of its preferred-APN row, used by
		 * getGprsAPNId and Wls_Dial.
		 */
		public static Uri ApnUri = Uri.parse("content://telephony/carriers");
		public static Uri MainApnUri = Uri.parse("content://telephony/carriers/preferapn");
		private static WifiManager wifimanager = null;
		private static ConnectivityManager cmanager = null;
	
		/**
		 * Fetches the Wi-Fi and connectivity services from the context stored by InitComm_Api.
		 */
		public static void initWlsComm() {
			wifimanager = (WifiManager) AppContext.Context.getSystemService(Context.WIFI_SERVICE);
			cmanager = (ConnectivityManager) AppContext.Context.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		
		/**
		 * 
		 * <p>
		 * 通信初始化  </p>
		 * <br><b>接口定义</b>  
		 * <p>
		 * static int CommModuleInit_Api(CommParaStruc G_CommPara);
		 * <br><b>功能名称</b> 通信初始化 <br> 
		 * <br>应对输入参数：CommParaStruc G_CommPara
		 * <br>应对输出参数：无
		 */
		public static int CommModuleInit_Api(CommParaStruc G_CommPara) {
			// Packs the structure with toBytes and returns the native initialization result
			// unchanged.
			return CommModuleInit_Api(G_CommPara.toBytes());
		}
		
		/**
		 * 
		 * <br><b>功能名称</b> 通信状态 <br> 
		 * 
		 * @return 返回定义：<br> 0 成功<br>
		 * 6	网络未连接（已发起拨号）<br>
		 * 8	连接失败或通信方式不支持<br>
		 */
		public static int CommCheck(int CheckTimeOutS) {
			// Returns 0 when the socket for the current mode is open and 8 when the connect fails
			// or the mode has no socket path. It returns 6 when the bearer was down and a dial or
			// enable request was started instead.
			int ret=0;
			if(CommApi.Wls_CheckNetLink()==0)
			{
				// GPRS, CDMA and Wi-Fi/LAN each take the server address and port from their own
				// settings block, while Bluetooth connects to a paired device.
				if(StructConstants.G_CommPara.getCurCommMode()==CommApi.GPRS)
			    	ret = CommApi.Wls_TcpConnect(StructConstants.G_CommPara.gprsSet.getGprsIp1(),StructConstants.G_CommPara.gprsSet.getGprsPort1());
				else if(StructConstants.G_CommPara.getCurCommMode()==CommApi.CDMA)
			    	ret = CommApi.Wls_TcpConnect(StructConstants.G_CommPara.cdmaSet.getCdmaIp1(),StructConstants.G_CommPara.cdmaSet.getCdmaPort1());
				else if(StructConstants.G_CommPara.getCurCommMode()==CommApi.WIFI || StructConstants.G_CommPara.getCurCommMode()==CommApi.LAN)
			    	ret = CommApi.Wls_TcpConnect(StructConstants.G_CommPara.netSet.getNetServerIp(),StructConstants.G_CommPara.netSet.getNetServerPort());
				else if(StructConstants.G_CommPara.getCurCommMode()==CommApi.BLUETOOTH)
			    	ret = CommApi.Wls_BlueConnect();
				else
			    	return 8;
				
				if(ret==0)
					return 0;
				else
					return 8;
			}
			else
			{
				// The dial result is ignored; 6 only tells the caller to poll again, as
				// CommCheck_Api does until the link comes up or its timer expires.
				if(StructConstants.G_CommPara.getCurCommMode()==CommApi.GPRS)
					CommApi.Wls_Dial(StructConstants.G_CommPara.gprsSet.getGprsApn1());
				else if(StructConstants.G_CommPara.getCurCommMode()==CommApi.CDMA)
					CommApi.Wls_Dial(StructConstants.G_CommPara.gprsSet.getGprsApn1());
			    else
			    	CommApi.Wls_Dial(null);
			    return 6;
			}
		}
		public static void CommClose_Api() {
			// A modem with HDLC link type 0 keeps its connection in native code, while every other
			// mode releases Java streams and sockets.
			if(StructConstants.G_CommPara.getCurCommMode()==CommApi.MODEM && StructConstants.G_CommPara.getHdlcSet().getLinkType()==0)
				CommCloseSub_Api();
			else
			{
				if(StructConstants.G_CommPara.getCurCommMode()==CommApi.GPRS || StructConstants.G_CommPara.getCurCommMode()==CommApi.CDMA
					||StructConstants.G_CommPara.getCurCommMode()==CommApi.WIFI || StructConstants.G_CommPara.getCurCommMode()==CommApi.LAN)
				{
					// Input, then output, then socket are closed and nulled, so the next
					// Wls_TcpConnect sees a null socket and opens a new one. If one close throws,
					// the later fields keep their values.
					try
					{
						if(in!=null)
						{
							in.close();
							in = null;
						}
						if(out!=null)
						{
							out.close();
							out = null;
						}
						if(CommApi.socket!=null)
						{
							socket.close();
							socket = null;
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					// With connectMode 1 mobile data is also switched off, drawing a closing
					// message on screen and waiting up to 30 seconds for the link to drop.
					if((StructConstants.G_CommPara.getCurCommMode()==CommApi.GPRS || StructConstants.G_CommPara.getCurCommMode()==CommApi.CDMA)
							&& StructConstants.G_CommPara.netCdmaGprsSet.connectMode==1)
					{
						ApnEnabled(false, 30);
					}
				}
				else if(StructConstants.G_CommPara.getCurCommMode()==CommApi.BLUETOOTH)
				{
					try
					{
						if(bluein!=null)
						{
							bluein.close();
							bluein = null;
						}
						if(blueout!=null)
						{
							blueout.close();
							blueout = null;
						}
						if(bluesocket!=null)
						{
							bluesocket.close();
							bluesocket = null;
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					// With connectMode 1 the adapter itself is disabled, so the next CommCheck_Api
					// finds the link down and requests that it be enabled again.
					if(StructConstants.G_CommPara.getCurCommMode()==CommApi.BLUETOOTH
							&& StructConstants.G_CommPara.netCdmaGprsSet.connectMode==1)
					{
						mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
						mBluetoothAdapter.disable();
						
					}
				}
			}
		}
		/**
		 * <br>发送数据<br>
		 * @param Mode 0带长度发送,1不带长度
		 * @return 0成功; 254 长度非法; 252 模式错误; 255 其它错误
		 */
		public static int CommTxd_Api(byte[] SendBuffer, int SendLen, int Mode) {
			int ret=0;
			byte[] SendBufTemp = new byte[2048];
			int SendLenTemp = SendLen;
			// Length checks run before the mode check, so a call with both a bad length and a bad
			// mode returns 254.
			if(SendLen > 2048)
				return 254;
			else if(SendLen <= 0)
				return 254;
			else if(SendBuffer.length < SendLen)
				return 254;
			else if(Mode !=0 && Mode!=1)
				return 252;	
	
			ByteUtils.memcpy(SendBufTemp, SendBuffer, SendLen);
			
			// In the socket paths, Mode 0 adds a two-byte length prefix; the modem path passes
			// Mode on to native code.
			if(StructConstants.G_CommPara.getCurCommMode()==CommApi.MODEM && StructConstants.G_CommPara.getHdlcSet().getLinkType()==0)
				ret=CommTxdSub_Api(SendBuffer,SendLen,Mode);
			else if(StructConstants.G_CommPara.getCurCommMode()==CommApi.GPRS || StructConstants.G_CommPara.getCurCommMode()==CommApi.CDMA
				 || StructConstants.G_CommPara.getCurCommMode()==CommApi.WIFI || StructConstants.G_CommPara.getCurCommMode()==CommApi.LAN)
				ret = Wls_TcpSend(SendBuffer,SendLenTemp,Mode);
			else if(StructConstants.G_CommPara.getCurCommMode()==CommApi.BLUETOOTH)
				ret = Wls_BluetoothSend(SendBuffer,SendLenTemp,Mode);
			else if(StructConstants.G_CommPara.getCurCommMode()==CommApi.FSK)
			{
				// FSK reports success without sending anything here.
				ret=0;
			}
			else
				return 255;
			// Any nonzero result from the chosen path is collapsed into 255.
			if(ret==0)
				return 0;
			else
				return 255;
		}

		/**
		 * Returns 0 with RevLen set on success and 27 when ESC is pressed with RxdIsEsc nonzero.
		 * It returns 255 on timeout, a short first chunk or overflow, 252 for a bad Mode and 8 for
		 * an unsupported communication mode. RevLen holds the length in the form written by
		 * CommonConvert.intToBytes.
		 */
		public static int CommRxd_Api(byte RevBuff[], byte[] RevLen, int Mode, int RxdIsEsc, int RxdTimeOutMs) {
			// Holds one chunk from the socket; 2050 bytes allow a full 2048-byte body plus its
			// two-byte length.
			byte[] RBuf = new byte[2048+2];
			int RLen=0;
			int PackLen=0;
			int msgLen=0;
			int ret=0;
			int count=0;
			int TimeId=0;
			int timeOut=0;
			int NeedCheckTime=0;
			
			if(Mode !=0 && Mode!=1)
				return 252;
			
			TimeId = SystemApi.TimerSet_Api();
			// Clearing the sign bit turns a negative timeout into a large positive one, for
			// example -1 becomes 0x7fffffff, instead of an instant expiry.
			timeOut = RxdTimeOutMs & 0x7fffffff;
			// 超时不超过1秒时只尝试接收一次
			if(timeOut <= 1000)
				NeedCheckTime = 0;
			else
				NeedCheckTime = 1;
			// Each pass first honours ESC and the timer, then tries one read of up to a second, so
			// a 5000 ms timeout allows about five reads.
			while(true)
			{
				if(RxdIsEsc !=0)
				{
					if(KeyApi.GetKey_Api() == 27)
						return 27;
				}
				if(NeedCheckTime == 1)
				{
					if(1 == SystemApi.TimerCheck_Api(TimeId, timeOut))
						return 255;
				}
				else
				{
					// With a short timeout the second pass returns 255, so exactly one read is
					// attempted.
					if(count != 0)
						return 255;
				}
					
				count++;
				
				if(StructConstants.G_CommPara.getCurCommMode()==CommApi.GPRS || StructConstants.G_CommPara.getCurCommMode()==CommApi.CDMA
					 || StructConstants.G_CommPara.getCurCommMode()==CommApi.WIFI || StructConstants.G_CommPara.getCurCommMode()==CommApi.LAN)
				{
					if(Mode == 1)
					{
						// Wls_TcpRecv waits up to 1000 ms for data, so this loop checks the timer
						// and the ESC key about once a second.
						ret = Wls_TcpRecv(RevBuff,RevLen,1000);
						RLen = CommonConvert.bytesToInt(RevLen);
						if(ret==0 && RLen != 0)
							return 0;
					}
					else
					{
						// In mode 0 a frame may arrive over several reads; PackLen stays 0 until
						// the first chunk has been parsed.
						ret = Wls_TcpRecv(RBuf,RevLen,1000);
						RLen = CommonConvert.bytesToInt(RevLen);
						if(ret==0 && RLen != 0)
						{
							// 首包前2字节为报文长度
							if(PackLen == 0)
							{
								if(RLen < 2)
									return 255;
								else
									RLen = RLen-2;
								if(RLen > RevBuff.length)
									return 255;
								// The two prefix bytes are read as a big-endian number through hex
								// text: bytes 0x01 0x2C give "012C", that is 300.
								PackLen = Integer.parseInt(CommonConvert.bytes2HexString(ByteUtils.subBytes(RBuf,0,2)),16);
								ByteUtils.memcpy(RevBuff,ByteUtils.subBytes(RBuf,2),RLen);
								// Shifting the body to the start of RBuf lets the shared copy
								// below treat the first chunk and later chunks the same way.
								ByteUtils.memcpy(RBuf,0,RBuf,2,RLen);
							}
							if(RLen < 0 || msgLen + RLen > RevBuff.length)
								return 255;
							ByteUtils.memcpy(RevBuff,msgLen,RBuf,0, RLen);
							msgLen += RLen;
							// Example: with PackLen 300, a first read of 150 bytes leaves msgLen
							// at 148, and a second read of 152 bytes makes msgLen 300, so the
							// frame is returned with RevLen 300. Bytes read past PackLen are kept
							// and counted in the returned length.
							if(msgLen >= PackLen)
							{
								ByteUtils.memcpy(RevLen,CommonConvert.intToBytes(msgLen));
								return 0;
							}
						}
					}
				}
				else if(StructConstants.G_CommPara.getCurCommMode()==CommApi.BLUETOOTH)
				{
					if(Mode == 1)
					{
						ret = Wls_BluetoothRecv(RevBuff,RevLen,1000);
						RLen = CommonConvert.bytesToInt(RevLen);
						if(ret==0 && RLen != 0)
							return 0;
					}
					else
					{
						// Same framing as the TCP branch, reading through Wls_BluetoothRecv.
						ret = Wls_BluetoothRecv(RBuf,RevLen,1000);
						RLen = CommonConvert.bytesToInt(RevLen);
						if(ret==0 && RLen != 0)
						{
							// 首包前2字节为报文长度
							if(PackLen == 0)
							{
								if(RLen < 2)
									return 255;
								else
									RLen = RLen-2;
								if(RLen > RevBuff.length)
									return 255;
								PackLen = Integer.parseInt(CommonConvert.bytes2HexString(ByteUtils.subBytes(RBuf,0,2)),16);
								ByteUtils.memcpy(RevBuff,ByteUtils.subBytes(RBuf,2),RLen);
								ByteUtils.memcpy(RBuf,0,RBuf,2,RLen);
							}
							if(RLen < 0 || msgLen + RLen > RevBuff.length)
								return 255;
							ByteUtils.memcpy(RevBuff,msgLen,RBuf,0, RLen);
							msgLen += RLen;
							if(msgLen >= PackLen)
							{
								ByteUtils.memcpy(RevLen,CommonConvert.intToBytes(msgLen));
								return 0;
							}
						}
					}
				}
				else if(StructConstants.G_CommPara.getCurCommMode()==CommApi.MODEM)
				{
					// The native modem receive gets the whole timeout and handles ESC itself; a
					// nonzero result repeats the pass until the Java timer or the single-pass rule
					// ends it.
					if(CommRxdSub_Api(RevBuff,RevLen,Mode,RxdIsEsc,timeOut) == 0)
						return 0;
				}
				else if(StructConstants.G_CommPara.getCurCommMode()==CommApi.FSK)
				{
					// FSK returns 0 without reading data or changing RevLen.
					return 0;
				}
				else
				{
					return 8;
				}
			}
		}
	/**
	 * Sends on the current socket without connecting; a null socket throws inside the try and
	 * yields 255. Mode 0 prefixes the length big-endian, so 300 bytes go out as 0x01, 0x2C and
	 * then the data. Any other mode value sends the data as given.
	 */
	public static int Wls_TcpSend(byte sendbuf[], int Send_Len, int iSockfd_mode)
	{
		byte[] SendByte;
		int ret=255;
		try
		{
			if(iSockfd_mode ==0)
			{
				SendByte = new byte[Send_Len + 2];

				ByteUtils.memcpy(SendByte, 2, sendbuf, 0, Send_Len);
				SendByte[0] = (byte) (Send_Len / 256);
				SendByte[1] = (byte) (Send_Len % 256);
			}
			else
			{
				SendByte = new byte[Send_Len];
				ByteUtils.memcpy(SendByte, 0, sendbuf, 0, Send_Len);
			}
			in = socket.getInputStream();
			out = socket.getOutputStream();
			out.write(SendByte);
			out.flush();
			ret=0;
		}
		catch(Exception e)
		{
			// After a failure, closing the stream and socket is attempted while the fields keep
			// their references. A socket that did close is then seen as closed by Wls_TcpConnect
			// and replaced.
			try
			{
				out.close();
				socket.close();
			}
			catch(Exception e1)
			{
			}
		}
		return ret;
	}
	/**
	 * Writes the byte count into the first four bytes of RevLen and returns 0 when data arrive
	 * within TimeOut ms. A timeout, end of stream or missing stream returns 255 and leaves RevBuff
	 * and RevLen untouched.
	 */
	public static int Wls_TcpRecv(byte[] RevBuff, byte[] RevLen, int TimeOut) {
		int rLen = 0;
		byte[] recvBuff = new byte[2048+2];
		int ret=255;
		rLen = CommonConvert.bytesToInt(RevLen);
		try
		{
			socket.setSoTimeout(TimeOut);
			// The read waits up to TimeOut ms for data and takes at most what both buffers hold.
			rLen = in.read(recvBuff, 0, Math.min(recvBuff.length, RevBuff.length));
			if(rLen>0)
			{
				ByteUtils.memcpy(RevBuff, 0, recvBuff, 0, rLen);
				ByteUtils.memcpy(RevLen, 0, CommonConvert.intToBytes(rLen), 0, 4);
				ret=0;
			}
		}
		catch(Exception e)
		{
		}
		return ret;
	}
	/**
	 * Returns 0 if the socket is already open or a new one connects, and 1 if the address, a
	 * non-numeric port text or the connect fails. The Socket constructor connects at once and
	 * blocks until that succeeds or throws.
	 */
	public static int Wls_TcpConnect(byte[] ipbuf, byte[] portbuf) {
		String ip="";
		String port="";
		int res = 0;
		try
		{
			ip=CommonConvert.BytesToString(ipbuf);
			port=CommonConvert.BytesToString(portbuf);
			if(CommApi.socket == null || CommApi.socket.isClosed())
			{
				CommApi.socket=new Socket(ip.trim(),Integer.parseInt(port.trim()));
			}
		}
		catch (Exception e)
		{
			res= 1;
		}
		return res;
	}
	/**
	 * Returns 0 while the TCP socket exists and is not closed, else 1.
	 */
	public static int Wls_CheckTcpLink()
	{
		int res=1;
		if(socket!=null && !socket.isClosed())
			res=0;
		return res;
	}
	
	/**
	 * Returns 0 when the bearer for the current mode is up, else 1. Mobile and Wi-Fi need a
	 * connected network, Ethernet only needs to be available, and Bluetooth only needs the adapter
	 * enabled. The Bluetooth branch also stores the adapter that Wls_BlueConnect requires.
	 */
	public static int Wls_CheckNetLink()
	{
		int res = 1;
		if(StructConstants.G_CommPara.getCurCommMode()==CommApi.GPRS || StructConstants.G_CommPara.getCurCommMode()==CommApi.CDMA)
		{
			try
			{
				NetworkInfo info = cmanager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if ((info == null) || !(info.isConnected()))
				{
					res = 1;
				}
				else
				{
					res = 0;
				}
			}
			catch(Exception e)
			{
			}	
		}
		else if(StructConstants.G_CommPara.getCurCommMode()==CommApi.WIFI)
		{
			try
			{
				NetworkInfo mWifi = cmanager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if(mWifi != null)
				{
					if(mWifi.isConnected())
					{
						res = 0;
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		else if(StructConstants.G_CommPara.getCurCommMode()==CommApi.LAN)
		{
			NetworkInfo info = cmanager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
			if(info!=null)
			{
				if(info.isAvailable())
					res = 0;
			}
		}
		else if(StructConstants.G_CommPara.getCurCommMode()==CommApi.BLUETOOTH)
		{
	        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	        if(mBluetoothAdapter.isEnabled())
	        {
	        	res = 0;
	        }
        }
		return res;
	}
	/**
	 * Starts bringing up the bearer for the current mode and returns 0 if the request was made, 1
	 * otherwise; no socket is opened here.
	 */
	public static int Wls_Dial(byte[] ApnName)
	{
		int res = 0;
		String id = null;
		if(StructConstants.G_CommPara.getCurCommMode()==CommApi.GPRS || StructConstants.G_CommPara.getCurCommMode()==CommApi.CDMA)
		{
			try
			{
				// An existing socket is closed first, so the next Wls_TcpConnect, which only
				// replaces null or closed sockets, opens a new one on the new link.
				if(socket!=null)
				{
					try
					{
						socket.close();
					}
					catch(IOException e)
					{
						socket=null;
					}
				}
				NetworkInfo info = cmanager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if(info==null)
					res = 1;
				else
				{
					if(!info.isAvailable())
						res = 1;
					else
					{
						// 将指定APN设为首选APN并打开移动数据
						ContentResolver resolver = AppContext.Context.getContentResolver();
						// The APN is matched by its apn column; no match gives a null id, which
						// skips the update and makes the dial return 1.
						id =getGprsAPNId( CommonConvert.BytesToString(ApnName).trim() );
						
						ContentValues mainvalues = new ContentValues();
						mainvalues.put("apn_id",id);
						int Ret = (id == null) ? 0 : resolver.update(MainApnUri,mainvalues, null,null);
						if(Ret==0)
						{
							res = 1;
						}
						else
						{
							// Mobile data is then switched on, waiting up to 30 seconds for a
							// connection; a timeout or a reflection failure gives 1.
							if(0!=ApnEnabled(true,30))
							{
								res = 1;
							}
						}
					}
				}
			}
			catch(Exception e)
			{
				res=1;
			}
		}
		else if(StructConstants.G_CommPara.getCurCommMode()==CommApi.WIFI)
		{
			if(socket!=null)
			{
				try
				{
					socket.close();
				}
				catch(IOException e)
				{
					socket=null;
				}
			}
			// Wi-Fi is only switched on and no network is chosen here; CommCheck_Api then polls
			// until it reports connected.
			wifimanager.setWifiEnabled(true);
		}
		else if(StructConstants.G_CommPara.getCurCommMode()==CommApi.BLUETOOTH)
		{
			try{
			    if(bluesocket!=null)
			    {
			    	try
			    	{
			    		bluesocket.close();
			    	}
			    	catch(IOException e)
			    	{
			    		bluesocket = null;
			    	}
			    }
				mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		        if(!mBluetoothAdapter.isEnabled())
		        {
		        	// Both a user enable request and a direct enable call are issued, and the
		        	// activity result is not awaited.
		        	Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		        	AppContext.Context.startActivityForResult(enableIntent, 1);
		        	mBluetoothAdapter.enable();
		        }
			}catch(Exception e)
			{
				res = 1;
				}
		}
		else
		{
			// Modes without a dial step, such as LAN, report 1.
			res=1;
		}
		return res;
	}
	/**
	 * Switches mobile data on or off through ConnectivityManager's setMobileDataEnabled, found by
	 * reflection, then polls the mobile network until its state matches flag. Returns 0 when it
	 * does, 8 after CheckTimeOutS seconds (30 gives 30000 ms), and 1 when a method is missing or
	 * any call throws.
	 */
	public static int ApnEnabled(boolean flag,int CheckTimeOutS) {
		int ret = 1;
       
        Object[] arg = null;
        Class ownerClass = cmanager.getClass();
        Class[] argsClass = null;
        // arg is always null here, so argsClass stays null and the first lookup is for the
        // no-argument getter.
        if (arg != null)
        {
           argsClass = new Class[1];
           argsClass[0] = arg.getClass();
        }
        try
        {
           if (flag==false) {
        	   LcdApi.ScrCls_Api();
        	   LcdApi.DrawProgressBar_Api(0, 0, 8, 0);
        	   LcdApi.ScrDisp_Api(1, 0, "关闭连接...", 8);
           }
           
           // 通过反射开关移动数据，并等待网络状态变化
           Method method = ownerClass.getMethod("getMobileDataEnabled",argsClass);
           // A missing getter makes getMethod throw, which ends in the catch and returns 1.
           if (method != null)
           {
        	   argsClass = new Class[1];
        	   argsClass[0] = boolean.class;
        	   method = ownerClass.getMethod("setMobileDataEnabled",argsClass);
        	   method.invoke(cmanager,flag);
        	   
        	   int TimeId = SystemApi.TimerSet_Api();
        	   while(true)
			   {
        		   // A null NetworkInfo throws here and also ends with 1.
        		   NetworkInfo info = cmanager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        		   if(flag==true)
        		   {
        			   if(info.isAvailable() && info.isConnected())
        				   return 0;
				   }
        		   else
        		   {
        			   if(info.isAvailable() && info.isConnected()){}
        			   else
        				   return 0;
        		   }
				   // The timeout is given in seconds and converted to milliseconds for the timer.
				   if(1 == SystemApi.TimerCheck_Api(TimeId, CheckTimeOutS*1000))
					   return 8;
			   }
           }
        }
        catch(Exception e)
        {
        }

        return ret;
	}
	/**
	 * Looks up the carrier row whose apn equals ApnName and returns the _id text of the first
	 * match. It returns null when there is no match, when the cursor is null or when the query
	 * throws.
	 */
	public static String getGprsAPNId(String ApnName)
	{
		String[] projection = new String[]{"_id,name,apn,type,current,user,password"};
		Cursor cr=null;
		String s=null;
		try
		{
			cr =AppContext.Context.getContentResolver().query(ApnUri, projection, "apn = ? ",
					new String[]{ApnName}, null);
			if(cr!=null && cr.moveToNext())
			{
				s=cr.getString(cr.getColumnIndex("_id"));
				cr.close();
			}
			else
			{
				if(cr!=null)
					cr.close();
			}
		}
		catch(Exception e)
		{
		}
		return s;
	}
	/**
	 * Polls until the link for the current mode is ready. Returns 0 when connected, 27 on ESC, 8
	 * on timeout or an unsupported mode, and in single-pass use 6 or the native result.
	 * CheckTimeOutS is in seconds; 1 or less means one pass without the ESC or timer checks.
	 */
	public static int CommCheck_Api(int CheckTimeOutS) {
		
		int ret = 0;
		int TimeId = SystemApi.TimerSet_Api();
		int timeOut = CheckTimeOutS & 0x7fffffff;
		int NeedCheckTime = 0;
		
		if(timeOut <= 1)
			NeedCheckTime = 0;
		else
			NeedCheckTime = 1;
		
		while(true)
		{
			if(NeedCheckTime == 1)
			{
				if(KeyApi.GetKey_Api()==27)
					return 27;
				if(1 == SystemApi.TimerCheck_Api(TimeId, timeOut*1000))
					return 8;
			}
			if(StructConstants.G_CommPara.getCurCommMode()==CommApi.MODEM)
			{
				// The native check gets the whole timeout, and a result of 6 is retried until the
				// Java timer expires.
				ret = CommCheckSub_Api(timeOut);
				if(NeedCheckTime == 0)
					return ret;
				else
				{
					if(ret == 6)
						continue;
					else
						return ret;
				}
			}
	   		else if(StructConstants.G_CommPara.getCurCommMode()==CommApi.GPRS || StructConstants.G_CommPara.getCurCommMode()==CommApi.CDMA
	   				 || StructConstants.G_CommPara.getCurCommMode()==CommApi.WIFI || StructConstants.G_CommPara.getCurCommMode()==CommApi.LAN
	   				 || StructConstants.G_CommPara.getCurCommMode()==CommApi.BLUETOOTH)
			{
	   			// After a dial has started, later passes only wait for the link to come up.
	   			if(ret == 6 && Wls_CheckNetLink() != 0)
	   				continue;
	   			// Example with 30 seconds on GPRS: the first pass finds no mobile link, dials and
	   			// gets 6. Later passes skip CommCheck until Wls_CheckNetLink returns 0, then
	   			// connect and return 0 or 8.
	   			ret = CommCheck(timeOut);
	   			if(NeedCheckTime == 0) 
	   				return ret;
				else
				{
					if(ret == 6)
						continue;
					else
						return ret;
				}
	   		}
	   		else
	   			return 8;
		}
	}

/**
 * <br>蓝牙通信连接<br>
 * @return 0 连接成功;其他 未连接
 */
public static int Wls_BlueConnect() {
	// Returns 0 when a connected socket already exists or a new RFCOMM connect succeeds. It
	// returns 1 when the adapter is unset, no device is paired or the connect throws.
	int res = 1;
	try
	{
		if(mBluetoothAdapter != null)
		{
			// An existing connected socket is reused.
			if(bluesocket==null || !bluesocket.isConnected())
			{
				Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();  
	    	       
	    	        String address = "";
	    	
	    	        if (pairedDevices.size() > 0)   
	    	        {     
	    	            // 取最后一个已配对设备
	    	            for (BluetoothDevice dev : pairedDevices)   
	    	            {  
	    	                // The loop keeps overwriting address, so the device chosen is the last
	    	                // one the bonded set yields, in an order set by the platform.
	    	                address = dev.getAddress();
	    	                dev.getName();
	    	            }
	    	            BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
	    	    		bluesocket=device.createRfcommSocketToServiceRecord(MY_UUID);
	    	    		// connect blocks until the link is up or throws into the handler below.
	    	    		bluesocket.connect();
	    	    		res = 0;
	    	            /*连接server端*/  
	    	        }
			}
			else
			{
				res = 0;
			}
		}
	}
	catch(Exception e)
	{
		// The socket is closed and cleared so that the next call attempts a fresh connect.
		try
		{
			if(bluesocket!=null)
				bluesocket.close();
		}
		catch(IOException e1)
		{
		}
		bluesocket=null;
	}
	return res;
	
}
/**
 * <br>蓝牙发送数据<br>
 * @param sendbuf 发送数据
 * @param Send_Len 发送长度
 * @param iSockfd_mode 0带长度发送,1不带长度
 * @return 0成功;其他不成功
 */
public static int Wls_BluetoothSend(byte sendbuf[], int Send_Len, int iSockfd_mode)
{
	byte[] SendByte;
	int ret=255;
	try
	{
		// Same framing as Wls_TcpSend. The streams are refreshed from the socket on each send, and
		// this is what sets bluein for Wls_BluetoothRecv.
		if(iSockfd_mode ==0)
		{
			SendByte = new byte[Send_Len + 2];

			ByteUtils.memcpy(SendByte, 2, sendbuf, 0, Send_Len);
			SendByte[0] = (byte) (Send_Len / 256);
			SendByte[1] = (byte) (Send_Len % 256);
		}
		else
		{
			SendByte = new byte[Send_Len];
			ByteUtils.memcpy(SendByte, 0, sendbuf, 0, Send_Len);
		}
		bluein = bluesocket.getInputStream();
		blueout = bluesocket.getOutputStream();
		blueout.write(SendByte);
		blueout.flush();
		ret=0;
	}
	catch(Exception e)
	{
		// After a failure, closing the stream and socket is attempted while bluesocket keeps its
		// reference; Wls_BlueConnect then finds it not connected and makes a new one.
		try
		{
			blueout.close();
			bluesocket.close();
		}
		catch(Exception e1)
		{
		}
	}
	return ret;
}
/**
 * <br>蓝牙接收数据<br>
 * @param RevBuff 接收包数据
 * @param RevLen 接收包长度
 * @param TimeOut 超时时间
 * @return 0成功;其他不成功
 */
public static int Wls_BluetoothRecv(byte[] RevBuff, byte[] RevLen, int TimeOut) {
	int rLen = 0;
	int ret=255;
	try
	{
		rLen = CommonConvert.bytesToInt(RevLen);
		byte[] recvBuff = new byte[2048+2];
		// Waits up to TimeOut ms for buffered data. Zero available bytes leave ret at 255.
		int TimeId = SystemApi.TimerSet_Api();
		while(bluein.available() == 0 && 1 != SystemApi.TimerCheck_Api(TimeId, TimeOut))
			Thread.sleep(10);
		// Only bytes already buffered are read, capped by both buffers, so one call may return
		// part of a frame, such as 40 of 300 bytes; CommRxd_Api gathers the rest over later
		// passes.
		int RLen1 = Math.min(bluein.available(), Math.min(recvBuff.length, RevBuff.length));
		if(RLen1>0)
		{
			rLen = bluein.read(recvBuff, 0, RLen1);
			
			ByteUtils.memcpy(RevBuff, 0, recvBuff, 0, rLen);
			ByteUtils.memcpy(RevLen, 0, CommonConvert.intToBytes(rLen), 0, 4);
			ret=0;
		}
	}
	catch(Throwable e)
	{
		e.printStackTrace();
	}
	return ret;
}
}
