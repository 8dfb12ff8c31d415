/*
 * Records guest-chat messages in the in-memory message lists. Incoming ones are stored under their
 * sender, then trigger a sound, a notification and an alarm entry. Outgoing ones are stored under
 * the recipient and returned for the UI.
 */
package com.cydevex.im.logic.chat_guest.utils;

import android.content.Context;

import com.cydevex.im.MyApplication;
import com.cydevex.im.logic.chat_root.meta.Message;
import com.cydevex.im.logic.chat_root.meta.MessageExt;
import com.cydevex.im.logic.chat_root.utils.NotificationPromptHelper;
import com.cydevex.im.logic.chat_root.utils.PromtHelper;
import com.cydevex.im.utils.ToolKits;
import com.x52im.rainbowchat.im.dto.MsgBody4Guest;

public class TChatDataHelper
{
	private static final String TAG = TChatDataHelper.class.getSimpleName();


	/**
	 * A tick of zero or less is replaced by the current timestamp for the message entity, e.g. 0
	 * becomes ToolKits.getTimeStamp(). If the entity comes back null nothing is stored, yet the
	 * prompt, notification and alarm steps still run.
	 */
	public static void addChatMessageData_incoming(Context context, MsgBody4Guest message, long messageReceivedTimeTick, boolean needDoNotificationShow, boolean needPromt)
	{
		//## 构建消息的实体对象
		// build MessageEntity for UI use
		Message cme = MessageExt.prepareChatMessageData_incoming(message.getF(), message.getNickName()
				, message.getM()/*message text*/, context, messageReceivedTimeTick<=0?ToolKits.getTimeStamp():messageReceivedTimeTick, message.getTy());

		//## 将消息的实体对象放入本地缓存列表中
		//## 刷新UI列表/未读数/提示信息等
		if(cme != null)
		{
			// 将到来的消息放入"内存中"的消息列表（注意：若content_type为100，发消息的人可能是B而非A！）
			if(message.getTy() == 100)
			{
				// 类型为100的消息按接收者存放，且不再做提示和提醒
				MyApplication.getInstance(context).getIMClientManager().getMessagesProvider().putMessage(context, message.getT(), cme);
				// Type 100 messages are filed under the receiver and the method ends here, so no
				// sound, notification or alarm follows.
				return;
			}
			else
				MyApplication.getInstance(context).getIMClientManager().getMessagesProvider().putMessage(context, message.getF(), cme);
		}
		
		// 消息提示音
		if(needPromt)
			PromtHelper.messagePromt(context);

		// 如果当前用户不在"该聊天界面"中，则需要显示系统通知栏提示
		boolean isChattingWithTargetUserNow = (MyApplication.getInstance(context).getIMClientManager().getCurrentFrontTempChattingUserUID() != null
											&& MyApplication.getInstance(context).getIMClientManager().getCurrentFrontTempChattingUserUID().equals(message.getF()));
		// The alarm's unread count is 1 when the user is not in a temp chat with this sender and 0
		// when they are; a null current chat UID counts as not chatting.
		boolean hasNewMessage = !isChattingWithTargetUserNow;
		if(!isChattingWithTargetUserNow)
		{
			// 显示通知栏提示
			if(needDoNotificationShow)
				NotificationPromptHelper.showATempChatMsgNotivication(context, message.getTy(), message.getM(), message.getF(), message.getNickName());
		}

		//## 更新/添加到消息提醒列表
		// add chat alert in main interface
		MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().addATempChatMsgAlarm(context
				, message.getTy(), message.getF(), message.getNickName(), message.getUserAvatarFileName(), message.getM()
				, messageReceivedTimeTick, hasNewMessage?1:0);
	}

	/**
	 * ## 添加并返回添加消息成功后的 消息对象（主要用于聊天界面的实时刷新）。
	 *
	 * @param context Context实例
	 * @param toUID 聊天朋友的user_uid
	 * @param msgBean 要发送并添加到内存消息列表的消息实体对象
	 * @return 添加到内存消息列表并且添加成功后的 消息对象
	 */
	public static Message addChatMessageData_outgoing(Context context, String toUID, Message msgBean)
	{
		MyApplication.getInstance(context).getIMClientManager().getMessagesProvider().putMessage(context, toUID, msgBean);

		// The same object passed in is returned, so callers can keep using it for UI refresh.
		return msgBean;
	}
}
