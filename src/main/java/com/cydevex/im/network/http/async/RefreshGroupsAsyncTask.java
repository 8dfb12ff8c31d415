/*
 * Fetches the group list from the server on a background thread and, back on the UI thread, passes
 * the parsed list to the subclass's postData.
 */
package com.cydevex.im.network.http.async;

import android.content.Context;
import android.os.AsyncTask;

import com.cydevex.im.logic.chat_group.impl.GroupsProvider;
import com.cydevex.im.network.http.HttpRestHelper;
import com.eva.framework.dto.DataFromServer;
import com.x52im.rainbowchat.http.logic.dto.GroupEntity;

import java.util.ArrayList;

/**
 * 异步从服务端刷新群列表，成功后在UI线程中把列表交给postData。
 */
public abstract class RefreshGroupsAsyncTask extends AsyncTask<Object, Integer, DataFromServer>
{
	private Context context = null;

	public RefreshGroupsAsyncTask(Context context)
	{
		this.context = context;
	}

	@Override
	protected DataFromServer doInBackground(Object... params)
	{
		return GroupsProvider.getGroupsListFromServer(context);
	}

	@Override
	protected void onPostExecute(DataFromServer dfs)
	{
		// A null or unsuccessful result is dropped without calling postData, so a subclass gets no
		// call on failure; on success the return value is cast to String before parsing.
		if(dfs != null && dfs.isSuccess())
			postData(HttpRestHelper.parseGetGroupsListFromServer((String)dfs.getReturnValue()));
	}

	protected abstract void postData(ArrayList<GroupEntity> groupsList);
}
