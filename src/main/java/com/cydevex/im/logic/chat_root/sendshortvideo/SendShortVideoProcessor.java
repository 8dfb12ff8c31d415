/*
 * Sends one recorded video. doSend puts the file's MD5 and size into a FileMeta and writes a
 * first-frame JPEG into the picture directory. It then adds the outgoing message to the chat list
 * and hands the video and thumb to the big-file upload manager. The chat message goes out only
 * after the upload observer reports true, and it reuses the fingerprint of the list entry so both
 * refer to the same message. If the video can't be read or the thumb can't be written, a toast is
 * shown and nothing is queued.
 */
package com.cydevex.im.logic.chat_root.sendshortvideo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import com.cydevex.im.MyApplication;
import com.cydevex.im.R;
import com.cydevex.im.logic.chat_root.meta.FileMeta;
import com.cydevex.im.logic.chat_root.meta.Message;
import com.cydevex.im.logic.chat_root.meta.MessageExt;
import com.cydevex.im.logic.chat_root.sendfile.MediaSendHelper;
import com.cydevex.im.logic.chat_root.sendimg.SendImageHelper;
import com.eva.android.widget.WidgetUtils;

import net.x52im.mobileimsdk.server.protocal.Protocal;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Observable;
import java.util.Observer;

/**
 * 短视频发送：短视频消息进入聊天列表，视频及其首帧缩略图（文件名 + ".jpg"）上传到服务端，完成后发出短视频消息。
 */
public class SendShortVideoProcessor
{
	private static final String TAG = SendShortVideoProcessor.class.getSimpleName();

	private Activity context = null;
	private int chatType;
	private String toId = null;
	/** 对方昵称（临时聊天发送时需要） */
	private String toName = null;
	private String path = null;
	/**
	 * Used only in the log line; doSendLogic passes 0.
	 */
	private long durationMs;
	/**
	 * Used only in the log line; doSendLogic passes false.
	 */
	private boolean reachedMaxRecordTime;

	public SendShortVideoProcessor(Activity context, int chatType, String toId, String toName, String path
			, long durationMs, boolean reachedMaxRecordTime)
	{
		this.context = context;
		this.chatType = chatType;
		this.toId = toId;
		this.toName = toName;
		this.path = path;
		this.durationMs = durationMs;
		this.reachedMaxRecordTime = reachedMaxRecordTime;
	}

	public void doSend()
	{
		final File video = new File(path);
		// For abc.mp4 the thumb is <picture dir>/abc.mp4.jpg, which is also the name uploaded to
		// the thumb URL root.
		final File thumb = new File(SendImageHelper.getSendPicSavedDirHasSlash(context) + video.getName() + ".jpg");
		final FileMeta fm;
		try
		{
			// Both steps share one try, so a failure in either stops the send before any message
			// is added.
			fm = new FileMeta(video.getName(), MediaSendHelper.fileMd5(video), video.length(), path);
			saveFirstFrame(thumb);
		}
		catch (Exception e)
		{
			Log.w(TAG, e);
			WidgetUtils.showToast(context, context.getString(R.string.media_file_invalid), WidgetUtils.ToastType.WARN);
			return;
		}
		Log.i(TAG, "发送短视频" + path + "，时长" + durationMs + "ms，达到最大时长：" + reachedMaxRecordTime);

		final String fingerPrint = Protocal.genFingerPrint();
		final Message m = MessageExt.createChatMsgEntity_OUTGO_SHORTVIDEO(fm, fingerPrint);
		MediaSendHelper.addOutgoing(context, chatType, toId, m);
		// URL roots, names and files are parallel arrays: index 0 is the video and index 1 the
		// thumb.
		MyApplication.getInstance(context).getBigFileUploadManager().upload(chatType, m
				, new String[]{MyApplication.SHORTVIDEO_UPLOADER_CONTROLLER_URL_ROOT, MyApplication.SHORTVIDEO_THUMB_UPLOADER_CONTROLLER_URL_ROOT}
				, new String[]{video.getName(), thumb.getName()}, new File[]{video, thumb}, false
				, new Observer() {
					@Override
					public void update(Observable o, Object ok) {
						// The argument is cast to Boolean, so the manager must pass one. On false,
						// the status is left as it is and no message is sent.
						if((Boolean)ok)
						{
							m.setSendStatusSecondary(Message.SEND_STATUS_SECONDARY_NONE);
							MediaSendHelper.sendFileMeta(context, chatType, toId, toName, fm, fingerPrint, true);
						}
					}
				});
	}

	/** 保存视频首帧为缩略图；取不到画面时（解码器是设备能力，如在Robolectric下）用一张纯色图代替 */
	private void saveFirstFrame(File thumb) throws Exception
	{
		Bitmap frame = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try
		{
			// Only RuntimeException is caught, so a bad source or missing decoder leaves frame
			// null. release runs in every case.
			retriever.setDataSource(path);
			frame = retriever.getFrameAtTime();
		}
		catch (RuntimeException e)
		{
			Log.w(TAG, e);
		}
		finally
		{
			retriever.release();
		}
		// Covers both a thrown error and getFrameAtTime returning null. The 160x120 dark gray
		// image means there is always a second file to upload.
		if(frame == null)
		{
			frame = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
			frame.eraseColor(Color.DKGRAY);
		}
		// A write failure propagates to doSend, which aborts the send.
		try(FileOutputStream out = new FileOutputStream(thumb))
		{
			frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
		}
	}

	/** 重发：再次上传并发送 */
	public static void doSendLogic(Context context, String toId, String toName, int chatType, String filePath, String fileMd5)
	{
		// A resend runs the normal path, so it creates a new message, fingerprint and thumb. The
		// context must be an Activity, or the cast throws.
		new SendShortVideoProcessor((Activity)context, chatType, toId, toName, filePath, 0, false).doSend();
	}
}
