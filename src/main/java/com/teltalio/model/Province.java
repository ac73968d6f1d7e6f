/*
 * Serializable province with a mutable list of its cities; callers add City objects through
 * getCities(), and toString returns the name for display in dropdowns.
 */
package com.teltalio.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 省份, 带下属城市(City)列表。 由LoadAssetUtil.loadPC从assets读取。
 */
public class Province implements Serializable {

	private String name;
	private List<Object> cities = new ArrayList<Object>();

	public Province(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * 下属城市, 元素为City
	 */
	public List<Object> getCities() {
		return cities;
	}

	/**
	 * 下拉列表直接显示toString(), 所以返回名称
	 */
	@Override
	public String toString() {
		return name;
	}
}
