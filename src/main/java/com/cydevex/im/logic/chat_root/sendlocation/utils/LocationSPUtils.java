/*
 * Thin static wrappers over the private "im_sp" preferences file. Each call reopens the file.
 * Reads return "" or 0 for a missing key. Writes use apply, so they reach disk asynchronously, but
 * a following read in the same process already sees the new value.
 */
package com.cydevex.im.logic.chat_root.sendlocation.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 简单的SharedPreferences存取（缺省值：字符串为""，长整数为0）。
 */
public class LocationSPUtils
{
	private static SharedPreferences sp(Context context)
	{
		return context.getSharedPreferences("im_sp", Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key)
	{
		return sp(context).getString(key, "");
	}

	public static void putString(Context context, String key, String value)
	{
		sp(context).edit().putString(key, value).apply();
	}

	public static long getLong(Context context, String key)
	{
		return sp(context).getLong(key, 0L);
	}

	public static void putLong(Context context, String key, long value)
	{
		sp(context).edit().putLong(key, value).apply();
	}
}
