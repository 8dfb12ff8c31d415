/*
 * Posts one system notification per chat. Each public method turns its chat into an id, title,
 * text and an intent for that chat screen, and show builds the channel, PendingIntent and
 * notification. Ids come from a one-letter kind prefix plus the chat id, so a chat always reuses
 * its id and a new message replaces its older notification. The invitation uses the group's "g"
 * key, so it shares a slot with that group's messages.
 */
package com.cydevex.im.logic.chat_root.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.cydevex.im.R;
import com.cydevex.im.logic.chat_root.meta.MessageExt;
import com.cydevex.im.utils.IntentFactory;

import java.text.MessageFormat;

/**
 * 系统通知栏提示：点击打开对应的聊天界面。
 */
public class NotificationPromptHelper
{
	private final static String CHANNEL_ID = "im_message";

	/** 好友聊天消息 */
	public static void showRecievedFriendMessageNotivication(Context context, String uid, String nickname, String contentPreview)
	{
		show(context, ("f" + uid).hashCode(), nickname, contentPreview, IntentFactory.createChatIntent(context, uid, nickname));
	}

	/** 临时聊天消息 */
	public static void showATempChatMsgNotivication(Context context, int msgType, String content, String fromUid, String fromNickName)
	{
		// Temp messages get their preview built here from the raw content and message type; the
		// other methods receive it ready-made.
		show(context, ("t" + fromUid).hashCode(), fromNickName, MessageExt.parseMessageContentPreview(context, content, msgType)
				, IntentFactory.createTempChatIntent(context, fromUid, fromNickName));
	}

	/** 群聊消息 */
	public static void showRecievedGroupMessageNotivication(Context context, String gid, String gname, String contentPreview)
	{
		show(context, ("g" + gid).hashCode(), gname, contentPreview, IntentFactory.createGroupChatIntent(context, gid, gname));
	}

	/** 自己被邀请入群 */
	public static void showMyselfBeInvitedGroupNotivication(Context context, String gname, String gid)
	{
		show(context, ("g" + gid).hashCode(), gname
				, MessageFormat.format(context.getString(R.string.notification_be_invited_group), gname)
				, IntentFactory.createGroupChatIntent(context, gid, gname));
	}

	public static void cancalAllNotification(Context context)
	{
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}

	private static void show(Context context, int id, String title, String text, Intent intent)
	{
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Creating a channel that already exists is allowed, so this runs on every post.
		nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID
				, context.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
		// Lets the chat screen start in a new task when the notification is tapped from outside
		// the app.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Using the notification id as request code gives one PendingIntent per chat, and
		// FLAG_UPDATE_CURRENT puts the latest intent's extras into it.
		PendingIntent pi = PendingIntent.getActivity(context, id, intent
				, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification n = new Notification.Builder(context, CHANNEL_ID)
				.setSmallIcon(R.drawable.notification_icon)
				.setContentTitle(title)
				.setContentText(text)
				.setContentIntent(pi)
				.setAutoCancel(true)
				.build();
		nm.notify(id, n);
	}
}
