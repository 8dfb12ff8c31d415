/*
 * Stores group messages through GroupsMessagesProvider and keeps the group's alarm entry up to
 * date. Incoming messages go through addChatMessageData_incoming, which either applies a
 * withdrawal or stores the message and then decides on the tone, the notification and the unread
 * count. System notices are built as group message bodies and use the same path. Notices caused by
 * the local user are stored as outgoing messages instead, with no tone, no notification and an
 * unread increment of 0.
 */
package com.cydevex.im.logic.chat_group.utils;

import android.content.Context;

import com.cydevex.im.MyApplication;
import com.cydevex.im.logic.chat_group.impl.GroupsMessagesProvider;
import com.cydevex.im.logic.chat_group.impl.GroupsProvider;
import com.cydevex.im.logic.chat_root.meta.Message;
import com.cydevex.im.logic.chat_root.meta.MessageExt;
import com.cydevex.im.logic.chat_root.sendlocation.utils.LocationSPUtils;
import com.cydevex.im.logic.chat_root.utils.NotificationPromptHelper;
import com.cydevex.im.logic.chat_root.utils.PromtHelper;
import com.cydevex.im.utils.NewMsgType;
import com.eva.epc.common.util.CommonUtils;
import com.x52im.rainbowchat.http.logic.dto.GroupMemberEntity;
import com.x52im.rainbowchat.im.dto.MsgBody4Group;

import java.util.ArrayList;

/**
 * 群聊消息的本地保存（群的聊天记录、提示音、通知及最近聊天列表中的群条目）.
 */
public class GChatDataHelper
{
	/**
	 * 保存一条收到的群消息（或群系统通知）.
	 *
	 * @param lastTimeStamp 消息时间（不大于0时取当前时间）
	 * @param alert 是否需要提示音
	 * @param showLocalNotification 没有打开该群聊天界面时是否需要通知提示
	 */
	public static void addChatMessageData_incoming(Context context, String gid, String gname, MsgBody4Group body, long lastTimeStamp, boolean alert, boolean showLocalNotification)
	{
		// A type-94 body is a withdrawal: it only removes messages and returns without storing
		// anything or touching the alarm entry.
		GroupsMessagesProvider gmp = MyApplication.getInstance(context).getIMClientManager().getGroupsMessagesProvider();
		// 撤回：删掉该群中此人发出的、内容相同的消息
		if(body.getTy() == 94)
		{
			// Loops over a copy of the list so removals do not disturb the iteration. Matching is
			// by sender id and exact text, so two identical "ok" messages from that sender are
			// both removed.
			for(Message m : new ArrayList<>(gmp.getMessages(context, gid).getDataList()))
			{
				if(body.getF().equals(m.getSenderId()) && body.getM().equals(m.getText()))
					gmp.removeOneItemMessages(context, gid, m);
			}
			return;
		}

		Message data = MessageExt.prepareChatMessageData_incoming(body.getF(), body.getNickName(), body.getM(), context, lastTimeStamp, body.getTy());
		// The message is stored before the tone and the notification. The tone is skipped when the
		// per-group preference key holds "1".
		gmp.putMessage(context, gid, data);

		// 该群设置为免打扰（"1"）时不响提示音
		if(alert && !"1".equals(LocationSPUtils.getString(context, "__group_message_tone__" + gid)))
			PromtHelper.messagePromt(context);

		// Types below 50 with a non-blank nickname get a prefix. For example, nickname "Ann" and
		// preview "hi" become "Ann: hi"; the same text then feeds both the notification and the
		// alarm entry.
		String preview = MessageExt.parseMessageContentPreview(context, body.getM(), body.getTy());
		// 普通聊天消息在预览前加上发送者的昵称
		if(body.getTy() < 50 && !CommonUtils.isStringEmpty(body.getNickName(), true))
			preview = body.getNickName() + ": " + preview;

		// 没有打开该群的聊天界面时才通知、计未读数
		boolean notInFront = !gid.equals(MyApplication.getInstance(context).getIMClientManager().getCurrentFrontChattingUserUID());
		// notInFront compares the gid with the front chat set by GroupChattingActivity. A
		// notification also needs showLocalNotification, while the alarm entry is updated either
		// way, with an unread increment of 1 only when the group is not in front.
		if(notInFront && showLocalNotification)
			NotificationPromptHelper.showRecievedGroupMessageNotivication(context, gid, gname, preview);

		MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider()
				.addAGroupChatMsgAlarm(context, gid, gname, preview, lastTimeStamp, notInFront ? 1 : 0);
	}

