package com.cydevex.im.network.im;

import android.content.Context;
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
			updateSendStatus(p.getFp(), 2);
		}
	}

	@Override
	public void messagesBeReceived(String theFingerPrint)
	{
		updateSendStatus(theFingerPrint, 1);
	}

	/**
	 * 在好友（含临时聊天）和群聊两个消息模型的ghost列表中找到该消息，设置其发送状态并刷新列表。
	 *
	 * @param status 1 已发送，2 发送失败
	 */
	private void updateSendStatus(String fingerPrint, int status)
	{
		IMClientManager imc = MyApplication.getInstance(context).getIMClientManager();
		for(MessagesProvider mp : new MessagesProvider[]{imc.getMessagesProvider(), imc.getGroupsMessagesProvider()})
		{
			Message m = mp.getAllFriendsMessagesGhostForNoReceived().get(fingerPrint);
			if(m != null)
			{
				m.setSendStatus(status);
				if(status == 1)
					mp.friendReceivedMessage(fingerPrint);
				else
					mp.sendToFriendFaild(fingerPrint);
				mp.notifyAllObserver();
			}
		}
	}
}
