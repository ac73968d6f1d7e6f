package com.melmerio.trans.api.constants;

public class LcdApiConstants {
	/** The page tag of the widgets drawn now (LcdApi.TextBoxSameRandom_Api). */
	public static int SAMEPAGETEXTBOX;
}
