package com.cydevex.im.logic.chat_root.sendimg;

import android.content.Context;

import com.cydevex.im.logic.chat_root.sendfile.MediaSendHelper;

/**
 * 发送图片的辅助方法.
 */
public class SendImageHelper
{
	/**
	 * 发出的图片（以及位置预览图、短视频缩略图）的保存目录，也是聊天列表图片加载器的缓存目录。
	 */
	public static String getSendPicSavedDirHasSlash(Context context)
	{
		return MediaSendHelper.dirHasSlash(context, "sendpic");
	}
}
