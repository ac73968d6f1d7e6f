/*
 * Defines the train-type choices for a filter. getTrainTypes builds them in menu order,
 * isTrainType tests a train code against one of them, and toString gives the label shown in lists.
 */
package com.teltalio.customer.utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 车型筛选条件, 按车次首字母判断: G高铁, C城际, D动车, Z直达, T特快, K快速, 其余为其他(普通车次)。
 */
public class TrainType implements Serializable {

	/**
	 * Returned by toString, so any view that shows objects through toString shows this label.
	 */
	private String name;
	/** 车次首字母, null表示全部车型 */
	private String prefixes;

	/**
	 * Private, so the only instances are the ones built by getTrainTypes.
	 */
	private TrainType(String name, String prefixes) {
		this.name = name;
		this.prefixes = prefixes;
	}

	/**
	 * Returns a new list on every call, with "all types" first and "other" last.
	 */
	public static List<TrainType> getTrainTypes() {
		List<TrainType> types = new ArrayList<TrainType>();
		types.add(new TrainType("全部车型", null));
		types.add(new TrainType("高铁/城际(G/C)", "GC"));
		types.add(new TrainType("动车(D)", "D"));
		types.add(new TrainType("直达(Z)", "Z"));
		types.add(new TrainType("特快(T)", "T"));
		types.add(new TrainType("快速(K)", "K"));
		types.add(new TrainType("其他", ""));
		return types;
	}

	/**
	 * 车次是否属于该车型
	 */
	public boolean isTrainType(String trainCode) {
		if (prefixes == null) {
			return true;
		}
		// The first letter is upper-cased, so "g101" counts as G. A null or empty code becomes '
		// ', which is not in any prefix string.
		char first = trainCode == null || trainCode.length() == 0 ? ' '
				: Character.toUpperCase(trainCode.charAt(0));
		if (prefixes.length() == 0) {
			// 其他: 不属于以上任何一种
			return "GCDZTK".indexOf(first) < 0;
		}
		// With "GC", both "G7" and "C2001" match, and "D5" does not.
		return prefixes.indexOf(first) >= 0;
	}

	@Override
	public String toString() {
		return name;
	}
}
