/*
 * Stand-in for com.newland.mtype.event.DeviceEventListener of the Newland ME11 card reader SDK (an outside, proprietary SDK
 * that no package registry serves). Only what device/newland/ME11 uses; events are
 * delivered on getUIHandler() when it gives a Handler, else on the thread that raises them.
 */
package com.newland.mtype.event;

import android.os.Handler;

/**
 * 设备事件监听
 */
public interface DeviceEventListener<T> {

	void onEvent(T event, Handler handler);

	Handler getUIHandler();
}
