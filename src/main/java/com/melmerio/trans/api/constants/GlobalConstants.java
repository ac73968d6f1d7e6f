/*
 * A mutable static path string, null until something assigns it.
 */
package com.melmerio.trans.api.constants;

public class GlobalConstants {
	public static String CurAppDir;
}
