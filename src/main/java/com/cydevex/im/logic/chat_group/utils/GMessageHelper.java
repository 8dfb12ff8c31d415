/*
 * Sends group chat messages and parses the JSON bodies the server relays for group chats and group
 * notices. Each public send method hands a message type and content to sendMessageAsync. That
 * method checks the content and group membership on the calling thread, then sends the packet in
 * an AsyncTask. On the UI thread it then runs the success observer and updates the group's entry
 * in the recent chat list. For text, red packet, location and contact messages, the observer also
 * saves the outgoing message locally. For image, voice, file and short video, the caller supplies
 * the fingerprint and handles local storage itself.
 */
package com.cydevex.im.logic.chat_group.utils;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.cydevex.im.MyApplication;
import com.cydevex.im.R;
import com.cydevex.im.logic.chat_group.impl.GroupsProvider;
import com.cydevex.im.logic.chat_root.meta.ContactMeta;
import com.cydevex.im.logic.chat_root.meta.FileMeta;
import com.cydevex.im.logic.chat_root.meta.LocationMeta;
import com.cydevex.im.logic.chat_root.meta.Message;
import com.cydevex.im.logic.chat_root.meta.MessageExt;
import com.cydevex.im.logic.chat_root.meta.RedPkgMeta;
import com.cydevex.im.network.im.SendDataHelper;
import com.cydevex.im.utils.NewMsgType;
import com.cydevex.im.utils.ToolKits;
import com.eva.android.widget.WidgetUtils;
import com.google.gson.Gson;
import com.x52im.rainbowchat.http.logic.dto.GroupEntity;
import com.x52im.rainbowchat.im.dto.CMDBody4GroupNameChangedNotification;
import com.x52im.rainbowchat.im.dto.CMDBody4MyselfBeInvitedGroupResponse;
import com.x52im.rainbowchat.im.dto.MsgBody4Group;

import java.util.Observable;
import java.util.Observer;

import net.x52im.mobileimsdk.android.ClientCoreSDK;
import net.x52im.mobileimsdk.server.protocal.Protocal;

/**
 * 群聊消息的解析与发送（经服务端转发给群内各成员）.
 */
public class GMessageHelper
{
	private static final String TAG = GMessageHelper.class.getSimpleName();

	/** 解析服务端转发来的群聊消息（或群通知） */
	public static MsgBody4Group parseGroupChatMsg_SERVER$TO$B_Message(String fromServer)
	{
		// Creates a new Gson for each call. A null input gives null, and malformed JSON makes Gson
		// throw rather than return.
		return new Gson().fromJson(fromServer, MsgBody4Group.class);
	}

	/** 解析"本人被邀请入群"的系统通知 */
	public static CMDBody4MyselfBeInvitedGroupResponse parseResponse4GroupSysCMD4MyselfBeInvited(String fromServer)
	{
		return new Gson().fromJson(fromServer, CMDBody4MyselfBeInvitedGroupResponse.class);
	}

	/** 解析"群名被修改"的系统通知 */
	public static CMDBody4GroupNameChangedNotification parseResponse4GroupSysCMD4GroupNameChanged(String fromServer)
	{
		return new Gson().fromJson(fromServer, CMDBody4GroupNameChangedNotification.class);
	}

	public static void sendPlainTextMessageAsync(final Activity context, final String gid, final String message, final Observer sucessObsExtra)
	{
		// The fingerprint is generated once and goes both into the protocol packet and into the
		// local outgoing entity, so both refer to the same message.
		final String fingerPrint = Protocal.genFingerPrint();
		// The outgoing entity is only written to the group's local history through
		// createStoreObserver, which runs after the server send returns code 0. A failed send
		// leaves no local copy.
		sendMessageAsync(context, NewMsgType.TYPE_TEXT, gid, message, fingerPrint, createStoreObserver(context, gid, MessageExt.createChatMsgEntity_OUTGO_TEXT(message, fingerPrint), sucessObsExtra));
	}

