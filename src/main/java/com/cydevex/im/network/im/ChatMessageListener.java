/*
 * Routes each incoming IM message by its typeu code: presence changes update the friend list,
 * friend chat messages are stored, friend-request messages become alarms, toasts or new friends,
 * call signals go to registered observers, and temp and group messages go to their own helpers.
 * Observer fields are set from outside and may be null; every dispatch checks first, so an unset
 * observer just drops that event. Codes without a case are logged and ignored.
 */
package com.cydevex.im.network.im;

import android.content.Context;
import android.util.Log;

import com.cydevex.im.IMClientManager;
import com.cydevex.im.MyApplication;
import com.cydevex.im.logic.chat_friend.gift.meta.GiftInPackageMeta;
import com.cydevex.im.logic.chat_friend.utils.ChatDataHelper;
import com.cydevex.im.logic.chat_friend.utils.MessageHelper;
import com.cydevex.im.logic.chat_guest.utils.TChatDataHelper;
import com.cydevex.im.logic.chat_guest.utils.TMessageHelper;
import com.cydevex.im.utils.ToolKits;
import com.eva.android.widget.WidgetUtils;
import com.x52im.rainbowchat.http.logic.dto.RosterElementEntity;
import com.x52im.rainbowchat.im.dto.MsgBodyRoot;

import java.util.Observer;

import net.x52im.mobileimsdk.android.event.ChatMessageEvent;

/**
 * IM消息监听器：把收到的每条消息（实时的和离线的）按typeu交给相应的处理代码。
 * SDK在主线程回调本类，所以各观察者也在UI线程中被调用。
 */
public class ChatMessageListener implements ChatMessageEvent
{
	private static final String TAG = ChatMessageListener.class.getSimpleName();

	private Context context = null;

	// 收到视频聊天请求的观察者
	private Observer viodeoChatRequestObserver = null;
	// 收到实时语音聊天请求的观察者（聊天界面中）
	private Observer realTimeVoiceChatRequestObserver = null;
	// 收到实时语音聊天请求的观察者（非聊天界面中）
	private Observer realTimeVoiceChatRequestForNotIntChatUIObserver = null;
	// 收到礼品的观察者
	private Observer receivedGiftObserverForCommonUI = null;
	// 音视频通话其它信令（14~16、18~20）的观察者
	private Observer videoAndVoiceSignalObserver = null;

	public ChatMessageListener(Context context)
	{
		this.context = context;
	}

