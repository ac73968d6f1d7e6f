/*
 * Every method is a native serial call keyed by port number. Opening, setting line parameters,
 * sending, receiving, resetting and closing are separate calls.
 */
package com.melmerio.trans.api;

public class Rs232Api {
	public native static int PortOpen_Api(int port) ;


	public native static int PortClose_Api(int port) ;


	public native static int PortRecv_Api(int port, byte[] buf, int maxLength, int timeout);
	
	public native static int PortSends_Api(int port, byte[] buf, int length);
	
	public native static int PortReset_Api(int port);
	
	public native static int PortSetBaud_Api(int Port, int Baud, int Parity, int DataBits,int StopBit);

	public native static void ChangCom(byte[] port);
}
