/*
 * Builds the local directory and server URLs for short videos. The directory is the "shortvideo"
 * folder. The thumbnail's server name is the video name plus ".jpg", which is the name
 * SendShortVideoProcessor uploads the thumb under.
 */
package com.cydevex.im.logic.chat_root.sendshortvideo;

import android.content.Context;

import com.cydevex.im.MyApplication;
import com.cydevex.im.logic.chat_root.sendfile.MediaSendHelper;
import com.cydevex.im.network.http.HttpRestHelper;

/**
 * 短视频（录制的和收到的）的辅助方法.
 */
public class ReceivedShortVideoHelper
{
	/** 短视频文件的保存目录 */
	public static String getReceivedShortVideoSavedDirHasSlash()
	{
		// The context comes from the application instance, so callers need none.
		return MediaSendHelper.dirHasSlash(MyApplication.getInstance2(), "shortvideo");
	}

	/** 短视频（服务端文件名为fileName）的下载地址 */
	public static String getShortVideoDownloadURL(Context context, String fileName, String fileMd5)
	{
		return HttpRestHelper.getDownloadUrl(MyApplication.SHORTVIDEO_DOWNLOADER_CONTROLLER_URL_ROOT, fileName);
	}

	/** 短视频首帧缩略图（服务端文件名为 fileName + ".jpg"）的下载地址 */
	public static String getShortVideoThumbDownloadURL(Context context, String fileName)
	{
		return HttpRestHelper.getDownloadUrl(MyApplication.SHORTVIDEO_THUMB_DOWNLOADER_CONTROLLER_URL_ROOT, fileName + ".jpg");
	}
}