	@Override
	public void onRecieveMessage(String fingerPrint, String userid, String dataContent, int typeu)
	{
		Log.d(TAG, "收到消息：typeu=" + typeu + ", from=" + userid + ", fp=" + fingerPrint + ", data=" + dataContent);

		IMClientManager imc = MyApplication.getInstance(context).getIMClientManager();
		switch(typeu)
		{
			// 好友上线、下线通知
			case 1:
			case 2:
			{
				// The friend's uid is parsed from the payload rather than taken from userid.
				String uid = (typeu == 1 ? MessageHelper.pareseRecieveOnlineNotivication(dataContent)
						: MessageHelper.pareseRecieveOfflineNotivication(dataContent));
				RosterElementEntity friend = imc.getFriendsListProvider().getFriendInfoByUid(uid);
				// A notice about someone not in the friend list changes nothing.
				if(friend != null)
				{
					if(typeu == 1)
						friend.online();
					else
						friend.offline();
				}
				break;
			}
			// 好友聊天消息
			case 3:
			{
				RosterElementEntity friend = imc.getFriendsListProvider().getFriendInfoByUid(userid);
				if(friend == null)
				{
					Log.w(TAG, "收到了非好友" + userid + "的好友聊天消息，本条消息将被忽略！");
					break;
				}
				MsgBodyRoot body = MsgBodyRoot.parseFromSender(dataContent);
				// Stored with the current time and a flag that is true unless this friend's chat
				// is the one in front; a body of type 3 then also goes to the gift observer as
				// Object[]{raw content, GiftInPackageMeta built from it}.
				ChatDataHelper.addChatMessageData_incoming(context, friend, body.getM(), ToolKits.getTimeStamp(), !userid.equals(imc.getCurrentFrontChattingUserUID()), true, body.getTy(), null);
				// 收到礼品
				if(body.getTy() == 3 && receivedGiftObserverForCommonUI != null)
					receivedGiftObserverForCommonUI.update(null, new Object[]{body.getM(), new GiftInPackageMeta(body.getM())});
				break;
			}
			// 加好友请求（由服务端转发给B）
			case 6:
				// The parsed request becomes an alarm through the alarms provider.
				imc.getAlarmsProvider().addAFriendReqAlarm(context, MessageHelper.parseAddFriendRequestInfo_server$to$b(dataContent));
				break;
			// 加好友请求的出错应答
			case 7:
				// The error text comes from the payload and is shown as a warning toast.
				WidgetUtils.showToast(context, MessageHelper.parseAddFriendRequestResponse_for$error_server$to$a(dataContent), WidgetUtils.ToastType.WARN);
				break;
			// 加好友请求被拒绝
			case 10:
				imc.getAlarmsProvider().addAFriendBeRejectAlarm(context, MessageHelper.parseProcessAdd$Friend$Req_SERVER$TO$A_REJECT_RESULTMessage(dataContent));
				break;
			// 新好友信息（加好友请求被同意后）
			case 11:
				// The friend parsed from the payload is added to the friend list.
				imc.getFriendsListProvider().putFriend(MessageHelper.parseProcessAdd$Friend$Req_friend$Info$Server$To$ClientMessage(dataContent));
				break;
			// 音视频通话请求
			case 17:
			{
				String chatType = MessageHelper.pareseVideoAndVoiceRequest$Requestting_from$a(dataContent);
				// Only the exact value "video" picks the video observer; any other value is
				// treated as voice, preferring the in-chat observer and falling back to the
				// outside-chat one. The chosen observer gets the caller's uid.
				Observer obs = "video".equals(chatType) ? viodeoChatRequestObserver
						: (realTimeVoiceChatRequestObserver != null ? realTimeVoiceChatRequestObserver : realTimeVoiceChatRequestForNotIntChatUIObserver);
				if(obs != null)
					obs.update(null, userid);
				break;
			}
			// 音视频通话的其它信令
			case 14:
			case 15:
			case 16:
			case 18:
			case 19:
			case 20:
				// Code 17 is handled by its own case above; the six codes here reach one observer
				// as Object[]{sender uid, Integer typeu, raw payload}, so it can tell them apart.
				if(videoAndVoiceSignalObserver != null)
					videoAndVoiceSignalObserver.update(null, new Object[]{userid, typeu, dataContent});
				break;
			// 临时聊天消息
			case 42:
				// No friend check is done here, unlike code 3; the parsed message is stored with
				// fixed arguments.
				TChatDataHelper.addChatMessageData_incoming(context, TMessageHelper.parseTempChatMsg_SERVER$TO$B_Message(dataContent), 0, true, true);
				break;
			// 群聊消息和群系统指令
			case 45:
				// Group codes 45 to 53 are passed on unchanged; only 47 to 50 also receive the
				// sender uid.
				ChatMessageEventProcessor.processMT45_OF_GROUP$CHAT$MSG_SERVER$TO$B(context, dataContent);
				break;
			case 46:
				ChatMessageEventProcessor.processMT46_OF_GROUP$SYSCMD_MYSELF$BE$INVITE_FROM$SERVER(context, dataContent);
				break;
			case 47:
				ChatMessageEventProcessor.processMT47_OF_GROUP$SYSCMD_COMMON$INFO_FROM$SERVER(context, userid, dataContent);
				break;
			case 48:
				ChatMessageEventProcessor.processMT48_OF_GROUP$SYSCMD_DISMISSED_FROM$SERVER(context, userid, dataContent);
				break;
			case 49:
				ChatMessageEventProcessor.processMT49_OF_GROUP$SYSCMD_YOU$BE$KICKOUT_FROM$SERVER(context, userid, dataContent);
				break;
			case 50:
				ChatMessageEventProcessor.processMT50_OF_GROUP$SYSCMD_SOMEONEB$REMOVED_FROM$SERVER(context, userid, dataContent);
				break;
			case 51:
				ChatMessageEventProcessor.processMT51_OF_GROUP$SYSCMD_GROUP$NAME$CHANGED_FROM$SERVER(context, dataContent);
				break;
			case 52:
				ChatMessageEventProcessor.processMT52_OF_GROUP$CHAT$MSG_SERVER$TO$B(context, dataContent);
				break;
			case 53:
				ChatMessageEventProcessor.processMT53_OF_GROUP$CHAT$MSG_SERVER$TO$B(context, dataContent);
				break;
			default:
				Log.w(TAG, "未知的消息typeu=" + typeu + "，本条消息将被忽略！");
		}
	}

	@Override
	public void onErrorResponse(int errorCode, String errorMsg)
	{
		// Error replies are only logged; no observer or UI is told.
		Log.e(TAG, "收到服务端的错误应答：errorCode=" + errorCode + ", errorMsg=" + errorMsg);
	}

	public void setViodeoChatRequestObserver(Observer viodeoChatRequestObserver)
	{
		this.viodeoChatRequestObserver = viodeoChatRequestObserver;
	}

	/**
	 * When both voice observers are set, this in-chat one always wins.
	 */
	public void setRealTimeVoiceChatRequestObserver(Observer realTimeVoiceChatRequestObserver)
	{
		this.realTimeVoiceChatRequestObserver = realTimeVoiceChatRequestObserver;
	}

	public void setRealTimeVoiceChatRequestForNotIntChatUIObserver(Observer realTimeVoiceChatRequestForNotIntChatUIObserver)
	{
		this.realTimeVoiceChatRequestForNotIntChatUIObserver = realTimeVoiceChatRequestForNotIntChatUIObserver;
	}

	/**
	 * Only friend chat bodies of type 3 reach this observer.
	 */
	public void setReceivedGiftObserverForCommonUI(Observer receivedGiftObserverForCommonUI)
	{
		this.receivedGiftObserverForCommonUI = receivedGiftObserverForCommonUI;
	}

	public void setVideoAndVoiceSignalObserver(Observer videoAndVoiceSignalObserver)
	{
		this.videoAndVoiceSignalObserver = videoAndVoiceSignalObserver;
	}
}
