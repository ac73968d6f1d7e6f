/*
 * Maps a device model string to the fully qualified class name of its driver, kept in a static map
 * that is built on first use. A model counts as supported when that lookup yields a non-empty
 * name, and DeviceController loads the driver by that name through reflection.
 */
package com.teltalio.devicecontroll;

import com.teltalio.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceConfig {

    private static Map<String, String> supportDevices;

    /**
     * Returns "" both when StringUtil.isEmpty judges the model empty and when the model is not a
     * key. Keys must match exactly, so "me11" gives "".
     */
    public static String getDeviceDriverName(String deviceModel) {
        String deviceName;

        if (StringUtil.isEmpty(deviceModel)) {
            deviceName = "";
        } else {
            Map<String, String> maps = getSupportDevices();
            if (maps.containsKey(deviceModel)) {
                deviceName = maps.get(deviceModel);
            } else {
                deviceName = "";
            }
        }

        return deviceName;
    }

    /*
    * 检测设备是否被支持
    * */
    public static boolean deviceIsSupport(String deviceModel) {
        String deviceDrivername = getDeviceDriverName(deviceModel);
        return !StringUtil.isEmpty(deviceDrivername);
    }

    /*
    * 获取所有支持设备的记录
    * */
    public static Map<String, String> getSupportDevices() {
        // The map is filled on the first call, and later calls return the same instance, so any
        // change a caller makes to it persists.
        if (supportDevices == null) {
            supportDevices = new HashMap<String, String>();
            supportDevices.put("ME11", "com.teltalio.device.newland.ME11");
            supportDevices.put("S506", "com.teltalio.device.singular.SS506");
            supportDevices.put("QPOS3.0", "com.teltalio.qpos.singular.SS506");
        }
        return supportDevices;
    }

    /*
    * 获取所有支持的设备名称
    * */
    public static List<String> getSupportDeviceModels() {
        // Builds a new list on each call, separate from the map, so editing the map does not
        // change this list.
        List<String> models = new ArrayList<>();
        models.add("ME11");
        models.add("S506");
        return models;
    }
}
