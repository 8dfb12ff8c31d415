/*
 * Turns the IM SDK's delivery reports into send states on stored messages: 1 when the server
 * acknowledged, 2 when the message was reported lost. updateSendStatus looks the fingerprint up in
 * both the friend and group message providers, updates each match, tells that provider and
 * notifies its observers.
 */
package com.cydevex.im.network.im;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cydevex.im.IMClientManager;
import com.cydevex.im.MyApplication;
import com.cydevex.im.logic.chat_friend.impl.MessagesProvider;
import com.cydevex.im.logic.chat_root.meta.Message;

import java.util.ArrayList;

import net.x52im.mobileimsdk.android.event.MessageQoSEvent;
import net.x52im.mobileimsdk.server.protocal.Protocal;

/**
 * IM消息的QoS监听器：发出的消息被服务端应答后标为“已发送”，超时未应答的标为“发送失败”（可重发）。
 */
public class MessageQoSListener implements MessageQoSEvent
{
	private static final String TAG = MessageQoSListener.class.getSimpleName();

	private Context context = null;

	public MessageQoSListener(Context context)
	{
		this.context = context;
	}

	@Override
	public void messagesLost(ArrayList<Protocal> lostMessages)
	{
		for(Protocal p : lostMessages)
		{
			Log.w(TAG, "消息fp=" + p.getFp() + "未收到应答，发送失败！");
			updateSendStatus(p.getFp(), 2, 10);
		}
	}

	@Override
	public void messagesBeReceived(String theFingerPrint)
	{
		updateSendStatus(theFingerPrint, 1, 10);
	}

	/**
	 * 在好友（含临时聊天）和群聊两个消息模型的ghost列表中找到该消息，设置其发送状态并刷新列表。
	 *
	 * @param status 1 已发送，2 发送失败
	 */
	private void updateSendStatus(final String fingerPrint, final int status, final int retries)
	{
		// Stays false when neither provider holds the fingerprint; starting from 10 retries, the
		// lookup runs at most 11 times, 50 ms apart on the main thread, then stops without a log.
		boolean found = false;
		IMClientManager imc = MyApplication.getInstance(context).getIMClientManager();
		for(MessagesProvider mp : new MessagesProvider[]{imc.getMessagesProvider(), imc.getGroupsMessagesProvider()})
		{
			// Both providers are checked even after a match.
			Message m = mp.getAllFriendsMessagesGhostForNoReceived().get(fingerPrint);
			if(m != null)
			{
				found = true;
				m.setSendStatus(status);
				if(status == 1)
					mp.friendReceivedMessage(fingerPrint);
				else
					mp.sendToFriendFaild(fingerPrint);
				// Observers are notified only for a provider that matched.
				mp.notifyAllObserver();
			}
		}
		// On a fast link the ack can come before the sender stored the message (it stores it once
		// the send returns): look again shortly.
		if(!found && retries > 0)
			new Handler(Looper.getMainLooper()).postDelayed(() -> updateSendStatus(fingerPrint, status, retries - 1), 50);
	}
}
