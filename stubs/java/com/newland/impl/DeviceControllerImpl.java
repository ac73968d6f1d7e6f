/*
 * Stand-in for com.newland.impl.DeviceControllerImpl of the Newland ME11 card reader SDK (an outside,
 * proprietary SDK that no package registry serves). Only what device/newland/ME11 uses.
 *
 * It plays the ME11 reader itself. A test or the start plugs a reader in with plugIn(serial, main key)
 * and puts a card in with swipeCard(tracks) or insertICCard(...); the reader then does what the app
 * asks of it:
 * - the PIN working key is decrypted under the main key (3DES) and checked against its check value
 *   (3DES of eight zero bytes), and encrypt() enciphers with it;
 * - a swipe is handed to the waiting read as plain ASCII tracks, an inserted chip card as an IC read;
 * - startEmv() runs the chip card: the card's application is selected from the loaded AID list, the
 *   card computes its ARQC with its application cryptogram key (ISO 9797-1 MAC algorithm 3, padding
 *   method 2, over amount, other amount, country, TVR, currency, date, type, unpredictable number,
 *   AIP, ATC and CVR); at second issuance it checks the issuer's ARPC (3DES of ARQC XOR ARC, tag 91)
 *   and answers TC when the ARPC is right and the response code is "00", AAC otherwise.
 * Each reader, known by its serial, keeps the keys, applications and CA keys loaded into it.
 */
package com.newland.impl;

import android.content.Context;
import android.os.Handler;

import com.newland.controller.DeviceController;
import com.newland.controller.TransferListener;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.DeviceInfo;
import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.emv.AIDConfig;
import com.newland.mtype.module.common.emv.CAPublicKey;
import com.newland.mtype.module.common.emv.EmvModule;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtype.module.external.me11.ME11SwipResult;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.audioport.AudioPortV100ConnParams;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * One static lock guards the plugged reader, the per-serial reader map and the connection flags,
 * so test hooks such as plugIn, swipeCard or unplug on one thread and the app's calls on another
 * see a single state. swipeCard, insertICCard, unplug and destroy call notifyAll to wake
 * swipCardForPlain_me11 from its timed wait. The app must call init with the ME11 driver name,
 * then connect while a reader is plugged in; until then the read, key, device-info, EMV and
 * EMV-module calls throw IllegalStateException. Close events fire outside the lock: unplug reports
 * failure, and destroy reports success only if it was connected.
 */
public class DeviceControllerImpl implements DeviceController {

	private static final String ME11_DRIVER = "com.newland.me.ME11Driver";

	/** PIN 工作密钥装载到的密钥索引 */
	private static final int PIN_KEY_INDEX = 2;

	/** 卡片的应用交互特征: 支持SDA、DDA、持卡人验证、终端风险管理、发卡行认证 */
	private static final String CARD_AIP = "7C00";

	private static final Charset ASCII = Charset.forName("US-ASCII");

	private static final Object lock = new Object();

	private static DeviceControllerImpl instance;

	/** 当前的读卡器, 没有时为 null */
	private static Reader reader;

	private DeviceEventListener<ConnectionCloseEvent> closeListener;

	private boolean inited = false;

	private boolean connected = false;

	private DeviceControllerImpl() {
	}

	public static synchronized DeviceControllerImpl getInstance() {
		if (instance == null) {
			instance = new DeviceControllerImpl();
		}
		return instance;
	}

	// ------------------------------------------------------------------ 读卡器和卡片

	/** 插过的读卡器, 按序列号: 每个读卡器保留自己已装载的密钥和参数 */
	private static final Map<String, Reader> readers = new HashMap<String, Reader>();

	/**
	 * 插入读卡器。序列号相同的读卡器保留已装载的密钥和参数。
	 *
	 * @param csn     设备序列号
	 * @param mainKey 主密钥(32位十六进制), 工作密钥用它加密下发
	 */
	public static void plugIn(String csn, String mainKey) {
		synchronized (lock) {
			reader = readers.get(csn);
			if (reader == null) {
				reader = new Reader(csn, ISOUtils.hex2byte(mainKey));
				readers.put(csn, reader);
			}
			reader.plugged = true;
		}
	}

