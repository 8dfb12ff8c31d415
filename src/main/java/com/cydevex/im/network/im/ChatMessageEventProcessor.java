/*
 * Turns server-pushed group chat messages and group system commands into entries in local group
 * chat history, and keeps the local group list in step. Most handlers parse the incoming string
 * (the fingerPrint argument) with GMessageHelper. They then resolve the target group: world chat
 * ids map to a fixed default entity, and other ids are looked up in the groups provider. Finally
 * they append the entry through GChatDataHelper. If the group is not known locally, the message is
 * logged and dropped. Some handlers also add, remove or rename the group, or reset its avatar
 * cache. The MT52 and MT53 handlers instead read the raw JSON as a Map and build their prompt text
 * themselves.
 */
package com.cydevex.im.network.im;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.cydevex.im.MyApplication;
import com.cydevex.im.logic.chat_group.impl.GroupsProvider;
import com.cydevex.im.logic.chat_group.utils.GChatDataHelper;
import com.cydevex.im.logic.chat_group.utils.GMessageHelper;
import com.cydevex.im.logic.chat_root.utils.NotificationPromptHelper;
import com.cydevex.im.utils.BroadcastToolKits;
import com.eva.epc.common.util.CommonUtils;
import com.google.gson.Gson;
import com.x52im.rainbowchat.http.logic.dto.GroupEntity;
import com.x52im.rainbowchat.im.dto.CMDBody4GroupNameChangedNotification;
import com.x52im.rainbowchat.im.dto.CMDBody4MyselfBeInvitedGroupResponse;
import com.x52im.rainbowchat.im.dto.MsgBody4Group;

import java.util.List;
import java.util.Map;

/**
 * 关于即时聊天"消息(非命令)通知"类型的各种应用状况响应：群相关.
 */
public class ChatMessageEventProcessor {
	private static final String TAG = ChatMessageEventProcessor.class.getSimpleName();

	/**
	 * 处理服务端转发来的群聊消息：找到目标群后将消息加入该群的聊天记录，
	 * 目标群不在本地群列表里时忽略该消息。
	 */
	public static void processMT45_OF_GROUP$CHAT$MSG_SERVER$TO$B(
			Context context, String fingerPrint) {
		Log.d(TAG, GMessageHelper.parseGroupChatMsg_SERVER$TO$B_Message(fingerPrint).toString());

		MsgBody4Group msgBody = GMessageHelper
				.parseGroupChatMsg_SERVER$TO$B_Message(fingerPrint);

		// getT() carries the target group id. A world chat id never goes to the provider lookup,
		// so it resolves even when the local list is empty.
		String gid = msgBody.getT();
		GroupEntity ge;
		if (GroupEntity.isWorldChat(gid))
			ge = GroupsProvider.getDefaultWordChatEntity();
		else
			ge = MyApplication.getInstance(context).getIMClientManager()
					.getGroupsProvider().getGroupInfoByGid(gid);

		if (ge != null)
		{
			// The resolved entity's id and name are stored rather than the message's, so world
			// chat entries go under the default entity.
			GChatDataHelper.addChatMessageData_incoming(context, ge.getG_id(),
					ge.getG_name(), msgBody,
					0L,
					true, true);
		}
		else
		{
			Log.w(TAG,
					"来自userid="
							+ msgBody.getF()
							+ "的群聊消息虽收到，但目标群"
							+ gid
							+ "并不在我的群列表里，本条群消息将被忽略！！");
		}

	}

