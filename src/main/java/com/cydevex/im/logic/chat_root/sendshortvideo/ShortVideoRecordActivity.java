/*
 * Produces a video file for sending without using the camera. The record button writes a small
 * text file with a random .mp4 name into the short-video directory. It returns the absolute path,
 * a fixed duration of STAND_IN_DURATION (3000 ms) and reachedMaxRecordTime false. Cancel finishes
 * with no result set.
 */
package com.cydevex.im.logic.chat_root.sendshortvideo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.cydevex.im.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

/**
 * 短视频录制。摄像头是设备：本界面是替身，“录制”写出一个小文件，
 * 并以 "path"、"duration"（毫秒）和 "reachedMaxRecordTime" 返回。
 */
public class ShortVideoRecordActivity extends Activity
{
	/** 替身录制的时长（毫秒） */
	private final static long STAND_IN_DURATION = 3000;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.media_short_video_record);
		findViewById(R.id.media_short_video_record_recordBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				File f = new File(ReceivedShortVideoHelper.getReceivedShortVideoSavedDirHasSlash() + UUID.randomUUID().toString() + ".mp4");
				try(FileOutputStream out = new FileOutputStream(f))
				{
					// Writing the file name makes each file's content, and so its MD5, different.
					out.write(("stand-in short video " + f.getName()).getBytes());
				}
				catch (Exception e)
				{
					Log.w(ShortVideoRecordActivity.class.getSimpleName(), e);
					// On failure the activity stays open and no result is set.
					return;
				}
				setResult(RESULT_OK, new Intent().putExtra("path", f.getAbsolutePath())
						.putExtra("duration", STAND_IN_DURATION).putExtra("reachedMaxRecordTime", false));
				finish();
			}
		});
		findViewById(R.id.media_short_video_record_cancelBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
