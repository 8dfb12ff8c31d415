package com.cydevex.im.logic.chat_guest.utils;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.cydevex.im.MyApplication;
import com.cydevex.im.R;
import com.cydevex.im.logic.alarm.AlarmsProvider;
import com.cydevex.im.logic.chat_root.meta.ContactMeta;
import com.cydevex.im.logic.chat_root.meta.FileMeta;
import com.cydevex.im.logic.chat_root.meta.LocationMeta;
import com.cydevex.im.logic.chat_root.meta.MessageExt;
import com.cydevex.im.network.im.SendDataHelper;
import com.cydevex.im.utils.NewMsgType;
import com.cydevex.im.utils.ToolKits;
import com.eva.android.widget.WidgetUtils;
import com.google.gson.Gson;
import com.x52im.rainbowchat.im.dto.MsgBody4Guest;

import java.text.MessageFormat;
import java.util.Observable;
import java.util.Observer;

import net.x52im.mobileimsdk.android.ClientCoreSDK;
import net.x52im.mobileimsdk.server.protocal.Protocal;

/**
 * 本匿名聊天相关消息处理工具类。
 */
public class TMessageHelper
{
	private static final String TAG = TMessageHelper.class.getSimpleName();

	/**
	 * 解析匿名临时聊天发过来的消息。
	 *
	 * @param message 服务端发来的消息json字符串
	 */
	public static MsgBody4Guest parseTempChatMsg_SERVER$TO$B_Message(String message)
	{
		System.out.println("!!!!!!收到服务端发过来的临时聊天信息："+message);
		// Gson returns null for a null or empty string, so callers can receive null.
		return new Gson().fromJson(message, MsgBody4Guest.class);
	}

	/**
	 * 临时聊天-发送文本消息的异步方法。
	 *
	 * @param context Context对象
	 * @param tempChatUIDForInit 对方的user_uid
	 * @param tempChatFriendName 加了好友的情况下，此参数目前只用于：显示在会话列表
	 * @param message 待发出的文本消息的内容
	 * @param sucessObsExtra 消息发送成功的后续处理代码执行接口
	 */
	public static void sendPlainTextMessageAsync(final Activity context, final String tempChatUIDForInit, final String tempChatFriendName, final String message, final Observer sucessObsExtra)
	{
		// The fingerprint is made before sending so the local entity built on success carries the
		// same fingerprint as the packet that went out.
		final String fingerPrint = Protocal.genFingerPrint();
		sendMessageAsync(context, NewMsgType.TYPE_TEXT, tempChatUIDForInit, tempChatFriendName, message, fingerPrint, new Observer()
		{
			@Override
			public void update(Observable o, Object arg)
			{
				//## 构建、维护并显示与此朋友的聊天消息实体对象到UI列表上
				// 加入到本地聊天消息更新动队列并显示到UI界面上
				TChatDataHelper.addChatMessageData_outgoing(context, tempChatUIDForInit, MessageExt.createChatMsgEntity_OUTGO_TEXT(message, fingerPrint));
				if(sucessObsExtra != null)
					sucessObsExtra.update(null, null);
			}
		});
	}

	/**
	 * 临时聊天-发送系统通知文本消息的异步方法，发送成功后以系统消息的形式加入本地消息列表。
	 *
	 * @param context Context对象
	 * @param tempChatUIDForInit 对方的user_uid
	 * @param message 待发出的文本消息的内容
	 * @param sucessObsExtra 消息发送成功的后续处理代码执行接口
	 */
	public static void sendMessageAsync(final Activity context, final String tempChatUIDForInit, final String message, final Observer sucessObsExtra)
	{
		// Type 90 is sent with an empty friend name. On success it is stored as a system entity
		// stamped with the login user and the current time, not as an outgoing text. Its
		// fingerprint is not reused for that entity.
		sendMessageAsync(context, NewMsgType.TYPE_SYSTEAM$INFO, tempChatUIDForInit, "", message, Protocal.genFingerPrint(), new Observer()
		{
			@Override
			public void update(Observable o, Object arg)
			{
				//## 构建、维护并显示与此朋友的聊天消息实体对象到UI列表上
				// 加入到本地聊天消息更新动队列并显示到UI界面上
				TChatDataHelper.addChatMessageData_outgoing(context, tempChatUIDForInit, MessageExt.createSystemMsgEntity_TEXT(ClientCoreSDK.getInstance().getCurrentLoginUserId(), message, ToolKits.getTimeStamp()));
				if(sucessObsExtra != null)
					sucessObsExtra.update(null, null);
			}
		});
	}

