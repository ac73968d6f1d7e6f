package com.melmerio.trans.api;

public class KeyApi 
{
	public static volatile int KEYCODE = 0;
	public KeyApi()
	{
		
	}
	public static void KBFlush_Api()
	{
		KEYCODE = 0;
	}
	
	/*
	 * 将系统按键码转换为终端键值，未列出的按键码原样返回
	 */
	public static int KeyValueSwitch(char keyCode){    
		int iKeyCode = keyCode;
        switch(keyCode){
        case '\b':
        	iKeyCode = 27;
            break;
        case '\u000b':
        	iKeyCode = 5;
            break;
        case '\u0014':
        	iKeyCode = 20;
            break;
        case '\u0015':
        	iKeyCode = 24;
            break;
        case '\u001c':
        	iKeyCode = 13;
            break;
        case '*':
        	iKeyCode = '*';
            break;
        case ':':
        	iKeyCode = '#';
            break;
        case '<':
        	iKeyCode = 6;
            break;
        case 'g':
        	iKeyCode = 10;
            break;
        case 'l':
        	iKeyCode = 11;
            break;
        case 'q':
        	iKeyCode = 2;
            break;
        case 'u':
        	iKeyCode = 8;
            break;
        case 'w':
        	iKeyCode = 12;
            break;
        case 'y':
        	iKeyCode = 3;
            break;
        case '\u0081':
        	iKeyCode = 16;
            break;
        case '\u0089':
        	iKeyCode = 1;
            break;
        case '\u008a':
        	iKeyCode = 9;
            break;
        case '\u008b':
        	iKeyCode = 21;
            break;
        case '\u008d':
        	iKeyCode = 25;
            break;
        case '\u008f':
        	iKeyCode = 4;
            break;
        case '\u00e6':
        	iKeyCode = 7;
            break;
        case '\u00e8':
        	iKeyCode = 13;
            break;
        default:
        	break;
        }
        return iKeyCode;	
    }
	/*
	 * 从系统获取键盘码
	 */
	public static synchronized int GetKey_Api()
	{
		int TempKey = KEYCODE;
		
		if(TempKey != 0)
			KBFlush_Api();
		return TempKey;
	}	
	/*
	 * 设置键盘码
	 */
	public static synchronized void SetKey_Api(int key)
	{
		KEYCODE = key;
	}
	public static  void TipAndWaitEx_Api(String msg)
	{		
		LcdApi.ScrDisp_Api(0,0, msg, 0);
		WaitAnyKey_Api(10);
	}
	
	public static int WaitKey_Api()
	{	
	    int nKey;
	    
		KBFlush_Api();
	    do {
	    	nKey = GetKey_Api();
	    } while (nKey == 0);
	    
	    return nKey;
	}
	public static int WaitAnyKey_Api(int iTimeOut)
	{
		int timerid = SystemApi.TimerSet_Api();
		KBFlush_Api();
		int iKeyCode;
		
		for(;;)
		{
			if((iKeyCode = GetKey_Api()) != 0)
			{
				return iKeyCode;
			}
			
			if(SystemApi.TimerCheck_Api(timerid, iTimeOut*1000) == 1)
			{
				iKeyCode = -2;
				break;
			}
		}
		
		return iKeyCode;
	}
	
	public static int WaitEnterAndEscKey_Api(int TimeOut)
	{
		int iKeyCode;
		int timerid = SystemApi.TimerSet_Api();
		KBFlush_Api();
		
		while(true)
		{
			iKeyCode=GetKey_Api();
			if((iKeyCode==27)||(iKeyCode==13))
				break;
			if(SystemApi.TimerCheck_Api(timerid,TimeOut*1000)==1)
			{
				iKeyCode=-2;//等待超时
				break;
			}			
		}
		return iKeyCode;
	}
	//等待超时返回-2，确认键或取消键返回其键码，其他按键重新计时
	public static int WaitKey_Api(int TimeOut)
	{
		int iKeyCode;
		int timerid=SystemApi.TimerSet_Api();
		KBFlush_Api();		
		while(true)
		{			
			iKeyCode=GetKey_Api();
			if((iKeyCode==27)||(iKeyCode==13))
				break;
			if(SystemApi.TimerCheck_Api(timerid,TimeOut*1000)==1)
			{
				iKeyCode=-2;//等待超时
				break;
			}	
			if(iKeyCode!=0)
				timerid=SystemApi.TimerSet_Api();
		}
		return iKeyCode;
	}
	
	

}
