/*
 * Builds and sends one-to-one chat, friend-request and call-signalling packets through
 * SendDataHelper, and unwraps packets received from the server. Chat sends go through the private
 * sendMessageAsync, which checks that the peer is in the friend list and sends on an AsyncTask. On
 * result code 0 it calls the given Observer and updates the recent-chat list. Several public
 * wrappers pass an Observer that stores a local copy built with the same fingerprint before
 * calling the caller's own Observer. Friend-request and call sends call SendDataHelper on the
 * calling thread and return its code. The parse methods either map JSON to RosterElementEntity
 * with Gson or return their input.
 */
package com.cydevex.im.logic.chat_friend.utils;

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
import com.cydevex.im.logic.chat_root.meta.Message;
import com.cydevex.im.logic.chat_root.meta.MessageExt;
import com.cydevex.im.logic.chat_root.meta.RedPkgMeta;
import com.cydevex.im.logic.chat_root.meta.TransferMeta;
import com.cydevex.im.network.im.SendDataHelper;
import com.cydevex.im.utils.NewMsgType;
import com.cydevex.im.utils.ToolKits;
import com.eva.android.widget.WidgetUtils;
import com.google.gson.Gson;
import com.x52im.rainbowchat.http.logic.dto.RosterElementEntity;
import com.x52im.rainbowchat.im.dto.CMDBody4AddFriendRequest;
import com.x52im.rainbowchat.im.dto.CMDBody4ProcessFriendRequest;
import com.x52im.rainbowchat.im.dto.MsgBody4Friend;

import java.util.Observable;
import java.util.Observer;

import net.x52im.mobileimsdk.android.ClientCoreSDK;
import net.x52im.mobileimsdk.server.protocal.Protocal;

public class MessageHelper
{
	/**
	 * Log tag for the send-failure and read-receipt log lines.
	 */
	private static final String TAG = MessageHelper.class.getSimpleName();

	/**
	 * Gson maps the JSON text to RosterElementEntity; malformed JSON makes Gson throw, and a null
	 * string gives null.
	 */
	public static RosterElementEntity parseProcessAdd$Friend$Req_SERVER$TO$A_REJECT_RESULTMessage(String fromServer)
	{
		// Prints the raw server payload to standard output before parsing.
		System.out.println("!!!!!!收到服务端发过来的好加友被拒信息："+fromServer);
		// 生成对象
		return new Gson().fromJson(fromServer, RosterElementEntity.class);
	}


	/**
	 * 解析来自服务端的”新好友信息“数据包（即他人请求你为好友后，你同意了对方，则对方会给你发送这个新好友
	 * 的信息,此时服务端会将这个好友信息放到此消息中发送给你）.
	 * 
	 * @param fromServer 来在服务端的json消息内容
	 * @return 服务端下发的新好友信息
	 */
	public static RosterElementEntity parseProcessAdd$Friend$Req_friend$Info$Server$To$ClientMessage(String fromServer)
	{
		// Parsing is the same Gson mapping as the reject result; only the log text differs.
		System.out.println("!!!!!!收到服务端发过来的新好友信息："+fromServer);
		// 生成对象
		return new Gson().fromJson(fromServer, RosterElementEntity.class);
	}

	/**
	 * 解析来自服务端的“加好友请求” 数据包 （由A发送请求，服务端转发至B；此数据包发送给B如：A想加你为好友，请同意或拒绝）
	 * 
	 * @param fromServer 来自服务端的消息内容
	 * @return 加好友请求信息实体对象
	 */
	public static RosterElementEntity parseAddFriendRequestInfo_server$to$b(String fromServer)
	{
		// Same Gson mapping again, so all three friend-request parsers yield the same entity type.
		System.out.println("!!!!!!收到服务端转发的加好友请求："+fromServer);
		// 生成对象
		return new Gson().fromJson(fromServer, RosterElementEntity.class);
	}
	
