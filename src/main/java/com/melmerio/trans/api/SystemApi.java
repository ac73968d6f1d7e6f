/*
 * Provides static terminal services: start-up, setting and reading the system clock, millisecond
 * timers, beeps and delays, environment lookup, wiping the application's parent directory, and a
 * serial loop that receives a PIN pad serial number. Start-up stores the application directory and
 * context before handing off to native initialisation. The clock is written through the
 * FinancialService binder and read back as packed BCD from a GMT+8 calendar, which GetTime_Api
 * unpacks into date and time structs. DownLoadSn_Api bounds its serial loop with TimerSet_Api and
 * TimerCheck_Api and frames its replies through DealData.
 */
package com.melmerio.trans.api;

import android.app.Activity;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.IFinancialService;
import android.os.RemoteException;
import android.os.ServiceManager;

import com.melmerio.base.interfaces.EventCallback;
import com.melmerio.trans.api.constants.GlobalConstants;
import com.melmerio.trans.api.struct.DateUser;
import com.melmerio.trans.api.struct.TimeUser;
import com.melmerio.utils.ByteUtils;
import com.melmerio.utils.CommonConvert;
import com.melmerio.utils.StringUtils;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class SystemApi {
    public static int SystemInit_Api(int argc, byte[] argr)
    {
        // Stores the argument bytes as the current app directory; FormatFileSystem_Api later
        // derives the directory it deletes from this value.
        GlobalConstants.CurAppDir = CommonConvert.BytesToString(argr);
        return SystemInitSub_Api(argc , argr);
    }
    /**
     * Records the activity and, when it implements EventCallback, the event callback, then starts
     * wireless comms before delegating to the two-argument overload, which sets the directory
     * again and runs native init.
     */
    public static int SystemInit_Api(int argc, byte[] argr,Activity context)
    {
        AppContext.Context = context;
        GlobalConstants.CurAppDir = CommonConvert.BytesToString(argr);
        if( context instanceof EventCallback){
            AppContext.EventCall = (EventCallback)context;
        }
        CommApi.initWlsComm();
        return SystemInit_Api(argc , argr);
    }
    /*设置系统时间*/
    public static int SetTime_Api(DateUser  Dt,TimeUser Tm)
    {
        int iRet = 1;

        IFinancialService Service = IFinancialService.Stub
                .asInterface(ServiceManager.getService("FinancialService"));

        Calendar c = Calendar.getInstance();
        boolean clockSet = false;
        // 日期合法性检查
        if(Dt.getYear() < 2000 || Dt.getYear() > 2049
                || Dt.getDay() < 1 || Dt.getDay() > 31
                || Dt.getMon() < 1 || Dt.getMon() > 12)
        {
            return 1;
        }
        // February allows day 29 only in Gregorian leap years, so 2000 (divisible by 400) and 2024
        // accept it while 2001 returns 1.
        if(Dt.getMon() == 2)
        {
            if(Dt.getYear()%4 == 0 && (Dt.getYear()%400 == 0 || Dt.getYear()%100 != 0)) // 闰年
            {
                if(Dt.getDay() > 29) return 1;
            }
            else
            {
                if(Dt.getDay() > 28) return 1;
            }
        }
        else if(Dt.getMon() == 4 || Dt.getMon() == 6 || Dt.getMon() == 9 || Dt.getMon() == 11) // 小月
        {
            if(Dt.getDay() > 30) return 1;
        }
        else
        {
            if(Dt.getMon() == 1 || Dt.getMon() == 3 || Dt.getMon() == 5 || Dt.getMon() == 7 ||
                    Dt.getMon() == 8 || Dt.getMon() == 10 || Dt.getMon() == 12)
            {
                if(Dt.getDay() > 31) return 1;
            }
        }

        // 时间合法性检查
        if(Tm.getHour() < 0 || Tm.getHour() > 23
                || Tm.getMin() < 0 || Tm.getMin() > 59
                || Tm.getSec() < 0 || Tm.getSec() > 59)
        {
            return 1;
        }

        // The Calendar starts at the current instant in the default time zone, so the fields set
        // here are read in that zone and the milliseconds keep their current value.
        c.set(Calendar.YEAR,Dt.getYear());
        // Calendar months are zero-based, so month 3 is stored as 2.
        c.set(Calendar.MONTH,Dt.getMon()-1);
        c.set(Calendar.DAY_OF_MONTH,Dt.getDay());
        c.set(Calendar.HOUR_OF_DAY,Tm.getHour());
        c.set(Calendar.MINUTE,Tm.getMin());
        c.set(Calendar.SECOND,Tm.getSec());

        long Val = c.getTimeInMillis() ;
        // Rejects instants whose seconds count would not fit a signed 32-bit counter.
        if((Val/1000) >= Integer.MAX_VALUE) // 秒数超出 32 位范围
            return 1;

        try {
            // The binder result tells whether the clock changed; a RemoteException maps to 1, the
            // same code as a validation failure.
            clockSet = Service.setSystemClockVal(Val);
        }catch (RemoteException e){
            return 1;
        }

        // Returns 0 only when the service reports success; invalid fields, overflow or a refused
        // set all return 1.
        if(clockSet) iRet = 0;
        else iRet = 1;
        return iRet;
    }

    /*获取系统时间*/
    public static int GetTime_Api(DateUser Dt,TimeUser Tm)
    {
        // Unpacks the BCD layout written by GetSysTime_Api: two year bytes, then one byte each for
        // month, day, hour, minute and second, then the weekday.
        byte[] Tmp = new byte[30];
        byte[] temp = null;

        GetSysTime_Api(Tmp);

        // Each field is copied into a fresh zeroed buffer before BCD conversion, so year bytes
        // 0x20 0x24 give 2024.
        temp = new byte[10];
        ByteUtils.memcpy(temp, ByteUtils.subBytes(Tmp, 0, 2));
        Dt.setYear((short)MathsApi.BcdToLong_Api(temp,2));

        temp = new byte[10];
        ByteUtils.memcpy(temp, ByteUtils.subBytes(Tmp, 2, 1));
        Dt.setMon((byte)MathsApi.BcdToLong_Api(temp,1));

        temp = new byte[10];
        ByteUtils.memcpy(temp, ByteUtils.subBytes(Tmp, 3, 1));
        Dt.setDay((byte)MathsApi.BcdToLong_Api(temp,1));

        temp = new byte[10];
        ByteUtils.memcpy(temp, ByteUtils.subBytes(Tmp, 4, 1));
        Tm.setHour((byte)MathsApi.BcdToLong_Api(temp,1));

        temp = new byte[10];
        ByteUtils.memcpy(temp, ByteUtils.subBytes(Tmp, 5, 1));
        Tm.setMin((byte)MathsApi.BcdToLong_Api(temp,1));

        temp = new byte[10];
        ByteUtils.memcpy(temp, ByteUtils.subBytes(Tmp, 6, 1));
        Tm.setSec((byte)MathsApi.BcdToLong_Api(temp,1));

        // The weekday byte is stored without conversion; its values 0 (Sunday) to 6 read the same
        // in BCD and binary.
        Dt.setDow(Tmp[7]);
        return 0;
    }

    /**
     * @功能：	获取系统时间
     * @参数：	Buf －－－－－－－－ 返回时间，BCD码（年月日时分秒星期）
     * @返回：	无
     */
    public static void GetSysTime_Api(byte[] Buf)
    {
        // Builds a 16-digit string of year, month, day, hour, minute, second and weekday and packs
        // two digits per byte into 8 bytes.
        byte[] tmpBuf = new byte[8];
        // Fixed to GMT+8 regardless of the device zone, while SetTime_Api interprets its fields in
        // the default zone.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        String tmpStr = ""
                + String.valueOf(calendar.get(Calendar.YEAR))
                + StringUtils.FillStr(String.valueOf(calendar.get(Calendar.MONTH)+1),'0',2)
                + StringUtils.FillStr(String.valueOf(calendar.get(Calendar.DATE)),'0',2)
                + StringUtils.FillStr(String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)),'0',2)
                + StringUtils.FillStr(String.valueOf(calendar.get(Calendar.MINUTE)),'0',2)
                + StringUtils.FillStr(String.valueOf(calendar.get(Calendar.SECOND)),'0',2)
                + StringUtils.FillStr(String.valueOf(calendar.get(Calendar.DAY_OF_WEEK)-1),'0',2);
        // Digits '1' and '2' pack into the single byte 0x12, so the 16 ASCII digits fill all 8
        // bytes of tmpBuf.
        MathsApi.AscToBcd_Api(tmpBuf, CommonConvert.StringToBytes(tmpStr), tmpStr.length());
        // GetTime_Api passes a 30-byte buffer and reads only the first 8 bytes.
        ByteUtils.memcpy(Buf, tmpBuf);
    }
    public static int TimerSet_Api()
    {
        // The timer id is the millisecond clock cut to 31 bits, so it is never negative.
        long TimeId = System.currentTimeMillis();
        return (int)(TimeId & 0x7FFFFFFF);
    }
    public static int TimerCheck_Api(int Timeid,int ms)
    {
        int CurTime = (int)(System.currentTimeMillis() & 0x7FFFFFFF);
        int TimeMS = ms & 0x7FFFFFFF;
        // Masking the difference to 31 bits keeps elapsed time right across the wrap: a start of
        // 0x7FFFFF00 and a current value of 0x00000100 give 0x200, which is 512 ms.
        if( ((CurTime - Timeid) & 0x7FFFFFFF) >= TimeMS)
        {
            return 1;
        }
        return 0;
    }
    public static native void PlaySound_Api(int soundType,int Duration);
    private static SoundPool soundPool;
    public static void Beep_Api(int flag)
    {
        // A new single-stream pool is built on every call, and flag is passed to load as the sound
        // resource id.
        soundPool  = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        Map<Integer, Integer> soundPoolMap = new HashMap<Integer, Integer>();
        soundPoolMap.put(1, soundPool.load(AppContext.Context.getApplicationContext(), flag, 1));
        // The 100 ms wait gives the asynchronous load time to finish before play, and the 500 ms
        // wait lets the sound run before release, so the caller blocks for about 600 ms.
        Delay_Api(100);
        soundPool.play(soundPoolMap.get(1), 1, 1, 0, 0, 1);
        Delay_Api(500);
        soundPool.release();
    }
    public static void Delay_Api(int ms)
    {
        // Zero or negative values return at once; an interrupted sleep is printed and swallowed,
        // so the delay can end early.
        if(ms > 0)
        {
            try {
                Thread.sleep(ms);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    public static int GetEnv_Api(String szName,byte[] szValue,int flag, int bufsize, int Min,int Max)
    {
        // Converts the name to bytes and forwards it to the private native overload.
        return GetEnv_Api(CommonConvert.StringToBytes(szName), szValue, flag, bufsize, Min, Max);
    }
    public static int FormatFileSystem_Api(int Flag)
    {
        // Any Flag other than 1 returns 1 without touching files.
        if(Flag != 1)
        {
            return 1;
        }
        // Drops the last path segment, so "/a/b/app" deletes "/a/b"; a directory string with no
        // '/' makes lastIndexOf return -1, and substring then throws.
        int AppDirIndex = GlobalConstants.CurAppDir.lastIndexOf('/');
        String tempCurAppDir = GlobalConstants.CurAppDir.substring(0, AppDirIndex);
        int iRet = -1;
        File file = new File(tempCurAppDir);
        if(deleteDir(file)) iRet = 0;
        else iRet = -1;
        return iRet;
    }

    /**
     * Deletes depth-first and stops at the first failure, leaving the remaining entries in place;
     * a path that does not exist counts as success.
     */
    public static boolean deleteDir(File dir) {

        if (!dir.exists()) return true;
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        // 目录此时为空，可以删除
        return dir.delete();
    }
    /**
     * Frames a packet as 0x02, type, big-endian two-byte length, payload and an XOR of type,
     * length and payload, then sends SndLen + 5 bytes. For type 0x55 with payload 0x00 this gives
     * 02 55 00 01 00 54. The 100-byte buffer holds at most 95 payload bytes, and a failed send
     * closes the port and returns -1.
     */
    private static int DealData(int port,byte cmd_type,byte[] cmd_data,int SndLen)
    {
        byte edc;
        byte ch;
        int i;
        byte[] tempbuf = new byte[100];
        int pos = 0;
        int ret;

        edc = 0;
        tempbuf[pos++] = 2;
        tempbuf[pos++] = cmd_type;
        edc ^= cmd_type;
        ch = (byte)(SndLen / 256);
        tempbuf[pos++] = ch;
        edc ^= ch;
        ch = (byte)(SndLen % 256);
        edc ^= ch;
        tempbuf[pos++] = ch;
        for(i=0; i<SndLen;i++)
        {
            tempbuf[pos++] = cmd_data[i];
            edc ^= cmd_data[i];
        }
        tempbuf[pos++] = edc;

        ret = com.melmerio.trans.api.Rs232Api.PortSends_Api(port,tempbuf, SndLen + 5);
        if(ret != 0)
        {
            com.melmerio.trans.api.Rs232Api.PortClose_Api(port);
            return -1;
        }
        return 0;
    }
    /**
     * @功能： 下载密码键盘序列号
     * @参数： port -- 串口号（0 或 1）
     * @返回： 0  成功
     *          1  保存序列号失败
     *         -1  发送失败
     *         -2  超时
     *         -3  串口号错误
     *         27  按键取消
     */
    public static int DownLoadSn_Api(int port)
    {
        byte[] RecvBuf;
        byte[] SnBuf = new byte[40];
        byte[] SendBuf = new byte[10];

        int RecvLength = 100;
        int ret;
        int StartTime;
        int SnBufLen;
        int Key;
        if((port != 0) && (port != 1))
        {
            return -3;
        }

        com.melmerio.trans.api.Rs232Api.PortOpen_Api(port);
        com.melmerio.trans.api.Rs232Api.PortReset_Api(port);
        com.melmerio.trans.api.Rs232Api.PortSetBaud_Api(port,  115200,8, 0,  1);

        StartTime = TimerSet_Api();
        // Polls for up to 30 seconds; each pass checks for key 27 (cancel) and then tries to read
        // up to 100 bytes.
        while((TimerCheck_Api(StartTime,30*1000)) != 1)
        {
            Key = KeyApi.GetKey_Api();
            if(Key == 27)
            {
                com.melmerio.trans.api.Rs232Api.PortClose_Api(port);
                return 27;
            }
            RecvBuf = new byte[RecvLength];
            ret = com.melmerio.trans.api.Rs232Api.PortRecv_Api(port, RecvBuf,  100,  100);
            if(ret > 0)
            {
                switch(RecvBuf[0])
                {
                    // A 0x51 byte is answered with a single 0x52 as a handshake, and polling
                    // continues.
                    case 0x51:
                        SendBuf[0] = 0x52;
                        ret = com.melmerio.trans.api.Rs232Api.PortSends_Api(port, SendBuf,  1);
                        if(ret != 0)
                        {
                            com.melmerio.trans.api.Rs232Api.PortClose_Api(port);
                            return -1;
                        }
                        break;
                    case 0x02:
                        // Framed requests start with 0x02, and the second byte selects the
                        // command.
                        if(RecvBuf[1] == 0x54)
                        {
                            // 查询版本信息
                            ret = DealData(port, (byte)0x54, String.valueOf("V32G00").getBytes(),  6);
                            if(ret != 0)   return ret;
                        }
                        else if(RecvBuf[1] == 0x55)
                        {
                            // 写入 PINPAD 序列号
                            SnBufLen = RecvBuf[2] * 10 + RecvBuf[3];
                            if(SnBufLen < 0 || SnBufLen > SnBuf.length - 2
                                    || SnBufLen > RecvBuf.length - 4)
                            {
                                break;
                            }
                            // Stores the length as two ASCII digits ahead of the serial, so 16
                            // becomes '1' '6'.
                            SnBuf[0] = (byte)((SnBufLen / 10) + 0x30);
                            SnBuf[1] = (byte)((SnBufLen % 10) + 0x30);


                            ByteUtils.memcpy(SnBuf,2,RecvBuf,4,SnBufLen);

                            // Replies with status 0x00 and returns 0 when the save succeeds, or
                            // with 0x01 and returns 1 when it fails; the port is closed only after
                            // the reply is sent.
                            if(PedApi.PEDSavePinPadSn_Api(SnBuf) == 0)
                            {
                                SendBuf[0] = 0x00;
                                ret = DealData(port,(byte) 0x55,SendBuf, 1);
                                if(ret == 0)   { com.melmerio.trans.api.Rs232Api.PortClose_Api(port); return 0; }
                                return ret;
                            }
                            else
                            {
                                SendBuf[0] = 0x01;
                                ret = DealData(port, (byte)0x55, SendBuf,  1);
                                if(ret == 0)   { com.melmerio.trans.api.Rs232Api.PortClose_Api(port); return 1; }
                                return ret;
                            }
                        }
                        break;
                }

            }
        }
        // The 30-second window ran out without a stored serial, so the port is closed and -2 is
        // returned.
        com.melmerio.trans.api.Rs232Api.PortClose_Api(port);
        return -2;
    }
    /**
     * These operations are implemented natively; the two private ones back SystemInit_Api and the
     * String overload of GetEnv_Api.
     */
    public static native void ExitCall();
    public static native int GetTime_Api(byte[] date, byte[] time);
    public static native int DateToWeek(byte[] date);
    public static native int RunApp_Api(int Flag);
    public static native int GetVersion_Api(byte[] Out, byte[] In);
    public static native int IsParam();
    public static native int HasFactoryParam();
    public static native void ClearParamAtADD();
    public static native void GetTermInfo(byte[] TermStr);
    public static native int last(byte[] a, int b);
    public static native int minl(int a, int b);
    public static native int BatteryCheck_Api();
    public static native int BM_index(byte[] T, byte[] P);
    private static native int SystemInitSub_Api(int argc, byte[] argr);
    private static native int GetEnv_Api(byte[] szName,byte[] szValue,int flag, int bufsize, int Min,int Max);
    public static native int TestParamSign(byte[] appStr);
    public static native int ReadParam(byte[] buf);
    public static native int ReadAppInfo_Api(int position,byte[] buf);
    public static native int GetHandPinPadVer(byte[] buf);
    public static native void SetCallBackPort_Api(int CallbackPort);
    public static native int StartJumpSec_Api();
    public static native void StopJumpSec_Api();
    public static native int MainEntry(int Calltype,byte[] buf);
    public static native void DispJumpSec();
}
