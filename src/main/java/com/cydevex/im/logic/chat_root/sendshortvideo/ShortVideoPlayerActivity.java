/*
 * Plays a short video in a VideoView. A "path" extra plays at once. Otherwise the "url" is
 * downloaded on the thread pool into "dir", saved under the url's fileName query parameter, and
 * playback starts only if the download succeeds. The label shows the file being played, the
 * downloading text or the failure text.
 */
package com.cydevex.im.logic.chat_root.sendshortvideo;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.VideoView;

import com.cydevex.im.R;
import com.cydevex.im.network.http.HttpRestHelper;

import java.io.File;

/**
 * 短视频播放：extra "path" 为本地文件；或 "url" + "dir"：先下载到 dir（以url中的文件名保存）再播放。
 */
public class ShortVideoPlayerActivity extends Activity
{
	private TextView viewPath = null;
	private VideoView videoView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.media_short_video_player);
		viewPath = (TextView)findViewById(R.id.media_short_video_player_path);
		videoView = (VideoView)findViewById(R.id.media_short_video_player_video);

		String path = getIntent().getStringExtra("path");
		if(path != null)
			play(path);
		else
		{
			final String url = getIntent().getStringExtra("url");
			// The url must carry a fileName parameter: for ...?fileName=abc.mp4 the file is saved
			// as dir/abc.mp4.
			final File dest = new File(getIntent().getStringExtra("dir"), Uri.parse(url).getQueryParameter("fileName"));
			viewPath.setText(R.string.media_file_downloading);
			new AsyncTask<Object, Integer, Boolean>()
			{
				@Override
				protected Boolean doInBackground(Object... params)
				{
					// The download writes straight into dest, so its directory is created first if
					// missing.
					dest.getParentFile().mkdirs();
					return HttpRestHelper.downloadFile(url, dest, null);
				}

				@Override
				protected void onPostExecute(Boolean ok)
				{
					if(ok)
						play(dest.getAbsolutePath());
					else
					{
						// Removes whatever part of the file was written.
						dest.delete();
						viewPath.setText(R.string.media_file_download_failed);
					}
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	private void play(String path)
	{
		viewPath.setText(path);
		videoView.setVideoPath(path);
		videoView.start();
	}
}