	/**
	 * 解析来及服务端针对“发送“加好友请求”数据包时返回的错误码消息（由于目标可能不在线，则将服务端定义的有用错误码以此消息告知客户端）
	 * @param fromServer fromServer 来自服务端的消息内容
	 * @return 来自服务端的消息内容
	 */
	public static String parseAddFriendRequestResponse_for$error_server$to$a(String fromServer)
	{
		// Passes the server text through unchanged; no error code is extracted here.
		return fromServer;
	}
	
	/**
	 * 解析服务端转发过来的用户上线通知.
	 * 
	 * @param ofWho 上线的用户
	 */
	public static String pareseRecieveOnlineNotivication(String ofWho)
	{
		// Only logs and echoes the uid; no online state is changed here.
		System.out.println("!!!!!!!!!!!!》》收到用户"+ofWho+"的上线通知！");
		return ofWho;
	}
	
	/**
	 * 解析服务端转发过来的用户下线通知.
	 * 
	 * @param ofWho 下线的用户
	 */
	public static String pareseRecieveOfflineNotivication(String ofWho)
	{
		// Like the online case, this only logs and returns ofWho.
		System.out.println("!!!!!!!!!!!!《《收到用户"+ofWho+"的下线通知！");
		return ofWho;
	}

	/**
	 * 异步发送文本消息.
	 * 
	 * @param friendUID friendUID 发送给谁（由本方法内部自动完成与对方好友关系的检查）
	 * @param message 消息内容
	 * @param sucessObsExtra 消息发送成功后的回调处理
	 */
	public static void sendPlainTextMessageAsync(final Activity context, final String friendUID, final String message, final Observer sucessObsExtra)
	{
		// The fingerprint is made before sending so the same value goes on the wire and into the
		// local copy built in the callback.
		final String fingerPring = Protocal.genFingerPrint();

		MessageHelper.sendMessageAsync(context, NewMsgType.TYPE_TEXT, friendUID, message, fingerPring, new Observer()
		{
			@Override
			public void update(Observable o, Object arg)
			{
				// 添加到数据源
				ChatDataHelper.addChatMessageData_outgoing(context, friendUID, MessageExt.createChatMsgEntity_OUTGO_TEXT(message, fingerPring));

				if(sucessObsExtra != null)
					sucessObsExtra.update(null, null);
			}
		});
	}


	/**
	 * Sends type 94 carrying the withdrawn message's text. On success it adds a system line and
	 * removes the original locally. A second type 95 send follows at once without waiting for the
	 * first.
	 */
	public static void sendWithdrawMessageAsync(final Activity context, final String friendID, final Message chatMsgData_point, final Observer sucessObsExtra) {
		final String fingerPring = Protocal.genFingerPrint();
		Observer o = new Observer() {
			@Override
			public void update(Observable o, Object arg) {
				//添加到数据源
				ChatDataHelper.addChatMessageData_outgoing(context, friendID, MessageExt.createSystemMsgEntity_TEXT(ClientCoreSDK.getInstance().getCurrentLoginUserId(), "你  撤回了一条消息", ToolKits.getTimeStamp()));
				MyApplication.getInstance(context).getIMClientManager().getMessagesProvider().removeOneItemMessages(context,friendID,chatMsgData_point, true);

				// 某些界面比如聊天主界面会需要此方法的回调事件
				if(sucessObsExtra != null)
					sucessObsExtra.update(null, null);
			}
		};
		// getText() + "" turns a null text into the string "null", so the empty-content check in
		// sendMessageAsync does not stop this send.
		MessageHelper.sendMessageAsync(context, 94, friendID, chatMsgData_point.getText() + "", fingerPring, o);

		// A fresh fingerprint keeps the type 95 packet distinct from the type 94 one.
		String fp = Protocal.genFingerPrint();
		// With a null Observer, success only updates the recent-chat list and failure only shows
		// the error toast.
		MessageHelper.sendMessageAsync(context, 95, friendID, chatMsgData_point.getText() + "", fp, null);
	}

