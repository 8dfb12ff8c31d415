/*
 * Sends a voice file that is already in the voice directory. It creates the outgoing voice message
 * with a new fingerprint, adds it to the chat list, and queues a one-file upload with no observer.
 * Every call, including a resend, makes a new message.
 */
package com.cydevex.im.logic.chat_root.sendvoice;

import android.content.Context;

import com.cydevex.im.MyApplication;
import com.cydevex.im.logic.chat_root.meta.Message;
import com.cydevex.im.logic.chat_root.meta.MessageExt;
import com.cydevex.im.logic.chat_root.sendfile.MediaSendHelper;

import net.x52im.mobileimsdk.server.protocal.Protocal;

import java.io.File;

/**
 * 语音消息发送：新的语音消息进入聊天列表，语音文件上传到服务端，上传完成后由聊天列表发出消息。
 */
public class SendVoiceProcessor
{
	/** 发出和收到的语音文件的保存目录 */
	public static String getVoiceSavedDirHasSlash(Context context)
	{
		return MediaSendHelper.dirHasSlash(context, "voice");
	}

	/** 发送（或重发）语音目录中的voiceFileName */
	public static void doSendLogic(Context context, String toId, int chatType, String voiceFileName)
	{
		Message m = MessageExt.createChatMsgEntity_OUTGO_VOICE(voiceFileName, Protocal.genFingerPrint());
		MediaSendHelper.addOutgoing(context, chatType, toId, m);
		MyApplication.getInstance(context).getBigFileUploadManager().upload(chatType, m
				, new String[]{MyApplication.VOICE$MSG_UPLOAD_CONTROLLER_URL_ROOT}, new String[]{voiceFileName}
				, new File[]{new File(getVoiceSavedDirHasSlash(context) + voiceFileName)}, false, null);
	}
}
