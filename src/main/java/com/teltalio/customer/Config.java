/*
 * Mutable statics that hold their defaults until set: VERSION "0.0", the screen fields 0,
 * TicketMakDays 60.
 */
package com.teltalio.customer;

/**
 * 客户端运行参数, 由BaseApplication在启动时填写
 */
public class Config {
	/** 当前版本名称 */
	public static String VERSION = "0.0";
	/** 屏幕宽高(像素)与密度 */
	public static int _ScreenWidth;
	public static int _ScreenHeight;
	public static float _Density;
	/** 车票预售天数 */
	public static int TicketMakDays = 60;
}