	/**
	 * Public overload that sends chat_point as a type 90 packet with no callback, so nothing is
	 * stored locally on success.
	 */
	public static void sendMessageAsync(final Activity context, final String friendID,final Message chatMsgData_point, final String chat_point, final Observer sucessObsExtra) {
		final String fingerPring = Protocal.genFingerPrint();
		MessageHelper.sendMessageAsync(context, 90, friendID, chat_point, fingerPring, null);

	}

	/**
	 * Unlike most wrappers, the success callback deletes local messages instead of storing a new
	 * one.
	 */
	public static void sendReadDisappearMessageAsync(final Activity context, final String friendUID, final int seconds) {
		final String fingerPring = Protocal.genFingerPrint();
		Observer o = new Observer() {
			@Override
			public void update(Observable o, Object arg) {
				// 按时间删除本地消息
				MyApplication.getInstance(context).getIMClientManager().getMessagesProvider().removeMessagesByTime(context, friendUID, seconds);
			}
		};
		// seconds is sent as its decimal text with type 93. On success, local messages with
		// this friend older than that many seconds are removed, as the peer does on receipt.
		// Incoming type 93 is never stored by ChatDataHelper.
		MessageHelper.sendMessageAsync(context, NewMsgType.TYPE_READ, friendUID, seconds + "", fingerPring, o);
	}

	/**
	 * A read receipt of type 99 stores nothing locally on either side; ChatDataHelper drops
	 * incoming 99.
	 */
	public static void sendReadDoneMessageAsync(final Activity context, final String friendID) {
		Log.d(TAG, "已读回执 已读回执==%@" + friendID);
		final String fingerPring = Protocal.genFingerPrint();
		// The content is a single space because sendMessageAsync returns silently on an empty
		// string.
		MessageHelper.sendMessageAsync(context, 99, friendID, " ", fingerPring, null);
	}


	/**
	 * 异步发送<b>图片消息</b>.
	 * 
	 * @param friendUID friendUID 发送给谁（由本方法内部自动完成与对方好友关系的检查）
	 * @param smallImgFileName 消息内容
	 * @param bigImgFileName 消息的指纹
	 * @param sucessObsExtra 消息发送成功后的回调处理
	 */
	public static void sendImageMessageAsync(final Activity context, final String friendUID, final String smallImgFileName, final String bigImgFileName, final Observer sucessObsExtra)
	{
		// bigImgFileName is passed in the fingerprint slot, so it becomes the packet's
		// fingerprint; no local copy is stored here.
		MessageHelper.sendMessageAsync(context, NewMsgType.TYPE_IMAGE, friendUID, smallImgFileName, bigImgFileName, new Observer()
		{
			@Override
			public void update(Observable o, Object arg)
			{
				// The caller's Observer is the only effect of success beyond the recent-chat
				// update done in sendMessageAsync.
				if(sucessObsExtra != null)
					sucessObsExtra.update(null, null);
			}
		});
	}
	
	/**
	 * 异步发送<b>语音消息</b>.
	 * 
	 * @param friendUID friendUID 发送给谁（由本方法内部自动完成与对方好友关系的检查）
	 * @param voiceFileName 消息内容
	 * @param voiceShort 消息的指纹
	 * @param sucessObsExtra 消息发送成功后的回调处理
	 */
	public static void sendVoiceMessageAsync(final Activity context, final String friendUID, final String voiceFileName, final String voiceShort, final Observer sucessObsExtra)
	{
		// voiceShort goes in the fingerprint slot, as bigImgFileName does for images; storing the
		// message is left to the caller.
		MessageHelper.sendMessageAsync(context, NewMsgType.TYPE_VOICE, friendUID, voiceFileName, voiceShort, new Observer()
		{
			@Override
			public void update(Observable o, Object arg)
			{
				if(sucessObsExtra != null)
					sucessObsExtra.update(null, null);
			}
		});
	}
	
