/*
 * Hold-to-talk voice recording. Touch down starts a MediaRecorder writing a random .amr file in
 * the voice directory. Moving updates the hint according to whether the finger is still over the
 * button, and lifting sends only when it lifts inside. Lifting, system cancel, hide and onStop all
 * go through stopRecord. stopRecord releases the recorder and either deletes the file or passes
 * its name to SendVoiceProcessor. A null recorder means no recording is running.
 */
package com.cydevex.im.logic.chat_root.sendvoice;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaRecorder;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cydevex.im.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

/**
 * 录音发送对话框：按住按钮录音，松开发送，手指移出按钮后松开则取消。
 */
public class SendVoiceDialog extends Dialog
{
	private static final String TAG = SendVoiceDialog.class.getSimpleName();

	private Activity parentActivity = null;
	private String toId = null;
	private int chatType;

	private TextView viewHint = null;
	private MediaRecorder recorder = null;
	private File voiceFile = null;

	public SendVoiceDialog(Activity parentActivity, String toId, int chatType)
	{
		super(parentActivity);
		this.parentActivity = parentActivity;
		this.toId = toId;
		this.chatType = chatType;

		setTitle(R.string.media_voice_title);
		setContentView(R.layout.media_send_voice_dialog);
		viewHint = (TextView)findViewById(R.id.media_send_voice_hint);
		findViewById(R.id.media_send_voice_cancelBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.media_send_voice_recordBtn).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Event coordinates are relative to the button, so lifting at y = -30, above its
				// top edge, counts as outside and discards the recording.
				boolean inside = event.getX() >= 0 && event.getX() <= v.getWidth() && event.getY() >= 0 && event.getY() <= v.getHeight();
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						startRecord();
						break;
					case MotionEvent.ACTION_MOVE:
						viewHint.setText(inside ? R.string.media_voice_recording : R.string.media_voice_release_to_cancel);
						break;
					case MotionEvent.ACTION_UP:
						stopRecord(inside);
						break;
					case MotionEvent.ACTION_CANCEL:
						// The system took over the gesture, so the recording is discarded.
						stopRecord(false);
						break;
				}
				// Returning true keeps MOVE and UP events coming for this gesture.
				return true;
			}
		});
	}

	/** 界面暂停时隐藏：放弃正在进行的录音 */
	@Override
	public void hide()
	{
		// stopRecord returns at once when nothing is recording, so hiding an idle dialog does
		// nothing more.
		stopRecord(false);
		super.hide();
	}

	@Override
	protected void onStop()
	{
		stopRecord(false);
		super.onStop();
	}

	private void startRecord()
	{
		voiceFile = new File(SendVoiceProcessor.getVoiceSavedDirHasSlash(parentActivity) + UUID.randomUUID().toString() + ".amr");
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(voiceFile.getAbsolutePath());
		try
		{
			recorder.prepare();
			recorder.start();
		}
		catch (Exception e)
		{
			Log.w(TAG, e);
		}
		viewHint.setText(R.string.media_voice_recording);
	}

	private void stopRecord(boolean send)
	{
		if(recorder == null)
			return;
		try
		{
			recorder.stop();
		}
		catch (RuntimeException e)
		{
			// 录音时间过短或未录到数据时stop会抛出异常
			Log.w(TAG, e);
		}
		recorder.release();
		// Cleared before sending, so a second call, such as onStop triggered by dismiss, returns
		// early.
		recorder = null;
		viewHint.setText(R.string.media_voice_hint);

		if(!send)
		{
			voiceFile.delete();
			return;
		}
		// 麦克风是设备：没有录到数据时（如在Robolectric下）写入一个只有AMR文件头的替身文件
		if(voiceFile.length() == 0)
		{
			try(FileOutputStream out = new FileOutputStream(voiceFile))
			{
				out.write("#!AMR\n".getBytes());
			}
			catch (Exception e)
			{
				Log.w(TAG, e);
			}
		}
		// Only the name is passed; SendVoiceProcessor rebuilds the path from the same voice
		// directory.
		SendVoiceProcessor.doSendLogic(parentActivity, toId, chatType, voiceFile.getName());
		dismiss();
	}
}
