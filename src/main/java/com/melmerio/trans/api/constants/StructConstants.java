package com.melmerio.trans.api.constants;

import com.melmerio.trans.api.CommApi;
import com.melmerio.trans.api.struct.CommParaStruc;

public class StructConstants {
	/** The current comm parameters: the same struct as CommApi.G_CommParam. */
	public static CommParaStruc G_CommPara = CommApi.G_CommParam;
}