	public static void sendGift$For$SendMessageAsync(final Activity context, final String friendUID, final String giftIdent, final Observer sucessObsExtra)
	{
		final String fingerPring = Protocal.genFingerPrint();
		
		// The gift identifier is the whole content; on success a local gift-send entry with the
		// same fingerprint is stored.
		MessageHelper.sendMessageAsync(context, NewMsgType.TYPE_GIFT$SEND, friendUID, giftIdent, fingerPring, new Observer()
		{
			@Override
			public void update(Observable o, Object arg)
			{
				// 添加到数据源
				ChatDataHelper.addChatMessageData_outgoing(context, friendUID, MessageExt.createChatMsgEntity_OUTGO_GIFT$FOR$SEND(giftIdent, fingerPring));

				if(sucessObsExtra != null)
					sucessObsExtra.update(null, null);
			}
		});
	}
	
	public static void sendGift$For$GetMessageAsync(final Activity context, final String friendUID, final String giftIdent, final Observer sucessObsExtra)
	{
		final String fingerPring = Protocal.genFingerPrint();
		
		// Mirrors the gift-send path with TYPE_GIFT$GET and the matching local entity.
		MessageHelper.sendMessageAsync(context, NewMsgType.TYPE_GIFT$GET, friendUID, giftIdent, fingerPring, new Observer()
		{
			@Override
			public void update(Observable o, Object arg)
			{				
				// 添加到数据源
				ChatDataHelper.addChatMessageData_outgoing(context, friendUID, MessageExt.createChatMsgEntity_OUTGO_GIFT$FOR$GET(giftIdent, fingerPring));

				if(sucessObsExtra != null)
					sucessObsExtra.update(null, null);
			}
		});
	}
	
	
	/**
	 * The caller supplies the fingerprint, and this method stores no local copy, so any local
	 * entity should be built by the caller with that same value.
	 */
	public static void sendFileMessageAsync(final Activity context, final String friendUID, final FileMeta obj, final String fingerPrint, final Observer sucessObsExtra)
	{
		Observer o = new Observer()
		{
			@Override
			public void update(Observable o, Object arg)
			{				
				if(sucessObsExtra != null)
					sucessObsExtra.update(null, null);
			}
		};
		// FileMeta is sent as Gson JSON text; that JSON is also what the recent-chat entry shows
		// on success.
		sendMessageAsync(context, NewMsgType.TYPE_FILE, friendUID, new Gson().toJson(obj), fingerPrint, o);
	}
	
	/**
	 * Same flow as sendFileMessageAsync, sent as TYPE_SHORTVIDEO.
	 */
	public static void sendShortVideoMessageAsync(final Activity context, final String friendUID, final FileMeta obj, final String fingerPrint, final Observer sucessObsExtra)
	{
		Observer o = new Observer()
		{
			@Override
			public void update(Observable o, Object arg)
			{				
				if(sucessObsExtra != null)
					sucessObsExtra.update(null, null);
			}
		};
		sendMessageAsync(context, NewMsgType.TYPE_SHORTVIDEO, friendUID, new Gson().toJson(obj), fingerPrint, o);
	}

	/*
			发送名片消息
			#obj	发送的内容
			#sucessObsExtra	消息发送成功后的回调处理
		*/
	public static void sendContactMessageAsync(final Activity context, final String friendID, final ContactMeta obj, final Observer sucessObsExtra)
	{
		// The fingerprint is shared by the packet and the local contact entity stored in the
		// callback.
		final String fingerPring = Protocal.genFingerPrint();


		Observer o = new Observer()
		{
			@Override
			public void update(Observable o, Object arg)
			{
				/**
				 * 添加到数据源
				 */
				// 添加到数据源
				ChatDataHelper.addChatMessageData_outgoing(context, friendID, MessageExt.createChatMsgEntity_OUTGO_CONTACT(obj, fingerPring));
				if(sucessObsExtra != null)
					sucessObsExtra.update(null, null);
			}
		};
		// The ContactMeta goes out as JSON, while the local copy is built from the object itself.
		sendMessageAsync(context, NewMsgType.TYPE_CONTACT, friendID, new Gson().toJson(obj), fingerPring, o);
	}