	/**
	 * 临时聊天-发送图片消息的异步方法。
	 *
	 * @param context Context对象
	 * @param tempChatUIDForInit 对方的user_uid
	 * @param jsonStr 本地图片文件信息的json字符串
	 * @param sucessObsExtra 消息发送成功的后续处理代码执行接口
	 */
	public static void sendImageMessageAsync(final Activity context, final String tempChatUIDForInit, final String tempChatFriendName, final String jsonStr, final String fingerPrint, final Observer sucessObsExtra)
	{
		// For image and voice the callback adds nothing to the local list; only the extra observer
		// runs. The fingerprint comes from the caller.
		sendMessageAsync(context, NewMsgType.TYPE_IMAGE, tempChatUIDForInit, tempChatFriendName, jsonStr, fingerPrint, new Observer()
		{
			@Override
			public void update(Observable o, Object arg)
			{
				if(sucessObsExtra != null)
					sucessObsExtra.update(null, null);
			}
		});
	}

	/**
	 * 临时聊天-发送语音消息的异步方法。
	 *
	 * @param context Context对象
	 * @param tempChatUIDForInit 对方的user_uid
	 * @param jsonStr 本地语音文件的json字符串
	 * @param sucessObsExtra 消息发送成功的后续处理代码执行接口
	 */
	public static void sendVoiceMessageAsync(final Activity context, final String tempChatUIDForInit, final String tempChatFriendName, final String jsonStr, final String fingerPrint, final Observer sucessObsExtra)
	{
		sendMessageAsync(context, NewMsgType.TYPE_VOICE, tempChatUIDForInit, tempChatFriendName, jsonStr, fingerPrint, new Observer()
		{
			@Override
			public void update(Observable o, Object arg)
			{
				if(sucessObsExtra != null)
					sucessObsExtra.update(null, null);
			}
		});
	}

	/**
	 * 临时聊天-发送文件消息的异步方法。
	 *
	 * @param context Context对象
	 * @param tempChatUIDForInit 对方的user_uid
	 * @param content 文件信息
	 * @param sucessObsExtra 消息发送成功的后续处理代码执行接口
	 */
	public static void sendFileMessageAsync(final Activity context, final String tempChatUIDForInit, final String tempChatFriendName, FileMeta content, final String fingerPrint, final Observer sucessObsExtra)
	{
		// File and short video also add no local entity here. A null FileMeta serialises to the
		// text "null", which passes the empty-content check below.
		Observer observer = new Observer()
		{
			@Override
			public void update(Observable o, Object arg)
			{
				if(sucessObsExtra != null)
					sucessObsExtra.update(null, null);
			}
		};
		sendMessageAsync(context, NewMsgType.TYPE_FILE, tempChatUIDForInit, tempChatFriendName, new Gson().toJson(content), fingerPrint, observer);
	}

	/**
	 * 临时聊天-发送短视频消息的异步方法。
	 *
	 * @param context Context对象
	 * @param tempChatUIDForInit 对方的user_uid
	 * @param content 短视频文件信息
	 * @param sucessObsExtra 消息发送成功的后续处理代码执行接口
	 */
	public static void sendShortVideoMessageAsync(final Activity context, final String tempChatUIDForInit, final String tempChatFriendName, FileMeta content, final String fingerPrint, final Observer sucessObsExtra)
	{
		Observer observer = new Observer()
		{
			@Override
			public void update(Observable o, Object arg)
			{
				if(sucessObsExtra != null)
					sucessObsExtra.update(null, null);
			}
		};
		sendMessageAsync(context, NewMsgType.TYPE_SHORTVIDEO, tempChatUIDForInit, tempChatFriendName, new Gson().toJson(content), fingerPrint, observer);
	}