	/**
	 * 系统提示消息：该消息用于提示用户加好加群需要群主审核才能邀请成功.
     */
	public static void processMT52_OF_GROUP$CHAT$MSG_SERVER$TO$B(
			Context context, String fingerPrint)
	{
		Log.d(TAG, GMessageHelper.parseGroupChatMsg_SERVER$TO$B_Message(fingerPrint).toString());

		// The JSON is read into an untyped Map, so fields are reached by key and cast by hand
		// below.
		Gson gson = new Gson();
		Map resultMap = null;
		try {
			resultMap = gson.fromJson(fingerPrint, Map.class);
		}catch (Exception e)
		{
			e.printStackTrace();
			Toast.makeText(context,"接收数据解析异常",Toast.LENGTH_SHORT).show();
		}
		// Only a parse failure is handled. After that, the code requires the keys g_id, to and
		// g_name to be present.
		if (resultMap == null)
			return;

		String gid = resultMap.get("g_id").toString();

		//审核加群信息
		List to = (List) resultMap.get("to");

		// Only the first invitee is named. With to = [{nickname:"A"}], the text becomes
		// 你邀请了"A"加入群聊,需要群主审核!; an empty list leaves just the opening fragment.
		String notificationContent = "你邀请了\"";

		if (to.size() > 0)
			notificationContent ="你邀请了\""+ ((Map)to.get(0)).get("nickname") +"\"" + "加入群聊,需要群主审核!";

		// With Map.class, Gson turns JSON numbers into Double, so ""+resultMap.get("id") yields
		// "12.0" for an id of 12.
		MsgBody4Group msgBody = MsgBody4Group
				.constructGroupChatMsgBody(52
						,""+resultMap.get("id")
						,resultMap.get("g_id").toString()
						,gid,notificationContent);

			GChatDataHelper.addChatMessageData_incoming(context, gid,
					resultMap.get("g_name").toString(), msgBody,
					0L,
					true, true);


	}

