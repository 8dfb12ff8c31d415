/*
 * Plays a 200 ms beep on the notification stream. The ToneGenerator is created on first use and
 * reused by every later call.
 */
package com.cydevex.im.logic.chat_root.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * 新消息的提示音（一声短促的提示音）。
 */
public class PromtHelper
{
	private static ToneGenerator toneGenerator = null;

	public static void messagePromt(Context context)
	{
		if(toneGenerator == null)
			toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80);
		toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 200);
	}
}
