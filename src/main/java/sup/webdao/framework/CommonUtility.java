/*
 * Static helpers that check input against regular expressions and format the current time with the
 * app's shared date format; null input returns false instead of throwing.
 */
package sup.webdao.framework;

import java.util.Date;

import sup.yao.m.config.WebUrlInterface;

public class CommonUtility {

	/**
	 * 整数或小数，如 "12"、"-3"、"12.5"
	 */
	public static boolean IsNumber(String str) {
		if (str == null) {
			return false;
		}
		// matches must fit the whole string: "-3" and "12.5" pass, while "12." and ".5" fail.
		return str.matches("-?\\d+(\\.\\d+)?");
	}

	/**
	 * 邮箱格式
	 */
	public static boolean IsEmail(String str) {
		if (str == null) {
			return false;
		}
		return str.matches("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
	}

	/**
	 * 当前日期时间，格式 yyyy-MM-dd HH:mm:ss
	 */
	public static String GetTime() {
		return WebUrlInterface.AppSetting.dateTimeFormat.format(new Date());
	}
}
