/*
 * Drives the voice-call bar in a chat screen. start records the friend, marks the call active in
 * both the instance flag and the shared static flag, shows the bar with the friend's name, and
 * sets a signal observer on the IM message listener. stopNoConfirm can be reached from the end
 * button, from a matching signal or from the owner. It optionally sends the end signal, clears
 * both flags, clears the listener's observer and hides the bar.
 */
package com.cydevex.im.logic.chat_friend.vv;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydevex.im.MyApplication;
import com.cydevex.im.R;
import com.cydevex.im.logic.chat_friend.utils.MessageHelper;
import com.eva.android.widget.WidgetUtils;
import com.x52im.rainbowchat.http.logic.dto.RosterElementEntity;

import java.text.MessageFormat;
import java.util.Observable;
import java.util.Observer;

/**
 * 实时语音通话：聊天界面中的通话操作栏（状态文字与挂断按钮）及通话信令。
 * 麦克风、扬声器与语音流是设备，这里不采集也不播放，只显示通话状态；信令经IM服务器真实收发。
 */
public class RealTimeVoiceWrapper implements IRealTimeVoiceWrapper
{
	/** 是否有任一聊天界面正在实时语音通话中 */
	private static boolean talkingImpl = false;

	private Activity activity = null;
	private ViewGroup layoutOfRealTimeVoiceOpr = null;
	private TextView viewStatus = null;
	private String friendUid = null;
	private boolean talking = false;

	public RealTimeVoiceWrapper(Activity activity)
	{
		this.activity = activity;
		this.layoutOfRealTimeVoiceOpr = (ViewGroup)activity.findViewById(R.id.chatting_list_view_realTimeVoiceOprLL);
		this.viewStatus = (TextView)activity.findViewById(R.id.chatting_list_view_realTimeVoiceStatusView);
		// The end button always notifies the friend. stopNoConfirm returns early when no call is
		// active.
		activity.findViewById(R.id.chatting_list_view_realTimeVoiceEndBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopNoConfirm(true);
			}
		});
	}

	/** 好友昵称（不在好友列表中时用uid） */
	static String friendName(Context context, String uid)
	{
		RosterElementEntity f = MyApplication.getInstance(context).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(uid);
		// Falls back to the uid when the friend is not in the current friend list, for example
		// after a logout has swapped in an empty list.
		return f != null ? f.getNickname() : uid;
	}

	public static boolean isTalkingImpl()
	{
		return talkingImpl;
	}

	@Override
	public boolean isTalking()
	{
		return talking;
	}

	@Override
	public void start(boolean isCaller, String friendUid, int option)
	{
		this.friendUid = friendUid;
		// Both flags are set together so isTalkingImpl reports the call to code that has no
		// instance.
		talking = talkingImpl = true;
		viewStatus.setText(MessageFormat.format(activity.getString(R.string.real_time_chat_talking), friendName(activity, friendUid)));
		layoutOfRealTimeVoiceOpr.setVisibility(View.VISIBLE);
		// 通话中等待对方的“结束通话”信令
		MyApplication.getInstance(activity).getIMClientManager().getTransDataListener().setVideoAndVoiceSignalObserver(new Observer() {
			@Override
			public void update(Observable o, Object data) {
				Object[] signal = (Object[])data;
				// Acts only while talking, only when signal[0] is the current friend's uid and
				// only on signal type 14. It then stops without notifying the friend and shows a
				// toast.
				if(talking && RealTimeVoiceWrapper.this.friendUid.equals(signal[0]) && (Integer)signal[1] == 14)
				{
					stopNoConfirm(false);
					WidgetUtils.showToast(activity, activity.getString(R.string.real_time_chat_ended), WidgetUtils.ToastType.OK);
				}
			}
		});
	}

	@Override
	public void stopNoConfirm(boolean notifyFriend)
	{
		// Returns at once when no call is active, so a second tap or a late signal sends nothing.
		if(!talking)
			return;
		if(notifyFriend)
			MessageHelper.sendVideoAndVoice$EndChatting_from$a(activity, friendUid, "voice");
		talking = talkingImpl = false;
		// Clears the observer so later signals are no longer handled here; the bar is hidden last.
		MyApplication.getInstance(activity).getIMClientManager().getTransDataListener().setVideoAndVoiceSignalObserver(null);
		layoutOfRealTimeVoiceOpr.setVisibility(View.GONE);
	}

	@Override
	public ViewGroup getLayoutOfRealTimeVoiceOpr()
	{
		return layoutOfRealTimeVoiceOpr;
	}
}