	/*
		发送红包消息
		#obj	发送的内容
		#sucessObsExtra	消息发送成功后的回调处理
	*/
	public static void sendRedMessageAsync(final Activity context, final String friendID, final RedPkgMeta obj, final Observer sucessObsExtra)
	{
		// Same store-on-success pattern as the contact card, with a RedPkgMeta serialized by Gson.
		final String fingerPring = Protocal.genFingerPrint();

		Observer o = new Observer()
		{
			@Override
			public void update(Observable o, Object arg)
			{
				/**
				 * 添加到数据源
				 */
				// 添加到数据源
				ChatDataHelper.addChatMessageData_outgoing(context, friendID, MessageExt.createChatMsgEntity_OUTGO_RedPKG(obj, fingerPring));
				if (sucessObsExtra != null)
					sucessObsExtra.update(null, null);
			}
		};
		sendMessageAsync(context, NewMsgType.TYPE_REDPKG, friendID, new Gson().toJson(obj), fingerPring, o);
	}

	/*
	    发送转账消息
	    #obj	发送的内容
	    #sucessObsExtra	消息发送成功后的回调处理
 */
	public static void sendTransferMessageAsync(final Activity context, final String friendID, final TransferMeta obj, final Observer sucessObsExtra)
	{
		// Same store-on-success pattern, with a TransferMeta serialized by Gson.
		final String fingerPring = Protocal.genFingerPrint();

		Observer o = new Observer()
		{
			@Override
			public void update(Observable o, Object arg)
			{
				/**
				 * 添加到数据源
				 */
				// 添加到数据源
				ChatDataHelper.addChatMessageData_outgoing(context, friendID, MessageExt.createChatMsgEntity_OUTGO_Transfer(obj, fingerPring));
				if(sucessObsExtra != null)
					sucessObsExtra.update(null, null);
			}
		};
		sendMessageAsync(context, NewMsgType.TYPE_TRANSFER, friendID, new Gson().toJson(obj), fingerPring, o);
	}

	/**
	 * 发送位置
	 */
	public static void sendLocationMessageAsync(final Activity context, final String friendID, final LocationMeta obj, final Observer sucessObsExtra)
	{
		// Same store-on-success pattern, with a LocationMeta serialized by Gson.
		final String fingerPring = Protocal.genFingerPrint();

		Observer o = new Observer()
		{
			@Override
			public void update(Observable o, Object arg)
			{
				/**
				 * 添加到数据源
				 */
				// 添加到数据源
				ChatDataHelper.addChatMessageData_outgoing(context, friendID, MessageExt.createChatMsgEntity_OUTGO_LOCATION(obj, fingerPring));
				if (sucessObsExtra != null)
					sucessObsExtra.update(null, null);
			}
		};
		sendMessageAsync(context, NewMsgType.TYPE_LOCATION, friendID, new Gson().toJson(obj), fingerPring, o);
	}


