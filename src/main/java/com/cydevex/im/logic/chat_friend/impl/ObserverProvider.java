/*
 * Groups the Observer implementations that the chat screen registers for friend status, incoming
 * voice and video calls, and received gifts. Each update casts its data to the shape its publisher
 * sends: a String array, a uid String, or an Object array. The call observers consult static state
 * in VoiceCallComeDialog, RealTimeVoiceWrapper and VideoActivityNew, plus the friend list from
 * MyApplication, before they open any dialog or activity. All but the status observer hold the
 * Activity passed to their constructor and use it for every dialog, toast and startActivity call.
 */
package com.cydevex.im.logic.chat_friend.impl;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.cydevex.im.MyApplication;
import com.cydevex.im.R;
import com.cydevex.im.logic.chat_friend.gift.GiftsProvider;
import com.cydevex.im.logic.chat_friend.gift.meta.Gift;
import com.cydevex.im.logic.chat_friend.gift.meta.GiftInPackageMeta;
import com.cydevex.im.logic.chat_friend.gift.meta.GiftsMeta;
import com.cydevex.im.logic.chat_friend.vv.IRealTimeVoiceWrapper;
import com.cydevex.im.logic.chat_friend.vv.RealTimeVoiceWrapper;
import com.cydevex.im.logic.chat_friend.vv.VideoActivityNew;
import com.cydevex.im.logic.chat_friend.vv.VoiceCallComeDialog;
import com.cydevex.im.utils.IntentFactory;
import com.eva.android.widget.WidgetUtils;
import com.eva.android.widget.alert.AlertDialog;
import com.x52im.rainbowchat.http.logic.dto.RosterElementEntity;

import java.text.MessageFormat;
import java.util.Observable;
import java.util.Observer;

/**
 * 聊天界面要用到的各种观察者（{@link Observer}）提供者集合封装。
 */
public class ObserverProvider
{
	/**
	 * 好友在线/离线事件观察者。
	 */
	public static class FriendLiveStatusChangeObs implements Observer
	{
		@Override
		public void update(Observable observable, Object data)
		{
			// Null data is ignored. Otherwise the data must be a String array of at least three
			// elements, and indexes 0 and 2 are passed on to the hooks.
			if(data != null)
			{
				// 事件数据中第1位是"1"表示上线，是"0"表示离线
				String[] d = (String[])data;
				// Only the exact strings "1" and "0" lead to a callback; any other flag, including
				// null, falls through silently.
				if("1".equals(d[1]))
					fireOnline(d[0], d[2]);
				else if("0".equals(d[1]))
					fireOffline(d[0], d[2]);
			}
		}

		/**
		 * Both hooks are empty, so this class does nothing with an event unless a subclass
		 * overrides them.
		 */
		protected void fireOffline(String a_uid, String user_uid)
		{
		}

		protected void fireOnline(String a_uid, String user_uid)
		{
		}
	}

	/**
	 * 实时语音聊天通话请求被触发时的观察者。
	 * <p>
	 * 先弹出语音聊天呼叫窗口，然后等用户操作（接听还是拒绝）再进一步处理。
	 * </p>
	 * 
	 * @see VoiceCallComeDialog
	 */
	public static class RealTimeVoiceChatRequestObserver implements Observer
	{
		private static final String TAG = RealTimeVoiceChatRequestObserver.class.getSimpleName();
		
		/** 聊天界面所在Activity类的实例的引用 */
		private Activity activity = null;
		/** 实时语音封装 */
		private IRealTimeVoiceWrapper realTimeVoiceWrapper = null;
		/** 实时语音操作栏的Layout容器，用于显示和隐藏 */
		private ViewGroup layoutOfRealTimeVoiceOpr  = null;

		public RealTimeVoiceChatRequestObserver(Activity activity, ViewGroup layoutOfRealTimeVoiceOpr
				, IRealTimeVoiceWrapper realTimeVoiceWrapper)
		{
			this.activity = activity;
			this.layoutOfRealTimeVoiceOpr = layoutOfRealTimeVoiceOpr;
			this.realTimeVoiceWrapper = realTimeVoiceWrapper;
		}

