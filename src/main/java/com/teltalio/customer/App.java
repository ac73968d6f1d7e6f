/*
 * Plain holder for a launcher-style entry, made of an icon resource, a background resource and a
 * display name, with a no-op click hook that subclasses can override.
 */
package com.teltalio.customer;

import android.content.Context;

public class App {

	public int backgroundId;

	public int iconId;
	
	public String name;

	public void onClick(Context context){}

	public App(int iconId, String name) {
		this.iconId = iconId;
		this.name = name;
	}
	
	public App(int backgroundId, int iconId, String name) {
		this.backgroundId = backgroundId;
		this.iconId = iconId;
		this.name = name;
	}
	
	public App(int backgroundId) {
		this.backgroundId = backgroundId;
	}
	
}
