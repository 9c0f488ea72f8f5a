/*
 * Tests for 11 digits: '1', then a digit from 3 to 9, then nine more digits.
 */
package com.milatec.frame.tool;

public class Toolkit {
	/**
	 * 是否为11位手机号
	 */
	public static boolean isMobile(String phone) {
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}
}
