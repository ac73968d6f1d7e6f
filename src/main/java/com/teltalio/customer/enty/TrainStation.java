/*
 * One stop of a train, kept as the raw strings from its JSON entry; it is Serializable so TrainNum
 * can put the stop list into its parcel.
 */
package com.teltalio.customer.enty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 车次经停站。 字段: No 站序, Name 站名, Arrtime 到站时间, StartTime 发车时间, Interval 停留时间,
 * CostTime 运行时间, Distance 里程。
 */
public class TrainStation implements Serializable {

	private String no;
	private String name;
	private String arriveTime;
	private String startTime;
	private String interval;

	/**
	 * optString gives an empty string for any missing key, so these fields are never null.
	 */
	public TrainStation(JSONObject json) {
		no = json.optString("No");
		name = json.optString("Name");
		arriveTime = json.optString("Arrtime");
		startTime = json.optString("StartTime");
		interval = json.optString("Interval");
	}

	public static List<TrainStation> getStations(JSONArray array) {
		// A null array gives an empty list; entries that are not objects are skipped.
		List<TrainStation> stations = new ArrayList<TrainStation>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject json = array.optJSONObject(i);
			if (json != null) {
				stations.add(new TrainStation(json));
			}
		}
		return stations;
	}

	public String getNo() {
		return no;
	}

	public String getName() {
		return name;
	}

	public String getArriveTime() {
		return arriveTime;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getInterval() {
		return interval;
	}
}
