/*
 * Reads plain-text data files from the app's assets and turns them into province, airport and
 * station objects. readLines drops blank lines and lines starting with #, and each loader splits
 * the remaining lines by its own separator and skips malformed ones. Province data is read again
 * on every call. A failed airport or station read returns null and leaves the cache null, so the
 * next call tries again.
 */
package com.teltalio.util;

import android.content.Context;

import com.teltalio.model.Airport;
import com.teltalio.model.City;
import com.teltalio.model.Province;
import com.teltalio.model.Station;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 读取assets中的基础数据: 省市(provinces.txt), 机场(airports.txt), 火车站(stations.txt)。
 * 文件为UTF-8文本, 每行一条, 空行和以#开头的行忽略:
 * provinces.txt  省份:城市1,城市2,...
 * airports.txt   三字码|城市|机场名称|城市全拼|城市简拼
 * stations.txt   站名|全拼|简拼
 * 机场和车站读取一次后缓存, getAirportByName/getStationByName只在缓存中查找。
 */
public class LoadAssetUtil {
	private static final String TAG = "LoadAssetUtil";
	private static final String PROVINCES = "provinces.txt";
	private static final String AIRPORTS = "airports.txt";
	private static final String STATIONS = "stations.txt";

	/**
	 * Static caches shared by all callers, null until a read succeeds.
	 */
	private static List<Airport> airports = null;
	private static List<Station> stations = null;

	/**
	 * 省份列表(元素为Province, 每个省带City列表), 读取失败返回null
	 */
	public static List<Object> loadPC(Context context) {
		List<String> lines = readLines(context, PROVINCES);
		if (lines == null) {
			return null;
		}
		List<Object> pcs = new ArrayList<Object>();
		for (String line : lines) {
			int index = line.indexOf(':');
			// A line with no colon, or with a colon first, has no province name and is skipped.
			if (index <= 0) {
				continue;
			}
			Province p = new Province(line.substring(0, index).trim());
			String[] cities = line.substring(index + 1).split(",");
			for (String c : cities) {
				// Empty names from doubled or trailing commas are skipped, so "A:x,,y," gives the
				// cities x and y.
				if (c.trim().length() > 0) {
					p.getCities().add(new City(c.trim()));
				}
			}
			pcs.add(p);
		}
		return pcs;
	}

	/**
	 * 机场列表, 读取失败返回null
	 */
	public static synchronized List<Airport> getAirports(Context context) {
		// Synchronized with the lookups so the list is built once and never seen half built; the
		// field is set only after the full list is ready.
		if (airports == null) {
			List<String> lines = readLines(context, AIRPORTS);
			if (lines != null) {
				List<Airport> temp = new ArrayList<Airport>();
				for (String line : lines) {
					String[] s = line.split("\\|");
					// Lines with fewer than five fields are skipped, and any fields past the fifth
					// are ignored.
					if (s.length >= 5) {
						temp.add(new Airport(s[0].trim(), s[1].trim(), s[2].trim(), s[3].trim(), s[4].trim()));
					}
				}
				airports = temp;
			}
		}
		return airports;
	}

	/**
	 * 按城市名查找机场(需先调用过getAirports), 没有则返回null
	 */
	public static synchronized Airport getAirportByName(String name) {
		if (airports != null && name != null) {
			for (Airport a : airports) {
				// Exact match on the city field; the first airport for that city is returned.
				if (a.getCity().equals(name)) {
					return a;
				}
			}
		}
		return null;
	}

	/**
	 * 火车站列表, 读取失败返回null
	 */
	public static synchronized List<Station> getStations(Context context) {
		if (stations == null) {
			List<String> lines = readLines(context, STATIONS);
			if (lines != null) {
				List<Station> temp = new ArrayList<Station>();
				for (String line : lines) {
					String[] s = line.split("\\|");
					// Lines with fewer than three fields are skipped.
					if (s.length >= 3) {
						temp.add(new Station(s[0].trim(), s[1].trim(), s[2].trim()));
					}
				}
				stations = temp;
			}
		}
		return stations;
	}

	/**
	 * 按站名查找车站(需先调用过getStations), 没有则返回null
	 */
	public static synchronized Station getStationByName(String name) {
		if (stations != null && name != null) {
			for (Station s : stations) {
				// Exact, case-sensitive match on the station name; the first match is returned.
				if (s.getName().equals(name)) {
					return s;
				}
			}
		}
		return null;
	}

	private static List<String> readLines(Context context, String fileName) {
		BufferedReader reader = null;
		try {
			// Assets are decoded as UTF-8 whatever the platform default is.
			reader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName), "UTF-8"));
			List<String> lines = new ArrayList<String>();
			String line;
			while ((line = reader.readLine()) != null) {
				// Lines are trimmed first, so an indented # line also counts as a comment.
				line = line.trim();
				if (line.length() > 0 && !line.startsWith("#")) {
					lines.add(line);
				}
			}
			return lines;
		} catch (IOException e) {
			LogUtil.log(TAG, "读取" + fileName + "失败:" + e.getMessage());
			return null;
		} finally {
			if (reader != null) {
				try {
					// A failure on close is ignored, because by then the lines are already
					// collected or the read has already failed.
					reader.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
