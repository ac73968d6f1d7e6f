/*
 * Both outcomes carry an untyped Object, which callers cast as needed.
 */
package com.teltalio.device.model;

/**
 * 读卡流程的结果
 */
public interface ModelListener {

	void onCompelete(Object result);

	void onError(Object reason);
}
