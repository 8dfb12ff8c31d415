/*
 * Static helpers for local time text, dp-to-pixel conversion, a left icon on a TextView, and a
 * long toast that any thread can raise on the main thread.
 */
package com.cydevex.im.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.cydevex.im.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 应用自已的工具方法。
 */
public class ToolKits
{
	/** 当前时间戳（毫秒） */
	public static long getTimeStamp()
	{
		return System.currentTimeMillis();
	}

	/** 当前本地时间，格式"yyyy-MM-dd HH:mm:ss"（与sqlite的datetime('now','localtime')可比） */
	public static String getDate()
	{
		return getDate(0);
	}

	/** secondsAgo秒之前的本地时间，格式"yyyy-MM-dd HH:mm:ss" */
	public static String getDate(long secondsAgo)
	{
		// Seconds become milliseconds before subtracting, so getDate(600) is the local time ten
		// minutes back.
		return getDate(getTimeStamp() - secondsAgo * 1000L, "yyyy-MM-dd HH:mm:ss");
	}

	/** 将毫秒时间按给定格式转为本地时间文本 */
	public static String getDate(long timeMs, String pattern)
	{
		// A new formatter per call keeps the non-thread-safe SimpleDateFormat from being shared;
		// it uses the default locale and time zone.
		return new SimpleDateFormat(pattern).format(new Date(timeMs));
	}

	public static int dip2px(Context context, float dipValue)
	{
		// Adding 0.5 before the cast rounds to nearest: 3dp at density 1.5 gives 4.5, plus 0.5
		// makes 5.0, so 5px.
		return (int) (dipValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 给TextView设置左侧图标 */
	public static void setDrawLeft(Context context, int drawableResId, TextView tv)
	{
		Drawable d = context.getResources().getDrawable(drawableResId, null);
		// setCompoundDrawables draws nothing without bounds, so the minimum size is set first.
		d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
		tv.setCompoundDrawables(d, null, null, null);
	}

	/** 本地用户信息丢失等致命错误的提示（可在任意线程调用） */
	public static void fetalErrorAlert(final Context context)
	{
		// Toasts need a Looper thread, so posting to the main looper lets background callers use
		// this.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, R.string.general_fetal_error, Toast.LENGTH_LONG).show();
			}
		});
	}
}