		@Override
		public void update(Observable observable, Object data)
		{
			// Without an activity there is nowhere to show a toast or dialog, so the event is
			// dropped.
			if(activity == null)
				return;
			
			// 已经在被呼叫中，不再重复弹出呼叫窗口
			if(VoiceCallComeDialog.isBeCalling())
			{
				WidgetUtils.showToast(this.activity
						, this.activity.getString(R.string.real_time_chat_be_request_from_notification_duplicate_be_calling)
						, WidgetUtils.ToastType.WARN);
				return;
			}

			final String A_UID = (String)data;

			// 获取呼叫方的好友信息
			final RosterElementEntity friendInfo = MyApplication.getInstance(activity)
					.getIMClientManager().getFriendsListProvider().getFriendInfoByUid(A_UID);
			
			// 【当前正在实时语音聊天中】
			if(realTimeVoiceWrapper != null && realTimeVoiceWrapper.isTalking())
			{
				// The caller's nickname plus a trailing space is formatted into the busy message.
				// For example, the nickname Tom gives "Tom ", and an unknown caller gives an empty
				// string, so the text still reads without a name.
				new AlertDialog.Builder(activity)
						.setTitle(activity.getString(R.string.general_prompt))
						.setMessage(MessageFormat.format(activity.getString(R.string.real_time_chat_request_at_real_time_voice_chating)
									, (friendInfo != null?friendInfo.getNickname()+" ":"")))
						.setPositiveButton(activity.getString(R.string.general_got_it), null)
						.show();
			}
			// 【正常流程】
			else
			{
				System.out.println(">>>>Integer.parseInt(A_UID)=" + Integer.parseInt(A_UID));
				// A caller who is unknown or offline gets no dialog, only a warning log, so the
				// request is dropped without telling the user.
				if(friendInfo != null && friendInfo.isOnline())
				{
					Log.i(TAG, "！接收到的视频请求用户的UID是："+A_UID+",user_id="+friendInfo.getUser_uid());
					
					VoiceCallComeDialog dialog = new VoiceCallComeDialog(activity, A_UID)
					{
						@Override
						protected void fireRejectExtra()
						{
							super.fireRejectExtra();
						}

						// Voice reception starts in the pre-accept hook, with false and the caller
						// uid, ahead of fireAcceptExtra, so the operation bar appears only after
						// start has been called.
						@Override
						protected void fireAcceptPreExtra()
						{
							super.fireAcceptPreExtra();
							
							// 去开始接收语音数据
							realTimeVoiceWrapper.start(false, A_UID, -1);
						}

						@Override
						protected void fireAcceptExtra()
						{
							super.fireAcceptExtra();
							
							// 显示实时语音操作栏
							layoutOfRealTimeVoiceOpr.setVisibility(View.VISIBLE);
						}

						// Undoes both accept steps: it stops voice without a confirm prompt and
						// hides the operation bar again.
						@Override
						protected void fireAcceptAndSendMesageButErrorExtra()
						{
							super.fireAcceptAndSendMesageButErrorExtra();
							
							// 停止实时语音
							realTimeVoiceWrapper.stopNoConfirm(false);
							
							// 隐藏实时语音操作栏
							layoutOfRealTimeVoiceOpr.setVisibility(View.GONE);
						}
					};
					dialog.show();
				}
				else
				{
					Log.w(TAG, "！接收到的实时语音聊天请求用户的UID是："+A_UID+"，但他现在不在线，实时语音聊天取消！");
				}
			}			
		}
	}

	/**
	 * 实时语音聊天请求在“聊天界面”未显示时的观察者。
	 * 
	 * @see VoiceCallComeDialog
	 * @see RealTimeVoiceChatRequestObserver
	 */
	public static class RealTimeVoiceChatRequestForNotIntChatUIObserver implements Observer
	{
		/** 聊天界面所在Activity类的实例的引用 */
		private Activity activity = null;
		
		public RealTimeVoiceChatRequestForNotIntChatUIObserver(Activity activity)
		{
			this.activity = activity;
		}

		@Override
		public void update(Observable observable, Object data)
		{
			// The data is the requester's uid. It goes to IntentFactory.createChatIntent with an
			// empty string, true and the current time in milliseconds, and nothing happens when
			// activity is null.
			String A_UID = (String)data;

			if(activity != null)
			{
				// 打开聊天界面
				activity.startActivity(IntentFactory.createChatIntent(activity, A_UID, "", true, System.currentTimeMillis()));
			}	
		}
	}

