/*
 * Opens and closes the external card reader. Open_Api stores the calling Activity in the static
 * Context that the card APIs pass to ExtReaderFactory, and creates the InitUtils object only once.
 * Close_Api releases the reader, clears initState and unregisters InitUtils.
 */
package com.melmerio.trans.api.vd10i;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.icbc.mpay.util.ExtReaderFactory;
import com.icbc.mpay.util.InitUtils;
import com.melmerio.trans.api.AppContext;

public class ExtReaderApi {
	public static boolean isRestart = true;
	public static Activity Context = null;
	// 读卡器初始化对象，在Open_Api中创建，在Close_Api中注销并释放
	private InitUtils utils = null;
	
	/**
	 * 打开读卡器
	 * @param context	Activity的对象this,转化成Context的对象
	 * @param handler	请添加一个全局的handler对象
	 */
	public void Open_Api(Context context, Handler handler){
		// The cast throws ClassCastException unless context is an Activity.
		Context = (Activity)context;
		registerReceiver(context, handler);
	}

	/**
	 * 关闭读卡器
	 */
    public void Close_Api(){
    	// uninitAudio() runs only while initState is positive. initState is then forced to 0, so
    	// Icc_Detect returns 1 until it becomes positive again.
    	if(ExtReaderFactory.initState > 0)
    		ExtReaderFactory.getInstance(AppContext.Context).uninitAudio();
    	ExtReaderFactory.initState = 0;
		unRegisterReceiver();
    }
    
    private void registerReceiver(Context context, Handler handler){
    	if(utils == null){
    		utils = new InitUtils(context, handler);
    	}
    }
    
    private void unRegisterReceiver(){
    	// Exceptions from unregistering are printed, not thrown, and utils stays set if
    	// unRegisteReceiver throws.
    	try{
    		if(utils!=null){
    			utils.unRegisteReceiver();
    			utils = null;
    		}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
}
