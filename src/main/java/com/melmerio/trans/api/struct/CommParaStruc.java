/*
 * Holds a set of communication parameters and converts them to and from one flat byte buffer: a
 * mode value, eight nested settings blocks and a 30-byte extension area. size() computes the
 * buffer length. toBytes() writes the fields in a fixed order into a buffer of that length, and
 * toBean() reads them back in the same order, taking each block's length from that block's own
 * size(). All three methods must keep the same field order and widths, or every later block is
 * read at a shifted offset.
 */
package com.melmerio.trans.api.struct;

import com.melmerio.base.interfaces.StructInterface;
import com.melmerio.utils.CommonConvert;

public class CommParaStruc implements StructInterface{
	public long curCommMode;
	public DialSet dialSet = new DialSet();
	public FskDialSet fskDialSet = new FskDialSet();
	public HdlcSet hdlcSet = new HdlcSet();
	public NetCdmaGprsSet netCdmaGprsSet = new NetCdmaGprsSet();
	public GprsSet gprsSet = new GprsSet();
	public CdmaSet cdmaSet = new CdmaSet();
	public NetSet netSet = new NetSet();
	public WifiSet wifiSet = new WifiSet();
	/**
	 * Extension bytes, 30 by default. Their current length feeds size() and both conversions, so a
	 * setter that installs an array of another length changes the whole layout.
	 */
	public byte []ExParam = new byte[30];
	public long getCurCommMode() {
		return curCommMode;
	}
	public void setCurCommMode(long curCommMode) {
		this.curCommMode = curCommMode;
	}
	public DialSet getDialSet() {
		return dialSet;
	}
	public void setDialSet(DialSet dialSet) {
		this.dialSet = dialSet;
	}
	public FskDialSet getFskDialSet() {
		return fskDialSet;
	}
	public void setFskDialSet(FskDialSet fskDialSet) {
		this.fskDialSet = fskDialSet;
	}
	public HdlcSet getHdlcSet() {
		return hdlcSet;
	}
	public void setHdlcSet(HdlcSet hdlcSet) {
		this.hdlcSet = hdlcSet;
	}
	public NetCdmaGprsSet getNetCdmaGprsSet() {
		return netCdmaGprsSet;
	}
	public void setNetCdmaGprsSet(NetCdmaGprsSet netCdmaGprsSet) {
		this.netCdmaGprsSet = netCdmaGprsSet;
	}
	public GprsSet getGprsSet() {
		return gprsSet;
	}
	public void setGprsSet(GprsSet gprsSet) {
		this.gprsSet = gprsSet;
	}
	public CdmaSet getCdmaSet() {
		return cdmaSet;
	}
	public void setCdmaSet(CdmaSet cdmaSet) {
		this.cdmaSet = cdmaSet;
	}
	public NetSet getNetSet() {
		return netSet;
	}
	public void setNetSet(NetSet netSet) {
		this.netSet = netSet;
	}
	public WifiSet getWifiSet() {
		return wifiSet;
	}
	public void setWifiSet(WifiSet wifiSet) {
		this.wifiSet = wifiSet;
	}
	public byte[] getExParam() {
		return ExParam;
	}
	public void setExParam(byte[] exParam) {
		ExParam = exParam;
	}
	@Override
	public byte[] toBytes() {
		// The buffer is sized by size(), which already counts the trailing padding, so any padding
		// bytes stay zero as allocated.
		byte[] msgByte = new byte[this.size()];
		int len = 0;
		byte[] tmp = CommonConvert.longToBytes(curCommMode);;
		System.arraycopy(tmp, 0, msgByte, len, tmp.length);
		// The offset advances a fixed 4 bytes for the mode, matching the 4 bytes that size()
		// counts and toBean() reads.
		len+=4;
		byte[] bs = new byte[dialSet.size()];
		tmp = dialSet.toBytes();
		System.arraycopy(tmp, 0, msgByte, len, tmp.length);
		// Since len is 4 here, this sets the offset to 4 plus the dial block's length, which is
		// the same as adding that length.
		len = tmp.length + 4;
		byte[] bs1 = new byte[fskDialSet.size()];
		
		tmp= fskDialSet.toBytes();
		System.arraycopy(tmp, 0, msgByte, len, tmp.length);
		len += tmp.length;
		byte[] bs2 = new byte[hdlcSet.size()];
		
		tmp = hdlcSet.toBytes();
		System.arraycopy(tmp, 0, msgByte, len, tmp.length);
		len += tmp.length;
		byte[] bs3 = new byte[netCdmaGprsSet.size()];
		
		tmp = netCdmaGprsSet.toBytes();
		System.arraycopy(tmp, 0, msgByte, len, tmp.length);
		len += tmp.length;
		byte[] bs4 = new byte[gprsSet.size()];
		
		tmp = gprsSet.toBytes();
		System.arraycopy(tmp, 0, msgByte, len, tmp.length);
		len += tmp.length;
		byte[] bs5 = new byte[cdmaSet.size()];
		
		tmp = cdmaSet.toBytes();
		System.arraycopy(tmp, 0, msgByte, len, tmp.length);
		len += tmp.length;
		byte[] bs6 = new byte[netSet.size()];
				
		tmp = netSet.toBytes();
		System.arraycopy(tmp, 0, msgByte, len, tmp.length);
		len += tmp.length;
		byte[] bs7 = new byte[wifiSet.size()];
		
		tmp = wifiSet.toBytes();
		System.arraycopy(tmp, 0, msgByte, len, tmp.length);
		len += tmp.length;
		byte[] bs8 = new byte[ExParam.length];
		
		tmp = ExParam;
		System.arraycopy(tmp, 0, msgByte, len, tmp.length);
		len+=tmp.length;
		// if len%4 != 0; len+=4-len%4
		if(len%4 != 0){
			tmp = new byte[4-len%4];
			System.arraycopy(tmp, 0, msgByte, len, tmp.length);
			len+=tmp.length;
		}
		return msgByte;
	}

