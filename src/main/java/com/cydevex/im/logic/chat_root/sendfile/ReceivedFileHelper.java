package com.cydevex.im.logic.chat_root.sendfile;

import com.cydevex.im.MyApplication;

/**
 * 收到的文件的辅助方法.
 */
public class ReceivedFileHelper
{
	/** 收到的文件的保存目录 */
	public static String getReceivedFileSavedDirHasSlash()
	{
		return MediaSendHelper.dirHasSlash(MyApplication.getInstance2(), "file");
	}
}
