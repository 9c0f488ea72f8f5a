/*
 * Screen width and height in pixels; both stay 0 until BaseApplication.onCreate assigns them.
 */
package com.milatec.frame.config;

/**
 * 屏幕尺寸（像素），由BaseApplication启动时设置
 */
public class Settings {
	public static int displayWidth;
	public static int displayHeight;
}