	@Override
	public int size() {
		int len = 0;
		len+=4;
		// len is already 4, so this equals adding the dial block's size to the 4 bytes of the
		// mode, as toBytes() does.
		len = dialSet.size() + 4;
		len += fskDialSet.size();
		len += hdlcSet.size();
		len += netCdmaGprsSet.size();
		len += gprsSet.size();
		len += cdmaSet.size();
		len += netSet.size();
		len += wifiSet.size();
		len+=ExParam.length;
		// if len%4 != 0; len+=4-len%4
		if(len%4 != 0)
			len+=4-len%4;
		return len;
	}

	@Override
	public void toBean(byte[] buf) {
		int len = 0;
		byte[] tmp = new byte[4];
		System.arraycopy(buf, len, tmp, 0, tmp.length);
		// The first 4 bytes of buf are decoded into the mode.
		curCommMode = CommonConvert.bytesToLong(tmp);
		len+=4;
		// Each block is cut out at the running offset, using the length its own size() reports.
		// buf must therefore cover every field up to the end of ExParam, or arraycopy throws
		// IndexOutOfBoundsException.
		tmp = new byte[dialSet.size()];
		System.arraycopy(buf, len, tmp, 0, tmp.length);
		dialSet.toBean(tmp);
		len = tmp.length + 4;
		tmp = new byte[fskDialSet.size()];
		System.arraycopy(buf, len, tmp, 0, tmp.length);
		fskDialSet.toBean(tmp);
		len += tmp.length;
		tmp = new byte[hdlcSet.size()];
		System.arraycopy(buf, len, tmp, 0, tmp.length);
		hdlcSet.toBean(tmp);
		len += tmp.length;
		tmp = new byte[netCdmaGprsSet.size()];
		
		System.arraycopy(buf, len, tmp, 0, tmp.length);
		netCdmaGprsSet.toBean(tmp);
		len += tmp.length;
		tmp = new byte[gprsSet.size()];
		System.arraycopy(buf, len, tmp, 0, tmp.length);
		gprsSet.toBean(tmp);
		len += tmp.length;
		tmp = new byte[cdmaSet.size()];
		
		System.arraycopy(buf, len, tmp, 0, tmp.length);
		cdmaSet.toBean(tmp);
		len += tmp.length;
		tmp = new byte[netSet.size()];
				
		System.arraycopy(buf, len, tmp, 0, tmp.length);
		netSet.toBean(tmp);
		len += tmp.length;
		tmp = new byte[wifiSet.size()];
		System.arraycopy(buf, len, tmp, 0, tmp.length);
		wifiSet.toBean(tmp);
		len += tmp.length;
		tmp = new byte[ExParam.length];
		System.arraycopy(buf, len, tmp, 0, tmp.length);
		// ExParam becomes a fresh copy of the trailing bytes rather than a view into buf.
		ExParam = tmp;
		len+=tmp.length;
	}

}
