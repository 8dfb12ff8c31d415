/*
 * Asks the server over HTTP, in the background, for the local user's offline chat messages. It
 * then replays each parsed message, in the order returned, through the IM client manager's message
 * listener.
 */
package com.cydevex.im.network.http.async;

import android.content.Context;
import android.os.AsyncTask;

import com.cydevex.im.MyApplication;
import com.cydevex.im.network.http.HttpRestHelper;
import com.cydevex.im.network.im.ChatMessageListener;
import com.eva.framework.dto.DataFromServer;
import com.x52im.rainbowchat.http.logic.dto.RosterElementEntity;

import net.x52im.mobileimsdk.server.protocal.Protocal;

/**
 * 登录后异步取回离线聊天消息，并（在UI线程中）交给与实时消息相同的处理代码。
 */
public class QueryOfflineChatMsgAsync extends AsyncTask<Object, Integer, DataFromServer>
{
	private Context context = null;

	public QueryOfflineChatMsgAsync(Context context)
	{
		this.context = context;
	}

	@Override
	protected DataFromServer doInBackground(Object... params)
	{
		RosterElementEntity localUser = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
		// Without a logged-in user a default failure is returned, so nothing is replayed.
		if(localUser == null)
			return DataFromServer.createDefaultFailed();
		return HttpRestHelper.submitGetOfflineChatMessagesToServer(localUser.getUser_uid());
	}

	@Override
	protected void onPostExecute(DataFromServer dfs)
	{
		if(dfs != null && dfs.isSuccess())
		{
			ChatMessageListener listener = MyApplication.getInstance(context).getIMClientManager().getTransDataListener();
			// Each message's getFp, sender, content and getTypeu values are passed just as for a
			// live message. The server drops these messages once it has returned them, so this
			// pass is their only delivery.
			for(Protocal p : HttpRestHelper.parseGetOfflineChatMessagesFromServer((String)dfs.getReturnValue()))
				listener.onRecieveMessage(p.getFp(), p.getFrom(), p.getDataContent(), p.getTypeu());
		}
	}
}
