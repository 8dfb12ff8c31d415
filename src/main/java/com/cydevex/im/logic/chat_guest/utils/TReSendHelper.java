/*
 * Resends an outgoing guest (temporary) chat message by switching on its type and feeding its
 * stored payload back into the normal send path tagged with Const.CHAT_TYPE_GUEST$CHAT. Text,
 * contact and location go through TMessageHelper. When the recipient is already a friend, it skips
 * the send with a warning toast; on success, it adds a fresh outgoing entry to the in-memory list.
 * Image, voice, file and short video are handed to the shared send processors. Null, incoming or
 * unsupported messages only show a prompt dialog.
 */
package com.cydevex.im.logic.chat_guest.utils;

import android.app.Activity;
import android.content.Context;

import com.cydevex.im.Const;
import com.cydevex.im.R;
import com.cydevex.im.logic.chat_root.meta.ContactMeta;
import com.cydevex.im.logic.chat_root.meta.FileMeta;
import com.cydevex.im.logic.chat_root.meta.LocationMeta;
import com.cydevex.im.logic.chat_root.meta.Message;
import com.cydevex.im.logic.chat_root.sendfile.SendFileProcessor;
import com.cydevex.im.logic.chat_root.sendimg.PreviewAndSendActivity;
import com.cydevex.im.logic.chat_root.sendshortvideo.SendShortVideoProcessor;
import com.cydevex.im.logic.chat_root.sendvoice.SendVoiceProcessor;
import com.cydevex.im.utils.NewMsgType;
import com.eva.android.widget.WidgetUtils;

public class TReSendHelper
{
	public static void reSend(Activity context, Message msg, String tempChatUIDForInit, String tempChatFriendName)
	{
		if(msg != null && msg.isOutgoing())
		{
			// 列举重发消息的所有类型及实现
			switch (msg.getMsgType())
			{
				// 文本
				case NewMsgType.TYPE_TEXT:
					// The friend name is passed along for text, file, short video, contact and
					// location, but not for image or voice.
					reSendTextMessage(context, tempChatUIDForInit, tempChatFriendName, msg.getText());
					break;
				// 图片
				case NewMsgType.TYPE_IMAGE:
					reSendImageMessage(context, tempChatUIDForInit, msg.getText());
					break;
				// 语音
				case NewMsgType.TYPE_VOICE:
					reSendVoiceMessage(context, tempChatUIDForInit, msg.getText());
					break;
				// 文件
				case NewMsgType.TYPE_FILE:
				{
					// File and short-video messages must carry a FileMeta as their text object;
					// only its path and MD5 are reused.
					FileMeta fileMeta = (FileMeta)msg.getTextObject();
					reSendFileMessage(context, tempChatUIDForInit, tempChatFriendName, fileMeta.getFilePath(), fileMeta.getFileMd5());
					break;
				}
				// 短视频
				case NewMsgType.TYPE_SHORTVIDEO:
				{
					FileMeta fileMeta = (FileMeta)msg.getTextObject();
					reSendShortVideoMessage(context, tempChatUIDForInit, tempChatFriendName, fileMeta.getFilePath(), fileMeta.getFileMd5());
					break;
				}
				// 名片
				case NewMsgType.TYPE_CONTACT:
				{
					ContactMeta contact = (ContactMeta)msg.getTextObject();
					reSendContactMessage(context, tempChatUIDForInit, tempChatFriendName, contact);
					break;
				}
				// 位置
				case NewMsgType.TYPE_LOCATION:
				{
					LocationMeta location = (LocationMeta)msg.getTextObject();
					reSendLocationMessage(context, tempChatUIDForInit, tempChatFriendName, location);
					break;
				}
				default:
					// Types outside these cases, such as system notices, are not resent; the
					// dialog shows the numeric type.
					WidgetUtils.showWithDialog(context, context.getResources().getString(R.string.general_prompt), "暂时不支持重发类型为"+msg.getMsgType()+"的消息！");
			}
		}
		else
			WidgetUtils.showWithDialog(context, context.getResources().getString(R.string.general_prompt), "数据不完整，无法进行消息重发！");
	}

	private static void reSendTextMessage(Activity context, String tempChatUIDForInit, String tempChatFriendName, String text)
	{
		// TMessageHelper generates a new fingerprint for the resend, so on success a second entry
		// with that fingerprint is added alongside the original; a null or empty text is silently
		// not sent.
		TMessageHelper.sendPlainTextMessageAsync(context, tempChatUIDForInit, tempChatFriendName, text, null);
	}

	private static void reSendImageMessage(Context context, String tempChatUIDForInit, String text)
	{
		PreviewAndSendActivity.doSendLogic(context, tempChatUIDForInit, Const.CHAT_TYPE_GUEST$CHAT, text);
	}

	private static void reSendVoiceMessage(Context context, String tempChatUIDForInit, String text)
	{
		SendVoiceProcessor.doSendLogic(context, tempChatUIDForInit, Const.CHAT_TYPE_GUEST$CHAT, text);
	}

	private static void reSendFileMessage(Context context, String tempChatUIDForInit, String tempChatFriendName, String filePath, String fileMd5)
	{
		SendFileProcessor.doSendLogic(context, tempChatUIDForInit, tempChatFriendName, Const.CHAT_TYPE_GUEST$CHAT, filePath, fileMd5);
	}

	private static void reSendShortVideoMessage(Context context, String tempChatUIDForInit, String tempChatFriendName, String filePath, String fileMd5)
	{
		SendShortVideoProcessor.doSendLogic(context, tempChatUIDForInit, tempChatFriendName, Const.CHAT_TYPE_GUEST$CHAT, filePath, fileMd5);
	}

	private static void reSendContactMessage(Activity context, String tempChatUIDForInit, String tempChatFriendName, ContactMeta meta)
	{
		// With a null friend name the already-a-friend toast shows "He/She" in its place.
		TMessageHelper.sendContactMessageAsync(context, tempChatUIDForInit, tempChatFriendName, meta, null);
	}

	private static void reSendLocationMessage(Activity context, String tempChatUIDForInit, String tempChatFriendName, LocationMeta meta)
	{
		TMessageHelper.sendLocationMessageAsync(context, tempChatUIDForInit, tempChatFriendName, meta, null);
	}
}
