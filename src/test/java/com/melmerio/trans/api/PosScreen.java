package com.melmerio.trans.api;

import android.app.Activity;

import com.melmerio.base.interfaces.EventCallback;
import com.melmerio.trans.api.body.BodyTextProperty;
import com.melmerio.trans.api.constants.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * A caller's screen for the terminal library: keeps what the display list shows, the text the user
 * left in the text box, and the prompts; a user thread types and presses keys.
 */
public class PosScreen extends Activity implements EventCallback {
	public final List<String> prompts = new ArrayList<String>();
	public volatile String textBox = "";
	private List<String> shown = new ArrayList<String>();
	private int fields;

	@Override
	public synchronized void pageRepaint(Vector list) {
		shown = new ArrayList<String>();
		fields = 0;
		for (Object o : list) {
			BodyTextProperty body = (BodyTextProperty) o;
			if (body.getStyle() == Config.STYLE_TEXT)
				shown.add(body.getRow() + ":" + body.getStr());
			else if (body.getStyle() == Config.STYLE_TEXTFIELD)
				fields++;
		}
	}

	@Override
	public String getLastTextBoxValue() {
		return textBox;
	}

	@Override
	public synchronized void sendMessage(String msg) {
		prompts.add(msg);
	}

	/** The text lines on screen, "row:text". */
	public synchronized List<String> lines() {
		return new ArrayList<String>(shown);
	}

	public synchronized int textFields() {
		return fields;
	}

	/** The user types text (null: leaves the box) and presses key after ms. */
	public static void press(final PosScreen screen, final String text, final int key, final long ms) {
		new Thread() {
			@Override
			public void run() {
				SystemApi.Delay_Api((int) ms);
				if (text != null)
					screen.textBox = text;
				KeyApi.SetKey_Api(key);
			}
		}.start();
	}
}
