/*
 * Fetches the add-friend requests the server kept while the local user was offline. Back on the UI
 * thread, it adds one friend-request alarm to the alarms provider for each returned entry.
 */
package com.cydevex.im.network.http.async;

import android.content.Context;
import android.os.AsyncTask;

import com.cydevex.im.MyApplication;
import com.cydevex.im.network.http.HttpRestHelper;
import com.eva.framework.dto.DataFromServer;
import com.x52im.rainbowchat.http.logic.dto.RosterElementEntity;

/**
 * 登录后异步取回离线期间收到的加好友请求，并加入最近聊天（提醒）列表。
 */
public class QueryOfflineBeAddFriendsReqAsync extends AsyncTask<Object, Integer, DataFromServer>
{
	private Context context = null;

	public QueryOfflineBeAddFriendsReqAsync(Context context)
	{
		this.context = context;
	}

	@Override
	protected DataFromServer doInBackground(Object... params)
	{
		RosterElementEntity localUser = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
		// Without a logged-in user there is no uid to query, so a default failure is returned and
		// onPostExecute adds nothing.
		if(localUser == null)
			return DataFromServer.createDefaultFailed();
		return HttpRestHelper.submitGetOfflineAddFriendsReqToServer(localUser.getUser_uid());
	}

	@Override
	protected void onPostExecute(DataFromServer dfs)
	{
		if(dfs != null && dfs.isSuccess())
		{
			// parseGetRosterFromServer returns an empty list for a null return value, so a
			// successful answer with nothing pending adds no alarms.
			for(RosterElementEntity req : HttpRestHelper.parseGetRosterFromServer((String)dfs.getReturnValue()))
				MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().addAFriendReqAlarm(context, req);
		}
	}
}