	/**
	 * 临时聊天-发送名片消息的异步方法。
	 *
	 * @param context Context对象
	 * @param tempChatUIDForInit 对方的user_uid
	 * @param tempChatFriendName 加了好友的情况下，此参数目前只用于：显示在会话列表
	 * @param content 名片信息
	 * @param sucessObsExtra 消息发送成功的后续处理代码执行接口
	 */
	public static void sendContactMessageAsync(final Activity context, final String tempChatUIDForInit, final String tempChatFriendName, final ContactMeta content, final Observer sucessObsExtra)
	{
		// Contact and location follow the text pattern: one shared fingerprint for the packet and
		// for the local entity added on success.
		final String fingerPrint = Protocal.genFingerPrint();
		Observer observer = new Observer()
		{
			@Override
			public void update(Observable o, Object arg)
			{
				TChatDataHelper.addChatMessageData_outgoing(context, tempChatUIDForInit, MessageExt.createChatMsgEntity_OUTGO_CONTACT(content, fingerPrint));
				if(sucessObsExtra != null)
					sucessObsExtra.update(null, null);
			}
		};
		sendMessageAsync(context, NewMsgType.TYPE_CONTACT, tempChatUIDForInit, tempChatFriendName, new Gson().toJson(content), fingerPrint, observer);
	}

	/**
	 * 临时聊天-发送位置消息的异步方法。
	 *
	 * @param context Context对象
	 * @param tempChatUIDForInit 对方的user_uid
	 * @param tempChatFriendName 加了好友的情况下，此参数目前只用于：显示在会话列表
	 * @param content 位置信息
	 * @param sucessObsExtra 消息发送成功的后续处理代码执行接口
	 */
	public static void sendLocationMessageAsync(final Activity context, final String tempChatUIDForInit, final String tempChatFriendName, final LocationMeta content, final Observer sucessObsExtra)
	{
		final String fingerPrint = Protocal.genFingerPrint();
		Observer observer = new Observer()
		{
			@Override
			public void update(Observable o, Object arg)
			{
				TChatDataHelper.addChatMessageData_outgoing(context, tempChatUIDForInit, MessageExt.createChatMsgEntity_OUTGO_LOCATION(content, fingerPrint));
				if(sucessObsExtra != null)
					sucessObsExtra.update(null, null);
			}
		};
		sendMessageAsync(context, NewMsgType.TYPE_LOCATION, tempChatUIDForInit, tempChatFriendName, new Gson().toJson(content), fingerPrint, observer);
	}

	/**
	 * 临时聊天-发送各种聊天消息的异步方法。
	 *
	 * @param context Context对象
	 * @param messageType 消息类型
	 * @param tempChatFriendUID 对方的user_uid
	 * @param tempChatFriendName 对方的昵称
	 * @param msgContent 消息内容
	 * @param fp6Sending 要发送的消息指纹
	 * @param extraObserver 消息发送成功的后续处理代码执行接口
	 */
	private static void sendMessageAsync(final Activity context, final int messageType, final String tempChatFriendUID, final String tempChatFriendName, final String msgContent, final String fp6Sending, final Observer extraObserver)
	{
		// Null or empty content returns silently, with no send, no toast and no observer call.
		if(msgContent != null && msgContent.length() > 0)
		{
			// 当要发送的消息的接收者已是你的好友时，不再以临时聊天发送
			if(MyApplication.getInstance(context).getIMClientManager().getFriendsListProvider().isUserInRoster(tempChatFriendUID))
			{
				// A recipient already in the roster is refused with a warning toast and nothing is
				// sent. A null name shows as "He/She".
				WidgetUtils.showToastLong(context, MessageFormat.format(context.getString(R.string.temp_chat_has_already_be_friend), tempChatFriendName==null?"He/She":tempChatFriendName), WidgetUtils.ToastType.WARN);
				return;
			}

			//## 将消息内容在异步线程中发送到服务端
			new AsyncTask<Object, Integer, Integer>()
			{
				// The observer comes in through execute(). A null extraObserver arrives as a
				// one-element array holding null, so sucessObs stays null. onPostExecute runs on
				// the UI thread, so observers may touch views.
				private Observer sucessObs = null;
				@Override
				protected Integer doInBackground(Object... params)
				{
					// 取得回调对象（它可以为null）
					if(params != null)
						sucessObs = (Observer)params[0];
					//发送数据，返回错误码
					return sendChatMessage(context, messageType, tempChatFriendUID, msgContent, fp6Sending);
				}

				// Only code 0 counts as success. On success the observer runs first, then the
				// local alarm entry is added. Any other code logs it and shows an error toast, and
				// no observer is called.
				@Override
				protected void onPostExecute(Integer code)
				{
					// 发送成功
					if(code == 0)
					{
						// 如果回调对象不为null则继续后续处理
						if(sucessObs != null)
							sucessObs.update(null, null);

						// The alarm receives the raw msgContent. For file, video, contact and
						// location this is the Gson JSON, not display text.
						AlarmsProvider.addATempChatMsgAlarmForLocal(context, messageType, tempChatFriendUID, tempChatFriendName, null, msgContent);
					}
					// 发送失败
					else
					{
						Log.e(TAG, "网络发送数据失败，错误码：code="+code);
						WidgetUtils.showToast(context, context.getString(R.string.chat_message_send_error), WidgetUtils.ToastType.ERROR);
					}
				}
			}.execute(extraObserver);
		}
	}