	public static void sendRedMessageAsync(final Activity context, final String gid, final RedPkgMeta obj, final Observer sucessObsExtra)
	{
		final String fingerPrint = Protocal.genFingerPrint();
		// The red packet travels as its Gson JSON form. The location and contact methods below
		// follow the same pattern.
		sendMessageAsync(context, NewMsgType.TYPE_REDPKG, gid, new Gson().toJson(obj), fingerPrint, createStoreObserver(context, gid, MessageExt.createChatMsgEntity_OUTGO_RedPKG(obj, fingerPrint), sucessObsExtra));
	}

	public static void sendLocationMessageAsync(final Activity context, final String gid, final LocationMeta obj, final Observer sucessObsExtra)
	{
		final String fingerPrint = Protocal.genFingerPrint();
		sendMessageAsync(context, NewMsgType.TYPE_LOCATION, gid, new Gson().toJson(obj), fingerPrint, createStoreObserver(context, gid, MessageExt.createChatMsgEntity_OUTGO_LOCATION(obj, fingerPrint), sucessObsExtra));
	}

	public static void sendContactMessageAsync(final Activity context, final String gid, final ContactMeta obj, final Observer sucessObsExtra)
	{
		final String fingerPrint = Protocal.genFingerPrint();
		sendMessageAsync(context, NewMsgType.TYPE_CONTACT, gid, new Gson().toJson(obj), fingerPrint, createStoreObserver(context, gid, MessageExt.createChatMsgEntity_OUTGO_CONTACT(obj, fingerPrint), sucessObsExtra));
	}

	/** 撤回：先发94（各成员据此删掉该消息），再发95（各成员显示"撤回了一条消息"） */
	public static void sendWithdrawMessageAsync(final Activity context, final String gid, final Message msg, final Observer sucessObsExtra)
	{
		// Each of the two packets gets its own fingerprint. The local cleanup in this observer
		// runs only if packet 94 is sent successfully: it adds a system line, removes the original
		// message from the group's message list, and then calls the caller's observer.
		sendMessageAsync(context, 94, gid, msg.getText(), Protocal.genFingerPrint(), new Observer()
		{
			@Override
			public void update(Observable o, Object arg)
			{
				GChatDataHelper.addChatMessageData_outgoing(context, gid, MessageExt.createSystemMsgEntity_TEXT(ClientCoreSDK.getInstance().getCurrentLoginUserId(), "你  撤回了一条消息", ToolKits.getTimeStamp()));
				MyApplication.getInstance(context).getIMClientManager().getGroupsMessagesProvider().removeOneItemMessages(context, gid, msg);
				if(sucessObsExtra != null)
					sucessObsExtra.update(null, null);
			}
		});
		// This packet has no observer, so a failure shows only as a log line and a toast. If msg
		// has empty or null text, both calls return at once and nothing is removed locally.
		sendMessageAsync(context, 95, gid, msg.getText(), Protocal.genFingerPrint(), null);
	}

	// 图片、语音、文件、短视频：指纹由调用者给出，本地消息也由调用者保存
	public static void sendImageMessageAsync(final Activity context, final String gid, final String imgFileName, final String fingerPrint, final Observer sucessObsExtra)
	{
		// The caller's observer is passed straight through, so nothing is stored locally here. On
		// success the caller is only notified.
		sendMessageAsync(context, NewMsgType.TYPE_IMAGE, gid, imgFileName, fingerPrint, sucessObsExtra);
	}

	public static void sendVoiceMessageAsync(final Activity context, final String gid, final String voiceFileName, final String fingerPrint, final Observer sucessObsExtra)
	{
		sendMessageAsync(context, NewMsgType.TYPE_VOICE, gid, voiceFileName, fingerPrint, sucessObsExtra);
	}

	public static void sendFileMessageAsync(final Activity context, final String gid, final FileMeta obj, final String fingerPrint, final Observer sucessObsExtra)
	{
		// The file metadata is sent as its JSON string. The short video method does the same with
		// its own type.
		sendMessageAsync(context, NewMsgType.TYPE_FILE, gid, new Gson().toJson(obj), fingerPrint, sucessObsExtra);
	}

