package com.melmerio.base.interfaces;

import java.util.Vector;

/**
 * Implemented by the Activity that shows the terminal screen (SystemApi.SystemInit_Api).
 */
public interface EventCallback {
	/** Redraws the screen from the display list (BodyTextProperty entries). */
	void pageRepaint(Vector list);

	/** The text of the last text box drawn, as the user left it. */
	String getLastTextBoxValue();

	/** Shows a prompt. */
	void sendMessage(String msg);
}
