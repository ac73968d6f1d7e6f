/*
 * Holds the ICCA and ICAID lists for IC card parameters with a used flag; the lists are stored as
 * passed, without copying.
 */
package com.teltalio.model;

import java.util.List;

/**
 * IC卡参数: 公钥列表、应用(AID)列表,以及是否已经下载到设备
 */
public class ICParams {

	private List<ICCA> cas;

	private List<ICAID> aids;

	private boolean used;

	public ICParams(List<ICCA> cas, List<ICAID> aids, boolean used) {
		this.cas = cas;
		this.aids = aids;
		this.used = used;
	}

	public List<ICAID> getAids() {
		return aids;
	}

	public List<ICCA> getCas() {
		return cas;
	}

	public boolean isUsed() {
		return used;
	}
}
