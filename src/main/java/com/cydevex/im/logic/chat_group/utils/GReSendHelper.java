/*
 * Resends an outgoing group-chat message by switching on its type and handing its stored payload
 * back to the normal send path. Text, location and contact go through GMessageHelper's async
 * senders with no extra success callback. Image, voice, file and short video go through the shared
 * send processors tagged with Const.CHAT_TYPE_GROUP$CHAT. A message that is null, incoming or of
 * any other type only produces a prompt dialog.
 */
package com.cydevex.im.logic.chat_group.utils;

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

public class GReSendHelper
{
	public static void reSend(Activity context, Message msg, String toID)
	{
		// Only outgoing messages qualify; a null message or one received from others falls through
		// to the incomplete-data dialog.
		if(msg != null && msg.isOutgoing())
		{
			// 列举重发消息的所有类型及实现
			switch (msg.getMsgType())
			{
				// 文本
				case NewMsgType.TYPE_TEXT:
					reSendTextMessage(context, toID, msg.getText());
					break;
				// 图片
				case NewMsgType.TYPE_IMAGE:
					// For images and voice the message text itself is the payload handed on,
					// unchanged.
					reSendImageMessage(context, toID, msg.getText());
					break;
				// 语音
				case NewMsgType.TYPE_VOICE:
					reSendVoiceMessage(context, toID, msg.getText());
					break;
				// 文件
				case NewMsgType.TYPE_FILE:
				{
					// File and short-video messages keep a FileMeta as their text object; the cast
					// assumes that, and only its path and MD5 are reused for the resend.
					FileMeta fileMeta = (FileMeta)msg.getTextObject();
					reSendFileMessage(context, toID, fileMeta.getFilePath(), fileMeta.getFileMd5());
					break;
				}
				// 短视频
				case NewMsgType.TYPE_SHORTVIDEO:
				{
					FileMeta fileMeta = (FileMeta)msg.getTextObject();
					reSendShortVideoMessage(context, toID, fileMeta.getFilePath(), fileMeta.getFileMd5());
					break;
				}
				// 名片
				case NewMsgType.TYPE_CONTACT:
				{
					ContactMeta contact = (ContactMeta)msg.getTextObject();
					reSendContactMessage(context, toID, contact);
					break;
				}
				// 位置
				case NewMsgType.TYPE_LOCATION:
				{
					LocationMeta location = (LocationMeta)msg.getTextObject();
					reSendLocationMessage(context, toID, location);
					break;
				}
				default:
					// Any other type, such as a system notice, is not resent; the dialog shows the
					// raw numeric type.
					WidgetUtils.showWithDialog(context, context.getResources().getString(R.string.general_prompt), "暂时不支持重发类型为"+msg.getMsgType()+"的消息！");
			}
		}
		else
			WidgetUtils.showWithDialog(context, context.getResources().getString(R.string.general_prompt), "数据不完整，无法进行消息重发！");
	}

	private static void reSendTextMessage(Activity context, String toID, String text)
	{
		GMessageHelper.sendPlainTextMessageAsync(context, toID, text, null);
	}

	private static void reSendLocationMessage(Activity context, String toID, LocationMeta meta)
	{
		GMessageHelper.sendLocationMessageAsync(context, toID, meta, null);
	}

	private static void reSendImageMessage(Context context, String toID, String text)
	{
		PreviewAndSendActivity.doSendLogic(context, toID, Const.CHAT_TYPE_GROUP$CHAT, text);
	}

	private static void reSendVoiceMessage(Context context, String toID, String text)
	{
		SendVoiceProcessor.doSendLogic(context, toID, Const.CHAT_TYPE_GROUP$CHAT, text);
	}

	private static void reSendFileMessage(Context context, String toID, String filePath, String fileMd5)
	{
		// Group sends pass null where the guest helper passes the friend name.
		SendFileProcessor.doSendLogic(context, toID, null, Const.CHAT_TYPE_GROUP$CHAT, filePath, fileMd5);
	}

	private static void reSendShortVideoMessage(Context context, String toID, String filePath, String fileMd5)
	{
		SendShortVideoProcessor.doSendLogic(context, toID, null, Const.CHAT_TYPE_GROUP$CHAT, filePath, fileMd5);
	}

	private static void reSendContactMessage(Activity context, String toID, ContactMeta meta)
	{
		GMessageHelper.sendContactMessageAsync(context, toID, meta, null);
	}
}
