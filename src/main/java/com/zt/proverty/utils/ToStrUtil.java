/*
 * Turns any object into text, giving an empty string for null or for the literal text null.
 */
package com.zt.proverty.utils;

/**
 * 对象转字符串工具类，null 转为空字符串
 * 
 *
 */
public class ToStrUtil {
	
	public static String toStr(Object obj) {
		return (obj==null||"null".equals(obj.toString()))?"":obj.toString();
	}

}
