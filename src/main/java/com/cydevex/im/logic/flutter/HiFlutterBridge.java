/*
 * A lazily created process-wide instance holds the channel last set by HiFlutterActivity.onResume.
 * fire drops the event without error while no page has been shown.
 */
package com.cydevex.im.logic.flutter;

import io.flutter.plugin.common.MethodChannel;

/**
 * 原生向Flutter（Dart端）发送事件的桥：通过最近显示的Flutter页面的"HiFlutterBridge"通道发出。
 */
public class HiFlutterBridge
{
	private static HiFlutterBridge instance = null;

	private MethodChannel channel = null;

	public static HiFlutterBridge getInstance()
	{
		if(instance == null)
			instance = new HiFlutterBridge();
		return instance;
	}

	/** 由HiFlutterActivity在页面显示时设置 */
	void setChannel(MethodChannel channel)
	{
		this.channel = channel;
	}

	public void fire(String event, Object args)
	{
		if(channel != null)
			channel.invokeMethod(event, args);
	}
}
