/*
 * Records one-to-one chat messages in the local message store. Incoming text is parsed, filtered
 * by type and stored under the sender's uid, then may trigger a tone, a system notification and a
 * recent-chat entry before the caller's Observer is told. Outgoing messages are only stored. The
 * incoming path uses the IM client manager held by MyApplication for its message store, its
 * recent-chat list and the uid of the chat screen now in front.
 */
package com.cydevex.im.logic.chat_friend.utils;

import android.content.Context;

import com.cydevex.im.MyApplication;
import com.cydevex.im.logic.chat_root.meta.Message;
import com.cydevex.im.logic.chat_root.meta.MessageExt;
import com.cydevex.im.logic.chat_root.sendlocation.utils.LocationSPUtils;
import com.cydevex.im.logic.chat_root.utils.NotificationPromptHelper;
import com.cydevex.im.logic.chat_root.utils.PromtHelper;
import com.cydevex.im.utils.NewMsgType;
import com.x52im.rainbowchat.http.logic.dto.RosterElementEntity;
import com.x52im.rainbowchat.im.dto.MsgBodyRoot;

import java.util.Observer;

public class ChatDataHelper
{
	private static final String TAG = ChatDataHelper.class.getSimpleName();
	
	/**
	 * 
	 * 底层内部将自动识别出消息文本的类型（如果存在特定的类型需要特殊处理，如：红包图片等）。
	 * 
	 * @param rcd 消息来源人的好友数据实体
	 * @param fromServer 消息内容
	 * @param lastTimeStamp 此消息的时间戳
	 * @param alert 是否需要进行提示音（注意：此提示音仅对没有与此人聊天界面时有效，防止重复声音提示）
	 * @param showLocalNotification 是否需要进行通知提示
	 */
	public static void addChatMessageData_incoming(Context context, RosterElementEntity rcd, String fromServer, long lastTimeStamp, boolean alert, boolean showLocalNotification, final Observer observer)
	{
		// The raw server text is split into its body (getM) and its type (getTy), which the next
		// overload takes as content and msgType.
		MsgBodyRoot mbr = MsgBodyRoot.parseFromSender(fromServer);
		addChatMessageData_incoming(context, rcd, mbr.getM(), lastTimeStamp, alert, showLocalNotification, mbr.getTy(), observer);
	}
	
	/**
	 * 
	 * 底层内部将自动识别出消息文本的类型（如果存在特定的类型需要特殊处理，如：红包、图片等）
	 * 
	 * @param rcd 消息来源人的好友数据实体
	 * @param content 消息内容
	 * @param lastTimeStamp 此消息的时间戳
	 * @param alert 是否需要进行提示音（注意：此提示音仅对没有与此人聊天界面时有效，防止重复声音提示）
	 * @param showLocalNotification 是否需要进行通知提示
	 * @param msgType 消息类型
	 */
	public static void addChatMessageData_incoming(final Context context, RosterElementEntity rcd, String content, long lastTimeStamp, boolean alert, boolean showLocalNotification, int msgType, final Observer observer)
	{
		// 数据准备
		Message data = null;
		System.out.println("MessageMessage==>" + rcd);
		if(rcd != null) {
			// A null rcd returns before anything is stored or shown. The Message is built from
			// rcd's uid and nickname, with lastTimeStamp as its time.
			data = MessageExt.prepareChatMessageData_incoming(rcd.getUser_uid(), rcd.getNickname(), content, context, lastTimeStamp, msgType);
			// 阅后即焚、已读回执、撤回等控制类消息不存入消息列表
			if (data.getMsgType() == NewMsgType.TYPE_READ) {
				return;
			}
			
			// Types 99 and 94, like TYPE_READ, return here, so they never reach the store, tone,
			// notification, recent-chat list or observer.
			if (data.getMsgType() == 99) {
				return;
			}
			
			if(data.getMsgType() == 94)
				return;
			
			if(data.getMsgType() == 99)
				return;
			
			// Keyed by the peer's uid, the same key addChatMessageData_outgoing is given, so both
			// directions land in one conversation.
			MyApplication.getInstance(context).getIMClientManager().getMessagesProvider().putMessage(context, rcd.getUser_uid()/* 消息是谁对谁，即对方uid */, data);
		}
		else
			return;


        // A stored value of "1" for this sender mutes the tone; any other value leaves the choice
        // to alert.
        String serenityMode = LocationSPUtils.getString(context, "__group_message_tone__" + data.getSenderId());
		// 是否有声音提示
		if(alert && !serenityMode.equals("1"))
		{
			// 消息提示音
			PromtHelper.messagePromt(context);
		}

		
		// Set whenever the sender's chat is not in front, even if showLocalNotification is false,
		// because the recent-chat entry takes it as its 1-or-0 flag.
		boolean bShowLocalNotification = false;
		
		// 消息预览
		String content_prev = MessageExt.parseMessageContentPreview(context, content, msgType);
		
		// 本地通知
		// 没有开启与此人的聊天界面时，直接产生通知提醒
		if(MyApplication.getInstance(context).getIMClientManager().getCurrentFrontChattingUserUID() == null || !MyApplication.getInstance(context).getIMClientManager().getCurrentFrontChattingUserUID().equals(rcd.getUser_uid()))
        {
        	bShowLocalNotification = true;
        	
        	// 本地通知的具体实现方法
			if(showLocalNotification)
				NotificationPromptHelper.showRecievedFriendMessageNotivication(context, rcd.getUser_uid(), rcd.getNickname(), content_prev);
        }
	
		// 更新最近聊天消息列表中的条目
		MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().
				addChatMessageAlarm(context, rcd.getUser_uid(), rcd.getNickname(), rcd.getUserAvatarFileName(), content_prev, bShowLocalNotification?1:0);

		// Reached only when the message was stored, after the recent-chat entry is updated; both
		// arguments are null.
		if(observer!=null)
			observer.update(null, null);

	}

	/*
	 * 将发出的消息保存到本地消息数据中
	 *
	 */
	public static Message addChatMessageData_outgoing(final Context context, final String friendID, Message chatMsgData)
	{
		// Returns the same object it was given, so a send callback can store it and pass it on in
		// one step.
		MyApplication.getInstance(context).getIMClientManager().getMessagesProvider().putMessage(context, friendID/* 消息是谁对谁，即对方uid */, chatMsgData);

		return chatMsgData;
	}
}