	/**
	 * 拔出读卡器: 连接断开, 等待中的刷卡被取消
	 */
	public static void unplug() {
		boolean lost = false;
		synchronized (lock) {
			if (reader != null) {
				reader.plugged = false;
				reader.swipedTracks = null;
				reader.cardInserted = false;
				reader.icCard = null;
			}
			if (instance != null && instance.connected) {
				instance.connected = false;
				lost = true;
			}
			lock.notifyAll();
		}
		if (lost) {
			instance.fireClose(false);
		}
	}

	/**
	 * 刷一次磁条卡, 磁道为 ASCII, 没有的磁道为 null 或 ""
	 */
	public static void swipeCard(String track1, String track2, String track3) {
		synchronized (lock) {
			Reader r = pluggedReader();
			r.swipedTracks = new String[] { track1, track2, track3 };
			lock.notifyAll();
		}
	}

	/**
	 * 插入一张IC卡
	 *
	 * @param track2             二磁道等效数据, 卡号=有效期服务代码..., 如 6222021234567890123=25122201234
	 * @param cardSequenceNumber 卡序列号, 如 "01"
	 * @param aid                卡片应用标识(十六进制)
	 * @param acKey              卡片的应用密文密钥(32位十六进制), 发卡行用同一密钥计算 ARPC
	 */
	public static void insertICCard(String track2, String cardSequenceNumber, String aid, String acKey) {
		if (!track2.matches("\\d{12,19}=\\d{7,}")) {
			throw new IllegalArgumentException("二磁道数据格式错误: " + track2);
		}
		ICCard card = new ICCard(track2, cardSequenceNumber, ISOUtils.hex2byte(aid), ISOUtils.hex2byte(acKey));
		if (card.acKey.length != 16) {
			throw new IllegalArgumentException("应用密文密钥须为16字节");
		}
		synchronized (lock) {
			Reader r = pluggedReader();
			r.icCard = card;
			r.cardInserted = true;
			lock.notifyAll();
		}
	}

	/**
	 * 拔出IC卡
	 */
	public static void removeICCard() {
		synchronized (lock) {
			if (reader != null) {
				reader.icCard = null;
				reader.cardInserted = false;
			}
		}
	}

	private static Reader pluggedReader() {
		if (reader == null || !reader.plugged) {
			throw new IllegalStateException("没有插入读卡器");
		}
		return reader;
	}

	// ------------------------------------------------------------------ DeviceController

	@Override
	public void init(Context context, String driverName, AudioPortV100ConnParams params,
			DeviceEventListener<ConnectionCloseEvent> listener) {
		if (!ME11_DRIVER.equals(driverName)) {
			throw new IllegalArgumentException("不支持的设备驱动: " + driverName);
		}
		synchronized (lock) {
			closeListener = listener;
			inited = true;
		}
	}

	@Override
	public void connect() {
		synchronized (lock) {
			if (!inited) {
				throw new IllegalStateException("设备未初始化");
			}
			pluggedReader();
			connected = true;
		}
	}

	@Override
	public void destroy() {
		boolean closed;
		synchronized (lock) {
			closed = connected;
			connected = false;
			inited = false;
			lock.notifyAll();
		}
		if (closed) {
			fireClose(true);
		}
	}