	/**
	 * 临时聊天-发送聊天消息给服务端的入口。
	 *
	 * @param context Context对象
	 * @param messageType 消息类型
	 * @param toUID 对方user_uid
	 * @param msg 消息内容字符串无需json封装
	 * @param fingerPrint 消息的指纹
	 * @return 0 表示成功，否则表示错误代码
	 */
	public static int sendChatMessage(Context context, int messageType, String toUID, String msg, String fingerPrint)
	{
		//发送数据，返回错误码
		return TMessageHelper.sendTempChatMsg_A$TO$SERVER_Message(context, messageType, toUID, msg, true, fingerPrint);
	}

	/**
	 * 临时聊天-发送/转发一条匿名聊天消息给指定用户。
	 *
	 * @param context Context对象
	 * @param toUID 消息接收者（聊天朋友的user_uid）
	 * @param message 一般为要发送的文本消息（也可用来作为字符串形式的序列化对象）
	 * @param needQoS 是否需要该消息的QoS机制
	 * @return 0 表示成功，否则表示错误代码
	 */
	private static int sendTempChatMsg_A$TO$SERVER_Message(Context context, int messageType, String toUID, String message, boolean needQoS, String fingerPrint)
	{
		// Wraps the content in a MsgBody4Guest whose sender is the login user, then sends that
		// body.
		return sendTempChatMsg_A$TO$SERVER_Message(context, constructTempChatMsgDTOForSend(context, messageType, toUID, message), needQoS, fingerPrint);
	}

	/**
	 * 临时聊天-发送/转发一条匿名聊天消息给指定用户。
	 *
	 * @param context Context对象
	 * @param message 消息对象
	 * @param needQoS 是否需要该消息的QoS机制
	 * @return 0 表示成功，否则表示错误代码
	 */
	private static int sendTempChatMsg_A$TO$SERVER_Message(Context context, MsgBody4Guest message, boolean needQoS, String fingerPrint)
	{
		// The packet is addressed to "0" with the whole DTO as JSON. The real recipient travels in
		// the body's to field.
		return SendDataHelper.sendMessageImpl(context, "0", new Gson().toJson(message), needQoS, fingerPrint, 42);
	}

	/**
	 * 构建临时聊天消息的DTO对象，发送者为当前登录用户。
	 *
	 * @param context Context
	 * @param messageType 消息类型
	 * @param toUserUid 消息接收者的用户user_uid（注意是uid而不是id哦！）
	 * @param contentStr 消息的实际数据内容
	 * @return 构建后的临时聊天消息DTO对象
	 */
	private static MsgBody4Guest constructTempChatMsgDTOForSend(Context context, int messageType, String toUserUid, String contentStr)
	{
		// The sender uid and nickname are read from the local user info each time a message is
		// built.
		return MsgBody4Guest.constructGuestChatMsgBody(messageType
				, MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo().getUser_uid()
				, MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo().getNickname()
				, toUserUid, contentStr);
	}

	/**
	 * 构建临时聊天消息的DTO对象。
	 *
	 * @param messageType 消息类型
	 * @param fromUserUid 消息发送者的用户user_uid
	 * @param fromNickname 消息发送者的昵称
	 * @param toUserUid 消息接收者的用户user_uid
	 * @param contentStr 消息的实际数据内容
	 * @return 构建后的临时聊天消息DTO对象
	 */
	public static MsgBody4Guest constructTempChatMsgDTO(int messageType, String fromUserUid, String fromNickname, String toUserUid, String contentStr)
	{
		// Same builder, but the caller supplies the sender instead of the login user.
		return MsgBody4Guest.constructGuestChatMsgBody(messageType, fromUserUid, fromNickname, toUserUid, contentStr);
	}
}