	/**
	 * 系统提示消息：该消息用于提示某成员邀请了他人加入群聊.
	 */
	public static void processMT53_OF_GROUP$CHAT$MSG_SERVER$TO$B(
			Context context, String fingerPrint)
	{
		Log.d(TAG, GMessageHelper.parseGroupChatMsg_SERVER$TO$B_Message(fingerPrint).toString());

		Gson gson = new Gson();
		Map resultMap = null;
		try {
			resultMap = gson.fromJson(fingerPrint, Map.class);
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		if (resultMap == null)
			return;

		// This handler also requires "from" to be a JSON object, because its nickname is read
		// without a check.
		String gid = resultMap.get("g_id").toString();

		//邀请人信息
		Map form = (Map) resultMap.get("from");

		//被邀请人信息
		List to = (List) resultMap.get("to");

		// Example: from.nickname "A" and to = [{nickname:"B"}] give "A"邀请了"B"加入群聊!. An empty list
		// leaves the text ending at the opening quote.
		String notificationContent = "\"" + form.get("nickname") +"\"邀请了" + "\"";

		if (to.size() > 0)
			notificationContent = notificationContent + ((Map)to.get(0)).get("nickname") +"\"" + "加入群聊!";


		MsgBody4Group msgBody = MsgBody4Group
				.constructGroupChatMsgBody(53
						,""+resultMap.get("id")
						,resultMap.get("g_id").toString()
						,gid,notificationContent);

		GChatDataHelper.addChatMessageData_incoming(context, gid,
				resultMap.get("g_name").toString(), msgBody,
				0L,
				true, true);


	}

	/**
	 * 处理"本人被邀请入群"的系统通知：将该群加入本地群列表、提示用户并在聊天界面中显示系统提示。
	 */
	public static void processMT46_OF_GROUP$SYSCMD_MYSELF$BE$INVITE_FROM$SERVER(
			Context context, String fingerPrint) {
		// 将消息内容指令串转成对象
		CMDBody4MyselfBeInvitedGroupResponse resp = GMessageHelper.parseResponse4GroupSysCMD4MyselfBeInvited(fingerPrint);
		// A failed parse is logged as null and then dropped by the check below.
		Log.d(TAG, (resp!=null)?resp.toString():null);

		// The group is stored first, so later messages for this gid resolve through
		// getGroupInfoByGid.
		if (resp != null)
		{
			// 将此群信息写到群列表中
			MyApplication.getInstance(context).getIMClientManager()
					.getGroupsProvider().putGroup(resp);

			// 通知用户：收到了一条系统消息
			NotificationPromptHelper.showMyselfBeInvitedGroupNotivication(context,resp.getG_name(),resp.getG_id());

			// 在聊天界面中显示此系统提示
			String notificationContent = "\""+resp.getInitveBeNickName() + "\"邀请您加入了群聊";

			// Recorded as a system info entry rather than as an incoming chat message, with text
			// built locally from the inviter's nickname.
			GChatDataHelper.addSystemInfoData(context,resp.getG_id(),resp.getG_name()
					, notificationContent, 0L
					,true
					, true);

		} else
			Log.w(TAG, "来自gid=null的加群成功后通知，但ge==null，本条通知将被忽略！！");
	}

	/**
	 * 处理群聊普通系统指令/通知（MT47）：找到目标群后将其加入该群的聊天记录。
	 */
	public static void processMT47_OF_GROUP$SYSCMD_COMMON$INFO_FROM$SERVER(
			Context context, String userId, String fingerPrint) {
		MsgBody4Group resp = GMessageHelper.parseGroupChatMsg_SERVER$TO$B_Message(fingerPrint);
		Log.d(TAG, (resp!=null)?resp.toString():null);

		// Same group resolution as the MT45 handler: world chat uses the default entity, and other
		// ids must already be in the local list.
		String gid = resp.getT();

		GroupEntity ge;
		if (GroupEntity.isWorldChat(gid))
			ge = GroupsProvider.getDefaultWordChatEntity();
		else
			ge = MyApplication.getInstance(context).getIMClientManager().getGroupsProvider().getGroupInfoByGid(gid);

		if (ge != null)
		{
			GChatDataHelper.addChatMessageData_incoming(context, ge.getG_id(),
					ge.getG_name(), resp,
					0L,
					true, true);
		} else
			Log.w(TAG, "来自userid="+userId+"的群聊系统MT47指令/通知虽收到，但目标群"+gid+"并不在我的群列表里，本条群消息将被忽略！！");
	}

	/**
	 * 处理群解散通知（MT48）：将通知加入该群的聊天记录，并从本地群列表中删除此群。
	 */
	public static void processMT48_OF_GROUP$SYSCMD_DISMISSED_FROM$SERVER(
			Context context, String userId, String fingerPrint) {
		MsgBody4Group resp = GMessageHelper.parseGroupChatMsg_SERVER$TO$B_Message(fingerPrint);
		Log.d(TAG, (resp!=null)?resp.toString():null);

		final String gid = resp.getT();

		GroupEntity ge;
		if (GroupEntity.isWorldChat(gid))
			ge = GroupsProvider.getDefaultWordChatEntity();
		else
			ge = MyApplication.getInstance(context).getIMClientManager().getGroupsProvider().getGroupInfoByGid(gid);

		if (ge != null)
		{
			// The notice is recorded before the group is removed, using the id and name taken from
			// ge, so the entry still carries the group's name.
			GChatDataHelper.addChatMessageData_incoming(context, ge.getG_id(),
					ge.getG_name(), resp,
					0L,
					true, true);

			// 从本地群列表中删除此群
			MyApplication.getInstance(context).getIMClientManager().getGroupsProvider().remove(ge.getG_id());
		} else
			Log.w(TAG, "来自userid="+userId+"的群聊系统MT48指令/通知虽收到，但目标群"+gid+"并不在我的群列表里，本条群消息将被忽略！！");
	}

	/**
	 * 处理本人被踢出群的通知（MT49）：将通知加入该群的聊天记录，并从本地群列表中删除此群。
	 */
	public static void processMT49_OF_GROUP$SYSCMD_YOU$BE$KICKOUT_FROM$SERVER(
			Context context, String userId, String fingerPrint) {
		MsgBody4Group resp = GMessageHelper.parseGroupChatMsg_SERVER$TO$B_Message(fingerPrint);
		Log.d(TAG, (resp!=null)?resp.toString():null);

		final String gid = resp.getT();

		GroupEntity ge;
		if (GroupEntity.isWorldChat(gid))
			ge = GroupsProvider.getDefaultWordChatEntity();
		else
			ge = MyApplication.getInstance(context).getIMClientManager().getGroupsProvider().getGroupInfoByGid(gid);

		if (ge != null)
		{
			// As with dismissal: record first, then drop the group from the local list, so no
			// later message for this gid resolves.
			GChatDataHelper.addChatMessageData_incoming(context, ge.getG_id(),
					ge.getG_name(), resp,
					0L,
					true, true);

			// 从本地群列表中删除此群
			MyApplication.getInstance(context).getIMClientManager().getGroupsProvider().remove(ge.getG_id());
		} else
			Log.w(TAG, "来自userid="+userId+"的群聊系统MT49指令/通知虽收到，但目标群"+gid+"并不在我的群列表里，本条群消息将被忽略！！");
	}

	/**
	 * 处理群中有人被删除的通知（MT50）：将通知加入该群的聊天记录，并重置该群的头像缓存。
	 */
	public static void processMT50_OF_GROUP$SYSCMD_SOMEONEB$REMOVED_FROM$SERVER(
			Context context, String userId, String fingerPrint) {
		MsgBody4Group resp = GMessageHelper.parseGroupChatMsg_SERVER$TO$B_Message(fingerPrint);
		Log.d(TAG, (resp!=null)?resp.toString():null);

		final String gid = resp.getT();

		GroupEntity ge;
		if (GroupEntity.isWorldChat(gid))
			ge = GroupsProvider.getDefaultWordChatEntity();
		else
			ge = MyApplication.getInstance(context).getIMClientManager().getGroupsProvider().getGroupInfoByGid(gid);

		if (ge != null)
		{
			// The group stays in the list. Only its avatar cache is reset, by passing the group id
			// to BroadcastToolKits.
			GChatDataHelper.addChatMessageData_incoming(context, ge.getG_id(),
					ge.getG_name(), resp,
					0L,
					true, true);

			// 重置该群的头像缓存
			BroadcastToolKits.resetGroupAvatarCache_SEND(context, ge.getG_id());
		} else
			Log.w(TAG, "来自userid="+userId+"的群聊系统MT50指令/通知虽收到，但目标群"+gid+"并不在我的群列表里，本条群消息将被忽略！！");
	}

	/**
	 * 处理群名被修改的通知（MT51）：将本地群列表中的群名改为最新的，并在聊天界面中显示此系统提示。
	 *
	 * @see CMDBody4GroupNameChangedNotification
	 */
	public static void processMT51_OF_GROUP$SYSCMD_GROUP$NAME$CHANGED_FROM$SERVER(
			Context context, String fingerPrint) {
		CMDBody4GroupNameChangedNotification resp = GMessageHelper.parseResponse4GroupSysCMD4GroupNameChanged(fingerPrint);
		Log.d(TAG, (resp!=null)?resp.toString():null);

		String gid = resp.getGid();

		// There is no world chat branch here, so a world chat id resolves only if the provider
		// itself holds that group.
		GroupEntity ge = MyApplication.getInstance(context).getIMClientManager()
				.getGroupsProvider().getGroupInfoByGid(gid);

		if (ge != null)
		{
			// 更新群名称
			if (!CommonUtils.isStringEmpty(resp.getNnewGroupName(), true))
				ge.setG_name(resp.getNnewGroupName());

			String notificationContent = resp.getNotificationContent();
			// ge.getG_name() is read after the rename, so the entry is filed under the new name.
			GChatDataHelper.addSystemInfoData(context, ge.getG_id(),
					ge.getG_name(), notificationContent,
					0L, true, true);
		} else
			Log.w(TAG, "来自gid="+gid+"的群名被改通知，但ge==null，本条通知将被忽略！！");
	}
}