	/**
	 * 视频聊天会话请求被触发时的观察者。
	 */
	public static class ViodeoChatRequestObserver implements Observer
	{
		private static final String TAG = ViodeoChatRequestObserver.class.getSimpleName();

		/** 聊天界面所在Activity类的实例的引用 */
		private Activity activity = null;
		
		public ViodeoChatRequestObserver(Activity activity)
		{
			this.activity = activity;
		}

		@Override
		public void update(Observable observable, Object data)
		{
			final String A_UID = (String)data;
			
			// 获取呼叫方的好友信息
			final RosterElementEntity friendInfo = MyApplication.getInstance(activity)
					.getIMClientManager().getFriendsListProvider().getFriendInfoByUid(A_UID);
			System.out.println(">>>>Integer.parseInt(A_UID)=" + Integer.parseInt(A_UID));
			
			// 【本地新接收到视频聊天邀请时，如果当前正在实时语音聊天】
			if(RealTimeVoiceWrapper.isTalkingImpl())
			{
				new AlertDialog.Builder(activity)
						.setTitle(activity.getString(R.string.general_prompt))
						.setMessage(MessageFormat.format(activity
								.getString(R.string.video_chat_request_at_real_time_chating)
									, (friendInfo != null?friendInfo.getNickname()+" ":"")))
						.setPositiveButton(activity.getString(R.string.general_got_it), null)
						.show();
			}
			// 【本地新接收到视频聊天邀请时，如果当前正在视频聊天】
			else if(VideoActivityNew.isChatting())
			{
				new AlertDialog.Builder(activity)
					.setTitle(activity.getString(R.string.general_prompt))
					.setMessage(MessageFormat.format(activity.getString(R.string.video_chat_request_at_video_chating)
							, (friendInfo != null ? friendInfo.getNickname() + " " : "")))
					.setPositiveButton(activity.getString(R.string.general_got_it), null)
					.show();
			}
			// 【正常流程】
			else
			{
				if(friendInfo != null && friendInfo.isOnline())
				{
					Log.i(TAG, "！接收到的视频请求用户的UID是："+A_UID+",user_id="+friendInfo.getUser_uid());
					// 跳转到视频呼叫界面
					activity.startActivity(IntentFactory.createVideoCallComeIntent(activity, friendInfo.getUser_uid()));
				}
				else
				{
					Log.w(TAG, "！！！！！！！！！接收到的视频请求用户的UID是："+A_UID+"，但他现在不在线，视频聊天取消！");
				}
			}			
		}
	}	

	/**
	 * 收到礼品时的观察者。
	 */
	public static class ReceivedGiftObserverForCommonUI implements Observer
	{
		private Activity activity = null;
		
		public ReceivedGiftObserverForCommonUI(Activity activity) 
		{
			this.activity = activity;
		}
		
		@Override
		public void update(Observable observable, Object data)
		{
			// The data is an Object array: index 0 is the gift identifier string and index 1 is a
			// GiftInPackageMeta.
			Object[] objects = (Object[])data;
			final String giftIdent = (String)objects[0];
			GiftInPackageMeta gipm = (GiftInPackageMeta)objects[1];
			
			// 异步加载礼品元数据
			GiftsProvider.LoadGiftsMetaAsyncTask task = new GiftsProvider.LoadGiftsMetaAsyncTask(activity);
			// The task runs without a progress display. The toast can only appear once the task
			// calls back the observer passed to execute with the gifts metadata.
			task.setShowProgress(false);
			task.execute(GiftsProvider.getIntance().getGiftsMeta(false), new Observer()
			{
				@Override
				public void update(Observable observable, Object giftsMeta)
				{
					GiftsMeta gs = (GiftsMeta)giftsMeta;
					Gift g = gs.getGift(giftIdent);
					// An identifier missing from the metadata produces no toast. Otherwise the
					// gift name and price are passed to MessageFormat as arguments 0 and 1 of the
					// hint string.
					if(g != null)
					{
						// 显示收到礼品的提示
						WidgetUtils.showToast(activity, MessageFormat.format(activity
								.getString(R.string.chatting_gift_received_hint)
									, g.getGift_name(), g.getPrice()), WidgetUtils.ToastType.OK);
					}
				}
			});
		}
	}
}
