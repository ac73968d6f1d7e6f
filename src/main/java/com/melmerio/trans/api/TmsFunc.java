/*
 * Reports and updates app versions for terminal management: native calls check, locate and copy
 * app updates, while GetAppVerForTMS_Api returns a fixed 14-character version padded with spaces
 * to 32 bytes.
 */
package com.melmerio.trans.api;

import com.melmerio.utils.ByteUtils;

public class TmsFunc {
    public static native int IsAppHasUpdate_Api(String AppName);
    public static native void GetTmsPath(byte[] AppVer);
    public static native int CopyAppUpdate_Api(String tmsPath);

    public static int GetAppVerForTMS_Api(byte[] AppVer)
    {
        // 版本号，右补空格至 32 字节
        byte[] Ver = new byte[32];
        ByteUtils.memcpy(Ver, String.valueOf("00001001000000").getBytes());
        ByteUtils.memset(Ver,ByteUtils.strlen(Ver), ' ', 32-ByteUtils.strlen(Ver));
        ByteUtils.memcpy(AppVer, Ver);
        return 0;
    }

}