	public static void sendShortVideoMessageAsync(final Activity context, final String gid, final FileMeta obj, final String fingerPrint, final Observer sucessObsExtra)
	{
		sendMessageAsync(context, NewMsgType.TYPE_SHORTVIDEO, gid, new Gson().toJson(obj), fingerPrint, sucessObsExtra);
	}

	/** 发送成功后把发出的消息存入本群的聊天记录，再回调调用者 */
	private static Observer createStoreObserver(final Context context, final String gid, final Message outgoing, final Observer sucessObsExtra)
	{
		// The observer ignores its arguments. It always stores first and notifies second, so the
		// caller sees the message already in the local history.
		return new Observer()
		{
			@Override
			public void update(Observable o, Object arg)
			{
				GChatDataHelper.addChatMessageData_outgoing(context, gid, outgoing);
				if(sucessObsExtra != null)
					sucessObsExtra.update(null, null);
			}
		};
	}

	/**
	 * 异步发送一条群消息：空内容直接忽略；不在本地群列表中的群（世界频道除外）不发送；
	 * 发送成功时先回调observer，再更新最近聊天列表中该群的条目。
	 */
	private static void sendMessageAsync(final Activity context, final int type, final String gid, final String message, final String fingerPrint, Observer observer)
	{
		// Empty or null content is dropped silently: no toast, no packet, and the observer is
		// never called.
		if(message == null || message.length() <= 0)
			return;

		// The world channel uses a default entity. Any other group must be in the local group
		// list, and the lookup happens on the calling thread before any task starts. The entity is
		// captured here because onPostExecute needs its name for the recent chat entry.
		final GroupEntity ge = GroupEntity.isWorldChat(gid) ? GroupsProvider.getDefaultWordChatEntity()
				: MyApplication.getInstance(context).getIMClientManager().getGroupsProvider().getGroupInfoByGid(gid);
		if(ge == null)
		{
			WidgetUtils.showToastLong(context, "你已不在该群中（群ID:"+gid+"）！", WidgetUtils.ToastType.WARN);
			return;
		}

		new AsyncTask<Object, Integer, Integer>()
		{
			// Holds the observer passed in through execute(observer). It may be null, as in the
			// second withdraw packet.
			private Observer sucessObs = null;

			@Override
			protected Integer doInBackground(Object... params)
			{
				if(params != null)
					this.sucessObs = (Observer) params[0];

				// The body carries the type, the local user's uid, the user's nickname in this
				// group, the group id and the raw content.
				MsgBody4Group body = MsgBody4Group.constructGroupChatMsgBody(type
						, MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo().getUser_uid()
						, GroupsProvider.getMyNickNameInGroupEx(context, gid), gid, message);
				// Returns the send result code. onPostExecute treats 0 as success and any other
				// value as failure.
				return SendDataHelper.sendMessageImpl(context, "0", new Gson().toJson(body), true, fingerPrint, 44);
			}

			@Override
			protected void onPostExecute(Integer code)
			{
				// On success the observer runs before the recent chat list update. A text message,
				// for example, is stored locally, then the group's entry gets its preview from
				// parseMessageContentPreview.
				if(code == 0)
				{
					if(this.sucessObs != null)
						this.sucessObs.update(null, null);
					// 更新本地的最近聊天记录
					MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().addAGroupChatMsgAlarm(context
							, gid, ge.getG_name(), MessageExt.parseMessageContentPreview(context, message, type), 0, 0);
				}
				else
				{
					// On failure the observer is skipped, so nothing is stored locally and the
					// caller's extra observer never fires.
					Log.e(TAG, "网络发送数据失败，错误码：code="+code);
					WidgetUtils.showToast(context, context.getString(R.string.chat_message_send_error), WidgetUtils.ToastType.ERROR);
				}
			}
		}.execute(observer);
	}
}
