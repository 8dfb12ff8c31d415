/*
 * Sends in-app broadcasts for two events, and registers receivers for one of them: a location
 * preview upload with the file name under "fname", and a group avatar cache reset with the group
 * id under "gid". Every send sets this app's package on the intent.
 */
package com.cydevex.im.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 应用内广播（只发给本应用）。
 */
public class BroadcastToolKits
{
	private final static String ACTION_LOCATION_PREVIEW_UPLOADED = "com.cydevex.im.LOCATION_MSG_PREVIEW_IMG_UPLOADED";
	private final static String ACTION_RESET_GROUP_AVATAR_CACHE = "com.cydevex.im.RESET_GROUP_AVATAR_CACHE";

	/** 位置消息的地图预览图已上传（extra "fname"：文件名） */
	public static void locationMsgPreviewImgUploaded_SEND(Context context, String fileName)
	{
		send(context, new Intent(ACTION_LOCATION_PREVIEW_UPLOADED).putExtra("fname", fileName));
	}

	public static void locationMsgPreviewImgUploaded_REGISTER(Context context, BroadcastReceiver receiver)
	{
		// With RECEIVER_NOT_EXPORTED the receiver gets no broadcasts from other apps; the same
		// receiver object must later go to UNREGISTER.
		context.registerReceiver(receiver, new IntentFilter(ACTION_LOCATION_PREVIEW_UPLOADED), Context.RECEIVER_NOT_EXPORTED);
	}

	public static void locationMsgPreviewImgUploaded_UNREGISTER(Context context, BroadcastReceiver receiver)
	{
		context.unregisterReceiver(receiver);
	}

	/** 群成员变动后群头像缓存需重置（extra "gid"） */
	public static void resetGroupAvatarCache_SEND(Context context, String gid)
	{
		send(context, new Intent(ACTION_RESET_GROUP_AVATAR_CACHE).putExtra("gid", gid));
	}

	private static void send(Context context, Intent intent)
	{
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
}