	/**
	 * 发送消息.
	 * 
	 * @param type 消息类型
	 * @param friendUID friendUID
	 * @param message 发送内容
	 * @param fingerPring 消息的指纹（即唯一ID，方便解决QoS机制和排序等功能）
	 * @param observer 某些界面比如聊天主界面会需要此方法的回调事件
	 */
	private static void sendMessageAsync(final Activity context, final int type, final String friendUID, final String message, final String fingerPring, Observer observer)
	{
		// Null or empty content returns with no toast and no callback, so the caller gets no sign
		// that nothing was sent.
		if(message == null || message.length() <= 0)
			return;

		// 检查对方是否在好友列表中
		final RosterElementEntity currentChattingUser = MyApplication.getInstance(context).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(friendUID);
		// A uid missing from the friend list never reaches the network; only a warning toast is
		// shown.
		if(currentChattingUser != null)
		{
			// doInBackground runs off the UI thread, and onPostExecute runs on it, so the Observer
			// and the toasts run on the UI thread.
			new AsyncTask<Object, Integer, Integer>()
			{
				// Holds the Observer handed to execute(), read back in onPostExecute.
				private Observer sucessObs = null;
				@Override
				protected Integer doInBackground(Object... params)
				{
					// execute(observer) with a null Observer still gives a one-element array
					// holding null, so sucessObs stays null and no callback runs.
					if(params != null)
						this.sucessObs = (Observer) params[0];

					// 发送消息
					MsgBody4Friend mb4m = MsgBody4Friend.constructFriendChatMsgBody(
							MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo().getUser_uid(), friendUID, message, type);

					// The uid comes from the friend-list entry found for friendUID, and the call
					// returns SendDataHelper's code to onPostExecute.
					return sendChatMessage(context, currentChattingUser.getUser_uid(), mb4m, fingerPring);
				}

				@Override
				protected void onPostExecute(Integer code)
				{
					// 0 is success; any other code means failure, and nothing is stored or added
					// to the recent-chat list.
					if(code == 0)
					{
						if(this.sucessObs != null){
							// The Observer runs before the recent-chat update, so a wrapper's
							// local copy is stored first.
							this.sucessObs.update(null, null);
						}
						// 更新本地的最近聊天记录
						AlarmsProvider.addChatMsgAlarmForLocal(context, currentChattingUser.getUser_uid(), currentChattingUser.getNickname(), currentChattingUser.getUserAvatarFileName(), message, type);
					}
					else
					{
						// The numeric code is logged, but the user only sees a generic send-error
						// toast.
						Log.e(TAG, "网络发送数据失败，错误码：code="+code);
						WidgetUtils.showToast(context, context.getString(R.string.chat_message_send_error), WidgetUtils.ToastType.ERROR);
					}
				}
			}.execute(observer);
		}
		else
		{
			WidgetUtils.showToastLong(context, "ID:"+friendUID+" is not your lover, please check it!", WidgetUtils.ToastType.WARN);
		}
	}

	/**
	 * 发送已经封装好的好友聊天消息数据包.
	 * 调用此方法前，请确保客户端IMClient对象已准备就绪
	 * 
	 * @param friendUID 发送给谁
	 * @param cmdBody 消息内容，包括消息具体内容、指纹ID、加密算法等的实体内容
	 * @param fingerPring 消息的指纹
	 * @return 0 表示正常，否则返回错误码<br><br>
	 */
	public static int sendChatMessage(final Context context, final String friendUID, final MsgBody4Friend cmdBody, String fingerPring)
	{
		// Serializes the body with Gson and passes the caller's fingerprint through; the command
		// sends below do not pass one.
		return SendDataHelper.sendMessageImpl(context, friendUID, new Gson().toJson(cmdBody), true, fingerPring, 3);
	}
	
	/**
	 * 发送一条“A拟加B为好友”的请求信息给服务端.<br>
	 * 由服务端收到后将向B转发此信息，以便B来决定是否真正同意添加A为好友的请求
	 * 
	 * @param context
	 * @param cmdBody 添加好友的请求消息内容
	 * @return 0 表示正常，否则返回错误码<br><br>
	 * @see #sendProcessAdd$Friend$Req_B$To$Server_AGREEMessage(Context, CMDBody4ProcessFriendRequest) <br/>
	 * @see #sendProcessAdd$Friend$Req_B$To$Server_REJECTMessage(Context, CMDBody4ProcessFriendRequest) <br/>
	 */
	public static int sendAddFriendRequestToServerMessage(final Context context, final CMDBody4AddFriendRequest cmdBody)
	{
		// 发送加好友请求给服务端
		return SendDataHelper.sendMessageImpl(context, "0", new Gson().toJson(cmdBody), true, 5);
	}
	
