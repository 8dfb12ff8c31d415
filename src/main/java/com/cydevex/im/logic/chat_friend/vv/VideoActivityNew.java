/*
 * Runs one video call screen, for either the caller or the callee. onCreate reads the friend uid
 * and the caller flag from the intent, registers a signal observer and a connection observer on
 * the IM listeners and, for the caller, sends the request. A signal from the friend or the accept
 * button moves the screen to talking. Rejection, ending or a closed link end it through
 * endBecause, which sets ended and finishes. Unless ended is set, onDestroy sends the one closing
 * signal that fits the state; it then unregisters both observers and clears the static chatting
 * flag.
 */
package com.cydevex.im.logic.chat_friend.vv;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cydevex.im.MyApplication;
import com.cydevex.im.R;
import com.cydevex.im.logic.chat_friend.utils.MessageHelper;
import com.cydevex.im.utils.IntentFactory;
import com.eva.android.widget.WidgetUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * 视频通话界面（呼出与来电）。请求、接听、拒绝、放弃与结束都经IM服务器以信令收发；
 * 摄像头与音视频流是设备，画面处只显示一个说明其为替身的视图。
 * 由IntentFactory.createVideoCallOutIntent / createVideoCallComeIntent打开。
 */
public class VideoActivityNew extends Activity
{
	/** 视频通话过程中与IM服务器连接相关的事件观察者 */
	public interface BaseEventForVideoChatObserver
	{
		void onChatLinkCloseMessage_atVideoChatting(int errorCode);

		void onChatLoginMessage_atVideoChatting(int code);
	}

	/** 视频通话界面是否正在显示（呼叫中或通话中） */
	private static boolean chatting = false;

	private String friendUid = null;
	private boolean isCaller = false;
	/** 是否已接通 */
	private boolean talking = false;
	/** 通话已由对方结束（或信令未能发出），退出时不再发信令 */
	private boolean ended = false;

	private TextView viewStatus = null;
	private View viewStream = null;
	private View btnAccept = null;

	public static boolean isChatting()
	{
		return chatting;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Set before anything else, so code checking isChatting sees the screen as busy from the
		// start.
		chatting = true;
		setContentView(R.layout.video_activity_new);
		// Index 0 holds the friend uid and index 1 the caller flag, as the casts below expect.
		ArrayList<Object> data = IntentFactory.parseVideoCallIntent(getIntent());
		friendUid = (String)data.get(0);
		isCaller = (Boolean)data.get(1);

		viewStatus = (TextView)findViewById(R.id.video_activity_new_statusView);
		viewStream = findViewById(R.id.video_activity_new_streamView);
		btnAccept = findViewById(R.id.video_activity_new_acceptBtn);
		btnAccept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Accepting succeeds only when the send returns 0. Any other result ends the call
				// with the send-error hint instead of showing the talking state.
				if(MessageHelper.sendVideoAndVoiceRequest$Accept_to$a(VideoActivityNew.this, friendUid, "video") == 0)
					startTalking();
				else
					endBecause(R.string.chat_message_send_error);
			}
		});
		findViewById(R.id.video_activity_new_endBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing leads to onDestroy, which sends the end, abort or reject signal that
				// matches the current state.
				finish();
			}
		});

		// Registered before the caller's request goes out below, so a quick reply is not missed.
		MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setVideoAndVoiceSignalObserver(signalObserver);
		MyApplication.getInstance(this).getIMClientManager().getBaseEventListener().setBaseEventForVideoChatObserver(baseEventObserver);

		String name = RealTimeVoiceWrapper.friendName(this, friendUid);
		if(isCaller)
		{
			// A caller cannot accept its own call, so the button is hidden.
			btnAccept.setVisibility(View.GONE);
			viewStatus.setText(MessageFormat.format(getString(R.string.video_chat_calling_out), name));
			// A non-zero result ends the screen with ended set, so onDestroy sends no abort for a
			// request that was never sent.
			if(MessageHelper.sendVideoAndVoiceRequest$Requestting_from$a(this, friendUid, "video") != 0)
				endBecause(R.string.chat_message_send_error);
		}
		else
			viewStatus.setText(MessageFormat.format(getString(R.string.video_chat_be_calling), name));
	}

	private void startTalking()
	{
		talking = true;
		btnAccept.setVisibility(View.GONE);
		viewStream.setVisibility(View.VISIBLE);
		viewStatus.setText(MessageFormat.format(getString(R.string.video_chat_talking), RealTimeVoiceWrapper.friendName(this, friendUid)));
	}

	/** 通话已结束：提示原因并关闭界面（不再发信令） */
	private void endBecause(int hintRes)
	{
		// Setting ended before finish stops onDestroy from sending a signal and makes both
		// observers ignore later events.
		ended = true;
		WidgetUtils.showToast(this, getString(hintRes), WidgetUtils.ToastType.WARN);
		finish();
	}

	/** 对方发来的通话信令：Object[]{fromUid, typeu, dataContent} */
	private Observer signalObserver = new Observer() {
		@Override
		public void update(Observable o, Object data) {
			Object[] signal = (Object[])data;
			// Signals from another uid, and any signal after ended, are ignored.
			if(ended || !friendUid.equals(signal[0]))
				return;
			int typeu = (Integer)signal[1];
			// Type 19 starts talking only for a caller not yet talking. Type 20 ends with the
			// rejected hint, and types 18 and 14 end with the ended hint. Other types do nothing.
			if(typeu == 19 && isCaller && !talking)
				startTalking();
			else if(typeu == 20)
				endBecause(R.string.real_time_chat_friend_rejected);
			else if(typeu == 18 || typeu == 14)
				endBecause(R.string.real_time_chat_ended);
		}
	};

	private BaseEventForVideoChatObserver baseEventObserver = new BaseEventForVideoChatObserver() {
		@Override
		public void onChatLinkCloseMessage_atVideoChatting(int errorCode) {
			// Guarded by ended, so a link drop after the call has already ended shows no second
			// hint.
			if(!ended)
				endBecause(R.string.video_chat_link_closed);
		}

		@Override
		public void onChatLoginMessage_atVideoChatting(int code) {
			// 重新登录IM服务器不影响本次通话
		}
	};

	@Override
	protected void onDestroy()
	{
		// 本方退出：通话中发“结束”，呼叫中发“放弃”，来电未接发“拒绝”
		if(!ended)
		{
			// At most one signal is sent: end when talking, otherwise abort for the caller and
			// reject for the callee.
			if(talking)
				MessageHelper.sendVideoAndVoice$EndChatting_from$a(this, friendUid, "video");
			else if(isCaller)
				MessageHelper.sendVideoAndVoiceRequest$Abort_from$a(this, friendUid, "video");
			else
				MessageHelper.sendVideoAndVoiceRequest$Reject_to$a(this, friendUid, "video");
		}
		// Both observers are set to null after the closing signal, so the listeners stop calling
		// into this Activity.
		MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setVideoAndVoiceSignalObserver(null);
		MyApplication.getInstance(this).getIMClientManager().getBaseEventListener().setBaseEventForVideoChatObserver(null);
		// Reset last, so isChatting stays true until the closing signal has been sent.
		chatting = false;
		super.onDestroy();
	}
}
