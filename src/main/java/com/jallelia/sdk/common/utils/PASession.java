/*
 * Holds a session string shared process-wide through a public static field; it starts as null, and
 * any class may read or replace it.
 */
package com.jallelia.sdk.common.utils;

public class PASession {
	/**
	 * 设置客户端给服务器端的session值
	 */
	public static String session = null;
}