	/**
	 * 发送一条“A拟加B为好友”的请求信息给服务端.<br>
	 * 由服务端收到后将向B转发此信息，以便B来决定是否真正同意添加A为好友的请求
	 * 
	 * @param context
	 * @param friendUserUid 朋友Uid
	 * @param desc 留言
	 * @return 0 表示正常，否则返回错误码<br><br>
	 * @see #sendProcessAdd$Friend$Req_B$To$Server_AGREEMessage(Context, CMDBody4ProcessFriendRequest) <br/>
	 * @see #sendProcessAdd$Friend$Req_B$To$Server_REJECTMessage(Context, CMDBody4ProcessFriendRequest) <br/>
	 */
	public static int sendAddFriendRequestToServerMessage(final Context context, String friendUserUid, String desc)
	{
		// The request names the logged-in user as sender and carries the caller's message text.
		CMDBody4AddFriendRequest cmdBody = new CMDBody4AddFriendRequest();
		cmdBody.setLocalUserUid(MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo().getUser_uid());
		cmdBody.setFriendUserUid(friendUserUid);
		cmdBody.setDesc(desc);
		
		// Delegates to the body-based overload, which addresses the packet to "0" rather than to
		// the friend.
		return sendAddFriendRequestToServerMessage(context, cmdBody);
	}
	
	/**
	 * 发送一条“B同意你的加好友请求后，由B通知A你们成为好友”的通知信息给服务端<br>  
	 * 
	 * @param context
	 * @param cmdBody 处理加好友请求的消息内容
	 * @return 0 表示正常，否则返回错误码<br><br>
	 * @see #sendProcessAdd$Friend$Req_B$To$Server_REJECTMessage(Context, CMDBody4ProcessFriendRequest)
	 */
	public static int sendProcessAdd$Friend$Req_B$To$Server_AGREEMessage(final Context context, final CMDBody4ProcessFriendRequest cmdBody)
	{
		// 发送“同意好友请求”信息给服务端
		return SendDataHelper.sendMessageImpl(context, "0", new Gson().toJson(cmdBody), true, 8);
	}
	
	/**
	 * 发送一条“B拒绝你的加好友请求”的通知信息给服务端
	 * 
	 * @param context
	 * @param cmdBody 处理加好友请求的消息内容
	 * @return 0 表示正常，否则返回错误码<br><br>
	 * @see #sendProcessAdd$Friend$Req_B$To$Server_AGREEMessage(Context, CMDBody4ProcessFriendRequest)
	 */
	public static int sendProcessAdd$Friend$Req_B$To$Server_REJECTMessage(final Context context, final CMDBody4ProcessFriendRequest cmdBody)
	{
		// 发送“拒绝好友请求”信息给服务端
		return SendDataHelper.sendMessageImpl(context, "0", new Gson().toJson(cmdBody), true, 9);
	}

