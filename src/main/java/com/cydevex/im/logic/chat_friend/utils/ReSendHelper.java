/*
 * Resends an outgoing friend-chat message by passing it, according to its type, to the same sender
 * used for a new message of that type. Text, contact and location go through MessageHelper; image,
 * voice, file and short video go through their processors. A null message, an incoming message or
 * an unknown type only shows a dialog.
 */
package com.cydevex.im.logic.chat_friend.utils;

import android.app.Activity;

import com.cydevex.im.Const;
import com.cydevex.im.R;
import com.cydevex.im.logic.chat_root.meta.FileMeta;
import com.cydevex.im.logic.chat_root.meta.Message;
import com.cydevex.im.logic.chat_root.sendfile.SendFileProcessor;
import com.cydevex.im.logic.chat_root.sendimg.PreviewAndSendActivity;
import com.cydevex.im.logic.chat_root.sendshortvideo.SendShortVideoProcessor;
import com.cydevex.im.logic.chat_root.sendvoice.SendVoiceProcessor;
import com.cydevex.im.logic.chat_root.meta.ContactMeta;
import com.cydevex.im.logic.chat_root.meta.LocationMeta;
import com.cydevex.im.utils.NewMsgType;
import com.eva.android.widget.WidgetUtils;

/**
 * 好友聊天消息重发（按消息类型，与临时聊天、群聊的重发相同）。
 */
public class ReSendHelper
{
	public static void reSend(Activity context, Message msg, String friendUid)
	{
		// Only messages this user sent can be resent; anything else goes to the incomplete-data
		// dialog.
		if(msg != null && msg.isOutgoing())
		{
			switch (msg.getMsgType())
			{
				// 文本
				case NewMsgType.TYPE_TEXT:
					MessageHelper.sendPlainTextMessageAsync(context, friendUid, msg.getText(), null);
					break;
				// 图片
				case NewMsgType.TYPE_IMAGE:
					// For image and voice, the message text is handed to the processor as its
					// input.
					PreviewAndSendActivity.doSendLogic(context, friendUid, Const.CHAT_TYPE_FREIDN$CHAT, msg.getText());
					break;
				// 语音
				case NewMsgType.TYPE_VOICE:
					SendVoiceProcessor.doSendLogic(context, friendUid, Const.CHAT_TYPE_FREIDN$CHAT, msg.getText());
					break;
				// 文件
				case NewMsgType.TYPE_FILE:
				{
					// File and short-video messages carry a FileMeta as their text object. Its
					// path and MD5 are passed on, so the same local file is sent again.
					FileMeta fileMeta = (FileMeta)msg.getTextObject();
					SendFileProcessor.doSendLogic(context, friendUid, null, Const.CHAT_TYPE_FREIDN$CHAT, fileMeta.getFilePath(), fileMeta.getFileMd5());
					break;
				}
				// 短视频
				case NewMsgType.TYPE_SHORTVIDEO:
				{
					FileMeta fileMeta = (FileMeta)msg.getTextObject();
					SendShortVideoProcessor.doSendLogic(context, friendUid, null, Const.CHAT_TYPE_FREIDN$CHAT, fileMeta.getFilePath(), fileMeta.getFileMd5());
					break;
				}
				// 名片
				case NewMsgType.TYPE_CONTACT:
					MessageHelper.sendContactMessageAsync(context, friendUid, (ContactMeta)msg.getTextObject(), null);
					break;
				// 位置
				case NewMsgType.TYPE_LOCATION:
					MessageHelper.sendLocationMessageAsync(context, friendUid, (LocationMeta)msg.getTextObject(), null);
					break;
				default:
					// Any other type only informs the user; nothing is sent.
					WidgetUtils.showWithDialog(context, context.getResources().getString(R.string.general_prompt), "暂时不支持重发类型为"+msg.getMsgType()+"的消息！");
			}
		}
		else
			WidgetUtils.showWithDialog(context, context.getResources().getString(R.string.general_prompt), "数据不完整，无法进行消息重发！");
	}
}