	/** 保存一条发出的群消息，并返回它 */
	public static Message addChatMessageData_outgoing(Context context, String gid, Message chatMsgData)
	{
		// Returns the same object it stored, so callers can keep using it.
		MyApplication.getInstance(context).getIMClientManager().getGroupsMessagesProvider().putMessage(context, gid, chatMsgData);
		return chatMsgData;
	}

	/** 保存一条系统提示（类型90）到该群的聊天记录 */
	public static void addSystemInfoData(Context context, String gid, String gname, String content, long time, boolean alert, boolean showLocalNotification)
	{
		// Wraps the content in a system-info group body and reuses the incoming path, so the alert
		// and notification flags still apply.
		addChatMessageData_incoming(context, gid, gname
				, MsgBody4Group.constructGroupChatMsgBody(NewMsgType.TYPE_SYSTEAM$INFO, "0", "", gid, content), time, alert, showLocalNotification);
	}

	public static void addSystemInfo_groupNameChangedForLocalUser(Context context, String gid, String newName)
	{
		addSystemInfoForLocalUser(context, gid, newName, "你修改群名为\"" + newName + "\"");
	}

	public static void addSystenInfo_inviteMembersSucessForLocalUser(Context context, ArrayList<GroupMemberEntity> members, String gid, String gname)
	{
		addSystemInfoForLocalUser(context, gid, gname, "你邀请了\"" + joinNames(members) + "\"加入了群聊");
	}

	public static void addSystenInfo_removeMembersSucessForLocalUser(Context context, ArrayList<GroupMemberEntity> members, String gid, String gname)
	{
		addSystemInfoForLocalUser(context, gid, gname, "你将\"" + joinNames(members) + "\"移出了群聊");
	}

	public static void addSystenInfo_transferSucessForLocalUser(Context context, String newOwnerName, String gid, String gname)
	{
		addSystemInfoForLocalUser(context, gid, gname, "你已将群主转让给\"" + newOwnerName + "\"");
	}

	/** 本人操作产生的提示：存入聊天记录并更新最近聊天条目，不响铃、不通知、不计未读 */
	private static void addSystemInfoForLocalUser(Context context, String gid, String gname, String content)
	{
		// Stored as outgoing with the local user's uid and a time of 0, so it never goes through
		// the tone, notification or withdrawal logic above.
		addChatMessageData_outgoing(context, gid, MessageExt.createSystemMsgEntity_TEXT(
				MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo().getUser_uid(), content, 0));
		// The alarm entry gets the notice text as preview and an unread increment of 0.
		MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider()
				.addAGroupChatMsgAlarm(context, gid, gname, content, 0, 0);
	}

	private static String joinNames(ArrayList<GroupMemberEntity> members)
	{
		// Names are joined with "、" and no leading separator. Two members give "A、B", and an empty
		// list gives "". Each name is chosen by getMickNameInGroup from the nickname and the
		// in-group nickname.
		StringBuilder sb = new StringBuilder();
		for(GroupMemberEntity m : members)
			sb.append(sb.length() > 0 ? "、" : "").append(GroupsProvider.getMickNameInGroup(m.getNickname(), m.getNickname_ingroup()));
		return sb.toString();
	}
}
