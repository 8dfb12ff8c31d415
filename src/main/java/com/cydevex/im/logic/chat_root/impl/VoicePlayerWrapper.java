package com.cydevex.im.logic.chat_root.impl;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.util.Log;

import com.cydevex.im.MyApplication;
import com.cydevex.im.logic.chat_root.AbstractChattingListAdapter;
import com.cydevex.im.logic.chat_root.meta.Message;
import com.cydevex.im.logic.chat_root.sendvoice.SendVoiceProcessor;
import com.cydevex.im.network.http.HttpRestHelper;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

/**
 * 聊天界面的语音消息播放器：同一时间只播放一条语音。正在播放的消息由子类保存（通常保存在adapter中），
 * 以便列表行被复用后仍能判断哪一行在播放。收到的语音本地没有时先下载。
 */
public abstract class VoicePlayerWrapper
{
	private static final String TAG = VoicePlayerWrapper.class.getSimpleName();

	private Activity parentActivity = null;
	private AbstractChattingListAdapter adapter = null;
	private MediaPlayer mediaPlayer = null;

	public VoicePlayerWrapper(Activity parentActivity, AbstractChattingListAdapter adapter)
	{
		this.parentActivity = parentActivity;
		this.adapter = adapter;
	}

	protected abstract Message getCurrentVoicePlayingCME();

	protected abstract void setCurrentVoicePlayingCME(Message entity);

	public boolean isEntityVoicePlaying(Message entity)
	{
		return entity != null && entity == getCurrentVoicePlayingCME();
	}

	public void setPlayingStatus(Message entity, boolean playing)
	{
		if(playing)
			setCurrentVoicePlayingCME(entity);
		else if(isEntityVoicePlaying(entity))
			setCurrentVoicePlayingCME(null);
		adapter.notifyDataSetChanged();
	}

	public void clearPlayingStatus(boolean notify)
	{
		setCurrentVoicePlayingCME(null);
		if(notify)
			adapter.notifyDataSetChanged();
	}

	/**
	 * 播放语音消息（先停止正在播放的）。本地没有该语音文件时，needDownload为true则下载后再播放。
	 * @return false表示无法播放
	 */
	public boolean playVoice(final Message entity, boolean needDownload)
	{
		stopPlayer();
		final File f = new File(SendVoiceProcessor.getVoiceSavedDirHasSlash(parentActivity) + entity.getText());
		if(f.exists())
			return play(entity, f);
		if(!needDownload || entity.isOutgoing())
			return false;

		new AsyncTask<Object, Integer, Boolean>() {
			@Override
			protected void onPreExecute() {
				entity.getDownloadStatus().setStatus(Message.DownloadStatus.PROCESSING);
				entity.getDownloadStatus().setProgress(0);
				adapter.notifyDataSetChanged();
			}

			@Override
			protected Boolean doInBackground(Object... params) {
				String url = HttpRestHelper.getDownloadUrl(MyApplication.BINARY_DOWNLOAD_CONTROLLER_URL_ROOT, entity.getText());
				return HttpRestHelper.downloadFile(url, f, new Observer() {
					@Override
					public void update(Observable o, Object arg) {
						publishProgress((Integer) arg);
					}
				});
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				entity.getDownloadStatus().setProgress(values[0]);
				adapter.notifyDataSetChanged();
			}

			@Override
			protected void onPostExecute(Boolean ok) {
				entity.getDownloadStatus().setStatus(ok ? Message.DownloadStatus.PROCESS_OK : Message.DownloadStatus.PROCESS_FAILD);
				// 下载期间用户可能已停止或换播了别的语音
				if(!ok || !isEntityVoicePlaying(entity) || !play(entity, f))
				{
					if(isEntityVoicePlaying(entity))
						setCurrentVoicePlayingCME(null);
				}
				adapter.notifyDataSetChanged();
			}
		}.execute();
		return true;
	}

	private boolean play(final Message entity, File f)
	{
		try
		{
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(f.getAbsolutePath());
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopVoice();
				}
			});
			mediaPlayer.prepare();
			mediaPlayer.start();
			return true;
		}
		catch (Exception e)
		{
			Log.w(TAG, "语音播放失败：" + f, e);
			stopPlayer();
			return false;
		}
	}

	/** 停止播放并清除播放状态 */
	public void stopVoice()
	{
		stopPlayer();
		clearPlayingStatus(true);
	}

	private void stopPlayer()
	{
		if(mediaPlayer != null)
		{
			try {
				mediaPlayer.stop();
			} catch (Exception e) {
				// 未开始播放时stop会抛出异常
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	public void release()
	{
		stopPlayer();
		setCurrentVoicePlayingCME(null);
	}
}