	private void fireClose(boolean success) {
		final DeviceEventListener<ConnectionCloseEvent> l = closeListener;
		if (l == null) {
			return;
		}
		final ConnectionCloseEvent event = new ConnectionCloseEvent(success);
		final Handler handler = l.getUIHandler();
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					l.onEvent(event, handler);
				}
			});
		} else {
			l.onEvent(event, null);
		}
	}

	/** 调用者须持有 lock */
	private Reader connectedReader() {
		if (!connected) {
			throw new IllegalStateException("设备未连接");
		}
		return reader;
	}

	@Override
	public ME11SwipResult swipCardForPlain_me11(byte[] time, long timeout, TimeUnit unit) {
		synchronized (lock) {
			Reader r = connectedReader();
			long deadline = System.currentTimeMillis() + unit.toMillis(timeout);
			while (connected && r.swipedTracks == null && !r.cardInserted) {
				long wait = deadline - System.currentTimeMillis();
				if (wait <= 0) {
					throw new IllegalStateException("刷卡超时");
				}
				try {
					lock.wait(wait);
				} catch (InterruptedException e) {
					throw new IllegalStateException("刷卡被中断");
				}
			}
			// 设备断开或被释放, 本次刷卡取消
			if (!connected) {
				return null;
			}
			if (r.swipedTracks != null) {
				String[] tracks = r.swipedTracks;
				r.swipedTracks = null;
				return new ME11SwipResult(new ModuleType[] { ModuleType.COMMON_SWIPER },
						ascii(tracks[0]), ascii(tracks[1]), ascii(tracks[2]));
			}
			r.cardInserted = false;
			return new ME11SwipResult(new ModuleType[] { ModuleType.COMMON_ICCARD }, null, null, null);
		}
	}

	private static byte[] ascii(String track) {
		return track == null || track.length() == 0 ? null : track.getBytes(ASCII);
	}

	@Override
	public void startEmv(BigDecimal amount, TransferListener listener) {
		Reader r;
		ICCard card;
		synchronized (lock) {
			r = connectedReader();
			card = r.icCard;
		}
		new EmvTransaction(r, card, listener).start(amount);
	}

	@Override
	public EmvModule getEmvModule() {
		return new ReaderEmvModule();
	}

	@Override
	public DeviceInfo getDeviceInfo_me11() {
		synchronized (lock) {
			return new DeviceInfo(connectedReader().csn);
		}
	}

	@Override
	public void updateWorkingKey(WorkingKeyType type, byte[] key, byte[] checkValue) {
		synchronized (lock) {
			Reader r = connectedReader();
			byte[] clear = des3(Cipher.DECRYPT_MODE, r.mainKey, key);
			byte[] check = des3(Cipher.ENCRYPT_MODE, clear, new byte[8]);
			if (checkValue == null || checkValue.length == 0 || checkValue.length > 8
					|| !Arrays.equals(checkValue, Arrays.copyOf(check, checkValue.length))) {
				throw new IllegalArgumentException("工作密钥校验值错误");
			}
			r.workingKeys.put(PIN_KEY_INDEX, clear);
		}
	}

	@Override
	public byte[] encrypt(WorkingKey workingKey, byte[] data) {
		synchronized (lock) {
			byte[] key = connectedReader().workingKeys.get(workingKey.getIndex());
			if (key == null) {
				throw new IllegalStateException("密钥索引" + workingKey.getIndex() + "没有装载密钥");
			}
			return des3(Cipher.ENCRYPT_MODE, key, data);
		}
	}

	// ------------------------------------------------------------------ 读卡器内部

	private static class Reader {
		final String csn;
		final byte[] mainKey;
		boolean plugged;
		final Map<Integer, byte[]> workingKeys = new HashMap<Integer, byte[]>();
		/** 终端应用: AID 和终端应用版本号 */
		final List<byte[][]> apps = new ArrayList<byte[][]>();
		/** RID(十六进制) 到该 RID 的 CA 公钥 */
		final Map<String, List<CAPublicKey>> caKeys = new HashMap<String, List<CAPublicKey>>();
		/** 终端交易序列计数器(9F41) */
		int sequenceCounter = 0;
		/** 刷过的磁道, 被读取后清除 */
		String[] swipedTracks;
		/** 插卡事件, 被读取后清除 */
		boolean cardInserted;
		/** 卡槽中的IC卡 */
		ICCard icCard;

		Reader(String csn, byte[] mainKey) {
			this.csn = csn;
			this.mainKey = mainKey;
		}
	}

	private static class ICCard {
		final String track2;
		final String pan;
		final String sequenceNumber;
		final byte[] aid;
		final byte[] acKey;
		/** 应用交易计数器 */
		int atc = 0;

		ICCard(String track2, String sequenceNumber, byte[] aid, byte[] acKey) {
			this.track2 = track2;
			this.pan = track2.substring(0, track2.indexOf('='));
			this.sequenceNumber = sequenceNumber;
			this.aid = aid;
			this.acKey = acKey;
		}
	}

	private class ReaderEmvModule implements EmvModule {

		@Override
		public void clearAllAID() {
			synchronized (lock) {
				connectedReader().apps.clear();
			}
		}

		@Override
		public boolean clearAllCAPublicKey(byte[] rid) {
			synchronized (lock) {
				if (rid == null || rid.length != 5) {
					return false;
				}
				connectedReader().caKeys.remove(hex(rid));
				return true;
			}
		}

		@Override
		public boolean addAID(AIDConfig aidConfig) {
			synchronized (lock) {
				byte[] aid = aidConfig.getAid();
				if (aid == null || aid.length < 5 || aid.length > 16) {
					return false;
				}
				List<byte[][]> apps = connectedReader().apps;
				for (int i = 0; i < apps.size(); i++) {
					if (Arrays.equals(apps.get(i)[0], aid)) {
						apps.remove(i);
						break;
					}
				}
				// 参数对象会被调用者重复使用, 保存副本
				byte[] version = aidConfig.getAppVersionNumberTerminal();
				apps.add(new byte[][] { aid.clone(), version == null ? null : version.clone() });
				return true;
			}
		}

		@Override
		public boolean addCAPublicKey(byte[] rid, CAPublicKey caPublicKey) {
			synchronized (lock) {
				if (rid == null || rid.length != 5 || caPublicKey == null) {
					return false;
				}
				Map<String, List<CAPublicKey>> caKeys = connectedReader().caKeys;
				List<CAPublicKey> keys = caKeys.get(hex(rid));
				if (keys == null) {
					keys = new ArrayList<CAPublicKey>();
					caKeys.put(hex(rid), keys);
				}
				for (int i = 0; i < keys.size(); i++) {
					if (keys.get(i).getIndex() == caPublicKey.getIndex()) {
						keys.remove(i);
						break;
					}
				}
				keys.add(caPublicKey);
				return true;
			}
		}
	}

	/**
	 * 一次IC卡交易: 应用选择、读数据、第一次 GENERATE AC(ARQC)、联机返回后发卡行认证和第二次 GENERATE AC
	 */
	private class EmvTransaction implements EmvTransController {
		private final Reader reader;
		private final ICCard card;
		private final TransferListener listener;
		private final Map<String, byte[]> tags = new HashMap<String, byte[]>();
		private boolean waitingOnline = false;

		EmvTransaction(Reader reader, ICCard card, TransferListener listener) {
			this.reader = reader;
			this.card = card;
			this.listener = listener;
		}

		void start(BigDecimal amount) {
			if (card == null) {
				fail(new IllegalStateException("卡槽中没有IC卡"));
				return;
			}
			long cents = amount.movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValue();
			if (cents < 0 || cents > 999999999999L) {
				fail(new IllegalArgumentException("交易金额错误: " + amount));
				return;
			}
			byte[] version = null;
			boolean selected = false;
			synchronized (lock) {
				// 部分名称匹配: 终端 AID 是卡片 AID 的前缀
				for (byte[][] app : reader.apps) {
					if (card.aid.length >= app[0].length
							&& Arrays.equals(Arrays.copyOf(card.aid, app[0].length), app[0])) {
						selected = true;
						version = app[1];
						break;
					}
				}
				if (selected) {
					reader.sequenceCounter++;
					card.atc++;
				}
			}
			if (!selected) {
				fail(new IllegalStateException("终端不支持该卡片的应用"));
				return;
			}
			if (version == null) {
				fail(new IllegalStateException("终端应用缺少应用版本号"));
				return;
			}

			tags.put("9F02", bcd(String.valueOf(cents), 6));
			tags.put("9F03", bcd("0", 6));
			tags.put("9F1A", ISOUtils.hex2byte("0156"));
			tags.put("5F2A", ISOUtils.hex2byte("0156"));
			tags.put("9A", ISOUtils.hex2byte(new SimpleDateFormat("yyMMdd").format(new Date())));
			tags.put("9C", new byte[] { 0x00 });
			tags.put("9F35", new byte[] { 0x22 });
			// 终端性能: 手输、磁条、IC卡; 联机加密PIN; 不做脱机数据认证
			tags.put("9F33", ISOUtils.hex2byte("E04000"));
			tags.put("9F09", version);
			tags.put("84", card.aid);
			tags.put("82", ISOUtils.hex2byte(CARD_AIP));
			String t2 = card.track2.replace('=', 'D');
			tags.put("57", ISOUtils.hex2byte(t2.length() % 2 == 0 ? t2 : t2 + "F"));
			tags.put("5A", ISOUtils.hex2byte(card.pan.length() % 2 == 0 ? card.pan : card.pan + "F"));
			tags.put("5F34", bcd(card.sequenceNumber, 1));
			byte[] un = new byte[4];
			new SecureRandom().nextBytes(un);
			tags.put("9F37", un);
			tags.put("9F41", bcd(String.valueOf(reader.sequenceCounter), 4));
			tags.put("9F36", new byte[] { (byte) (card.atc >> 8), (byte) card.atc });
			// TVR: 未进行脱机数据认证
			tags.put("95", new byte[] { (byte) 0x80, 0, 0, 0, 0 });
			// 持卡人验证: 联机加密PIN
			tags.put("9F34", ISOUtils.hex2byte("420300"));
			// TSI: 已进行持卡人验证、卡片风险管理、终端风险管理
			tags.put("9B", new byte[] { 0x68, 0x00 });
			generateAC((byte) 0xA0, new byte[0]);
			tags.put("9F27", new byte[] { (byte) 0x80 });

			synchronized (this) {
				waitingOnline = true;
			}
			try {
				listener.onRequestOnline(this, new EmvTransInfo(tags, "ARQC"));
			} catch (Exception e) {
				synchronized (this) {
					waitingOnline = false;
				}
				fail(e);
			}
		}

		/**
		 * 卡片计算应用密文: 发卡行应用数据中带卡片验证结果(CVR)
		 */
		private void generateAC(byte cvrType, byte[] arc) {
			byte[] cvr = new byte[] { 0x03, cvrType, 0x00, 0x00 };
			tags.put("9F10", concat(ISOUtils.hex2byte("06010A"), cvr));
			byte[] data = concat(tags.get("9F02"), tags.get("9F03"), tags.get("9F1A"), tags.get("95"),
					tags.get("5F2A"), tags.get("9A"), tags.get("9C"), tags.get("9F37"), tags.get("82"),
					tags.get("9F36"), cvr, arc);
			tags.put("9F26", mac(card.acKey, data));
		}

		@Override
		public void cancelEmv() {
			synchronized (this) {
				waitingOnline = false;
			}
		}

		@Override
		public void secondIssuance(SecondIssuanceRequest request) {
			synchronized (this) {
				if (!waitingOnline) {
					fail(new IllegalStateException("交易已结束"));
					return;
				}
				waitingOnline = false;
			}
			synchronized (lock) {
				if (reader.icCard != card) {
					fail(new IllegalStateException("IC卡已拔出"));
					return;
				}
			}
			byte[] tvr = tags.get("95").clone();
			byte[] tsi = tags.get("9B").clone();
			String arc = request.getAuthorisationResponseCode();
			boolean authenticated = false;
			byte[] iad = request.getIssuerAuthenticationData();
			if (iad != null && iad.length >= 10) {
				// 发卡行认证: 91 = ARPC(8字节) + 授权响应码(2字节)
				tsi[0] |= 0x10;
				byte[] arpc = Arrays.copyOfRange(iad, 0, 8);
				byte[] iadArc = Arrays.copyOfRange(iad, 8, 10);
				byte[] block = Arrays.copyOf(iadArc, 8);
				byte[] arqc = tags.get("9F26");
				for (int i = 0; i < 8; i++) {
					block[i] ^= arqc[i];
				}
				authenticated = Arrays.equals(arpc, des3(Cipher.ENCRYPT_MODE, card.acKey, block));
				if (!authenticated) {
					tvr[4] |= 0x40;
				}
				if (arc == null) {
					arc = new String(iadArc, ASCII);
				}
			}
			if (request.getIssuerScriptTemplate1() != null || request.getIssuerScriptTemplate2() != null) {
				tsi[0] |= 0x04;
			}
			tags.put("95", tvr);
			tags.put("9B", tsi);
			byte[] arcBytes = arc == null ? new byte[0] : arc.getBytes(ASCII);
			if (arcBytes.length > 0) {
				tags.put("8A", arcBytes);
			}
			boolean approved = authenticated && "00".equals(arc);
			generateAC(approved ? (byte) 0x60 : (byte) 0x20, arcBytes);
			tags.put("9F27", new byte[] { approved ? (byte) 0x40 : (byte) 0x00 });
			try {
				listener.onEmvFinished(approved, new EmvTransInfo(tags, approved ? "TC" : "AAC"));
			} catch (Exception e) {
				fail(e);
			}
		}

		private void fail(Exception e) {
			listener.onError(this, e);
		}
	}

	// ------------------------------------------------------------------ 算法

	/**
	 * 3DES ECB, 16字节密钥为 K1K2K1
	 */
	private static byte[] des3(int mode, byte[] key, byte[] data) {
		if (data == null || data.length == 0 || data.length % 8 != 0) {
			throw new IllegalArgumentException("数据长度须为8的倍数");
		}
		byte[] k;
		if (key.length == 16) {
			k = concat(key, Arrays.copyOf(key, 8));
		} else if (key.length == 24) {
			k = key;
		} else {
			throw new IllegalArgumentException("密钥长度错误");
		}
		try {
			Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
			cipher.init(mode, new SecretKeySpec(k, "DESede"));
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new IllegalStateException("3DES运算失败: " + e.getMessage());
		}
	}

	private static byte[] des(int mode, byte[] key, byte[] block) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
			cipher.init(mode, new SecretKeySpec(key, "DES"));
			return cipher.doFinal(block);
		} catch (Exception e) {
			throw new IllegalStateException("DES运算失败: " + e.getMessage());
		}
	}

	/**
	 * ISO 9797-1 MAC 算法3(填充方式2): 用 K1 做 DES CBC, 最后一块再用 K2 解密、K1 加密
	 */
	private static byte[] mac(byte[] key, byte[] data) {
		byte[] k1 = Arrays.copyOfRange(key, 0, 8);
		byte[] k2 = Arrays.copyOfRange(key, 8, 16);
		byte[] padded = Arrays.copyOf(data, (data.length / 8 + 1) * 8);
		padded[data.length] = (byte) 0x80;
		byte[] h = new byte[8];
		for (int n = 0; n < padded.length; n += 8) {
			for (int i = 0; i < 8; i++) {
				h[i] ^= padded[n + i];
			}
			h = des(Cipher.ENCRYPT_MODE, k1, h);
		}
		h = des(Cipher.DECRYPT_MODE, k2, h);
		return des(Cipher.ENCRYPT_MODE, k1, h);
	}

	/** 数字串左补 0 后压缩为 BCD */
	private static byte[] bcd(String digits, int length) {
		StringBuilder sb = new StringBuilder(digits);
		while (sb.length() < length * 2) {
			sb.insert(0, '0');
		}
		return ISOUtils.hex2byte(sb.toString());
	}

	private static byte[] concat(byte[]... parts) {
		int length = 0;
		for (byte[] p : parts) {
			length += p.length;
		}
		byte[] result = new byte[length];
		int pos = 0;
		for (byte[] p : parts) {
			System.arraycopy(p, 0, result, pos, p.length);
			pos += p.length;
		}
		return result;
	}

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < b.length; i++) {
			sb.append(String.format("%02X", b[i]));
		}
		return sb.toString();
	}
}