	//********************************************************************* 音视频通话请求、响应等相关代码 Begin  
	/**
	 * 来自音视频发起方的“结束音视频通话”通知信息
	 */
	public static int sendVideoAndVoice$EndChatting_from$a(final Context context, final String friendUid, final String dataContent)
	{
		// 准备要发送的指令数据
		// The call-signalling sends return sendMessageImpl's code directly; 0 means it was sent.
		return SendDataHelper.sendMessageImpl(context, friendUid, dataContent, true, 14);
	}
	/**
	 * 解析来自音视频发起方的“结束音视频通话”通知信息
	 */
	public static String pareseVideoAndVoice$EndChatting_from$a(String dataContent)
	{
		// Each parse method in this section returns dataContent untouched; its format is set by
		// whoever built it.
		return dataContent;
	}
	//--------------------------------------------------------------------------------------------------------
	/**
	 * 来自音视频发起方的“切换到纯音频通话”通知信息
	 */
	public static int sendVideoAndVoice$SwitchToVoiceOnly_from$a(final Context context, final String friendUid, final String dataContent)
	{
		// 准备要发送的指令数据
		return SendDataHelper.sendMessageImpl(context, friendUid, dataContent, true, 15);
	}
	/**
	 * 解析来自音视频发起方的“切换到纯音频通话”通知信息
	 */
	public static String pareseVideoAndVoice$SwitchToVoiceOnly_from$a(String dataContent)
	{
		// Returns the input as is, like the other call-signal parsers.
		return dataContent;
	}
	//--------------------------------------------------------------------------------------------------------
	/**
	 * 来自音视频发起方的“切换到音频+视频通话”通知信息 
	 */
	public static int sendVideoAndVoice$SwitchToVoiceAndVideo_from$a(final Context context, final String friendUid, final String dataContent)
	{
		// 准备要发送的指令数据
		return SendDataHelper.sendMessageImpl(context, friendUid, dataContent, true, 16);
	}
	/**
	 * 解析来自音视频发起方的“切换到音频+视频通话”通知信息
	 */
	public static String pareseVideoAndVoice$SwitchToVoiceAndVideo_from$a(String dataContent)
	{
		// No decoding happens here; the caller interprets dataContent.
		return dataContent;
	}
	//--------------------------------------------------------------------------------------------------------
	/**
	 * 来自音视频发起方的“正在请求音视频(voice/video)通话”通知信息 
	 */
	public static int sendVideoAndVoiceRequest$Requestting_from$a(final Context context, final String friendUid, final String dataContent)
	{
		// 准备要发送的指令数据
		return SendDataHelper.sendMessageImpl(context, friendUid, dataContent, true, 17);
	}
	/**
	 * 解析来自音视频发起方的“正在请求音视频(voice/video)通话”通知信息
	 */
	public static String pareseVideoAndVoiceRequest$Requestting_from$a(String dataContent)
	{
		// The request payload is returned exactly as it arrived.
		return dataContent;
	}
	//--------------------------------------------------------------------------------------------------------
	/**
	 * 来自音视频发起方的“放弃(本次)音视频(voice/video)通话请求”通知信息 
	 */
	public static int sendVideoAndVoiceRequest$Abort_from$a(final Context context, final String friendUid, final String dataContent)
	{
		// 准备要发送的指令数据
		return SendDataHelper.sendMessageImpl(context, friendUid, dataContent, true, 18);
	}
	/**
	 * 解析来自音视频发起方的“放弃(本次)音视频(voice/video)通话请求”通知信息
	 */
	public static String pareseVideoAndVoiceRequest$Abort_from$a(String dataContent)
	{
		// Passes the abort payload back unchanged.
		return dataContent;
	}
	//--------------------------------------------------------------------------------------------------------
	/**
	 * 发给音视频发起方的“接受(本次)音视频(voice/video)通话请求”通知信息 
	 */
	public static int sendVideoAndVoiceRequest$Accept_to$a(final Context context, final String friendUid, final String dataContent)
	{
		// 准备要发送的指令数据
		return SendDataHelper.sendMessageImpl(context, friendUid, dataContent, true, 19);
	}
	/**
	 * 解析发给音视频发起方的“接受(本次)音视频(voice/video)通话请求”通知信息
	 */
	public static String pareseVideoAndVoiceRequest$Accept_to$a(String dataContent)
	{
		// Passes the accept payload back unchanged.
		return dataContent;
	}
	//--------------------------------------------------------------------------------------------------------
	/**
	 * 发给音视频发起方的“拒绝(本次)音视频(voice/video)通话请求”通知信息 
	 */
	public static int sendVideoAndVoiceRequest$Reject_to$a(final Context context, final String friendUid, final String dataContent)
	{
		// 准备要发送的指令数据
		return SendDataHelper.sendMessageImpl(context, friendUid, dataContent, true, 20);
	}
	/**
	 * 解析发给音视频发起方的“拒绝(本次)音视频(voice/video)通话请求”通知信息
	 */
	public static String pareseVideoAndVoiceRequest$Reject_to$a(String dataContent)
	{
		// Passes the reject payload back unchanged.
		return dataContent;
	}
}
