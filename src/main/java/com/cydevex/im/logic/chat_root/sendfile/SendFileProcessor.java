package com.cydevex.im.logic.chat_root.sendfile;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.cydevex.im.MyApplication;
import com.cydevex.im.R;
import com.cydevex.im.logic.chat_root.meta.FileMeta;
import com.cydevex.im.logic.chat_root.meta.Message;
import com.cydevex.im.logic.chat_root.meta.MessageExt;
import com.eva.android.widget.WidgetUtils;

import net.x52im.mobileimsdk.server.protocal.Protocal;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

/**
 * 大文件发送：文件消息进入聊天列表，文件按分片上传（服务端以md5为名），上传完成后发出文件消息。
 */
public class SendFileProcessor
{
	private static final String TAG = SendFileProcessor.class.getSimpleName();

	private Activity context = null;
	private int chatType;
	private String toId = null;
	/** 对方昵称（临时聊天发送时需要） */
	private String toName = null;
	private String filePath = null;

	public SendFileProcessor(Activity context, int chatType, String toId, String toName, String filePath)
	{
		this.context = context;
		this.chatType = chatType;
		this.toId = toId;
		this.toName = toName;
		this.filePath = filePath;
	}

	public void doSend()
	{
		final File file = new File(filePath);
		final String md5;
		try
		{
			if(file.length() <= 0)
				throw new java.io.IOException("empty or missing file " + filePath);
			md5 = MediaSendHelper.fileMd5(file);
		}
		catch (Exception e)
		{
			Log.w(TAG, e);
			WidgetUtils.showToast(context, context.getString(R.string.media_file_invalid), WidgetUtils.ToastType.WARN);
			return;
		}

		final FileMeta fm = new FileMeta(file.getName(), md5, file.length(), filePath);
		final String fingerPrint = Protocal.genFingerPrint();
		final Message m = MessageExt.createChatMsgEntity_OUTGO_FILE(fm, fingerPrint);
		MediaSendHelper.addOutgoing(context, chatType, toId, m);
		MyApplication.getInstance(context).getBigFileUploadManager().upload(chatType, m
				, new String[]{MyApplication.BIG_FILE_UPLOADER_CONTROLLER_URL_ROOT}, new String[]{md5}, new File[]{file}, true
				, new Observer() {
					@Override
					public void update(Observable o, Object ok) {
						if((Boolean)ok)
						{
							m.setSendStatusSecondary(Message.SEND_STATUS_SECONDARY_NONE);
							MediaSendHelper.sendFileMeta(context, chatType, toId, toName, fm, fingerPrint, false);
						}
					}
				});
	}

	/** 重发：再次上传并发送（md5重新计算） */
	public static void doSendLogic(Context context, String toId, String toName, int chatType, String filePath, String fileMd5)
	{
		new SendFileProcessor((Activity)context, chatType, toId, toName, filePath).doSend();
	}
}
