// Stand-in for the maker's Android framework class com.eva.android.IntentFactory: only the members this app calls.
package com.eva.android;

import android.content.Context;
import android.content.Intent;

/**
 * Intents for the short-video player (the app's sendshortvideo.ShortVideoPlayerActivity).
 */
public class IntentFactory
{
	private static final String SHORT_VIDEO_PLAYER = "com.cydevex.im.logic.chat_root.sendshortvideo.ShortVideoPlayerActivity";

	/** Plays a local file: extra "path". */
	public static Intent createShortVideoPlayerActivityIntent_fromFile(Context context, String filePath)
	{
		return new Intent().setClassName(context, SHORT_VIDEO_PLAYER).putExtra("path", filePath);
	}

	/** Downloads url into the directory saveToDir, then plays it: extras "url" and "dir". */
	public static Intent createShortVideoPlayerActivityIntent_fromUrl(Context context, String url, String saveToDir)
	{
		return new Intent().setClassName(context, SHORT_VIDEO_PLAYER).putExtra("url", url).putExtra("dir", saveToDir);
	}
}
