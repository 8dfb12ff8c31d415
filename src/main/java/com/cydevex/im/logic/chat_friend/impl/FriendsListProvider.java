/*
 * Keeps the logged-in user's friend roster in one observable list and answers lookups by uid,
 * position and online state over it. Entries come in through putFriend, which first drops any
 * entry with the same uid so each uid appears once, or through putFriends, which loads a whole
 * server list and then notifies observers. The server list comes from getRosterDatasFromServer,
 * either blocking in refreshRosterSync or from a background task in refreshRosterAsync, and both
 * feed putFriends. Callers holding the list from getRosterData see later loads because the
 * instance is never replaced.
 */
package com.cydevex.im.logic.chat_friend.impl;

import android.content.Context;
import android.util.Log;

import com.cydevex.im.MyApplication;
import com.cydevex.im.network.http.HttpRestHelper;
import com.cydevex.im.network.http.async.RefreshRosterAsyncTask;
import com.cydevex.im.utils.ToolKits;
import com.eva.android.ArrayListObservable;
import com.eva.framework.dto.DataFromServer;
import com.x52im.rainbowchat.http.logic.dto.RosterElementEntity;

import java.util.ArrayList;

public class FriendsListProvider {

	private final static String TAG = "FriendsListProvider";
	// 联系人列表数据
	private ArrayListObservable<RosterElementEntity> rosterData = new ArrayListObservable<RosterElementEntity>();

	/**
	 * 根据指定位置插入一个好友到列表中。
	 * 
	 * @param index
	 *            好友在列表中将要插入的位置
	 * @param friendInfo
	 *            要插入的完整
	 *            {@link RosterElementEntity}信息结构（包括userid等详细信息）
	 */
	public void putFriend(int index, RosterElementEntity friendInfo) {
		// 首先检查要添加用户是否已经存在于列表中了，已存在则先删除老的
		if (isUserInRoster(friendInfo.getUser_uid())) {
			// The old entry is removed before the insert, so index counts positions after removal:
			// with [A, B, C], putFriend(2, A') first drops A to give [B, C], then inserts to give
			// [B, C, A'].
			int oldIndex = getIndex(friendInfo.getUser_uid());
			if(oldIndex != -1)
			{
				remove(oldIndex);
			}

			Log.d(TAG, friendInfo.getUser_uid()+"已存在好友列表中，本次将先将老的从数据模型中删除后，再继续正常逻辑。");
		}

		// 整合好友信息到列表数据模型中
		rosterData.add(index, friendInfo);
	}

	/**
	 * Puts the friend at the top of the list, position 0, replacing any older entry with the same
	 * uid.
	 */
	public void putFriend(RosterElementEntity friendInfo) {
		this.putFriend(0, friendInfo);
	}

	/**
	 * 将好友信息列表批量添加到列表中。此接口适用于从服务端一次性获取此人的好友列表的场景。
	 * 
	 * @param listData
	 *            好友列表内容
	 */
	public void putFriends(ArrayList<RosterElementEntity> listData) {
		rosterData.putDataList(listData,false);

		// Observers get one notification carrying the last element, or a clear one for an empty
		// server list.
		if(rosterData.getDataList().size() > 0) {
			rosterData.notifyObservers(new ArrayListObservable.UpdateDataToObserver<>(ArrayListObservable.UpdateTypeToObserver.unknow, rosterData.get(rosterData.getDataList().size() - 1)));
		}
		else
			rosterData.notifyObservers(new ArrayListObservable.UpdateDataToObserver<RosterElementEntity>(ArrayListObservable.UpdateTypeToObserver.clear, null));
	}

	public boolean remove(int index)
	{
		// Passes true for needUpdate; the result is false when the list gives back null for that
		// index.
		return remove(index,true);
	}

	public boolean remove(int index,boolean needUpdate)
	{
		return this.rosterData.remove(index, needUpdate) != null;
	}
	
	/**
	 * 刷新好友列表（是同步，即：会阻塞线程）。
	 * 
	 * @param context
	 * @return true if refresh was successfull or false if not
	 */
	public boolean refreshRosterSync(Context context) {
		DataFromServer dfs = getRosterDatasFromServer(context);

		// A null reply and a reply not marked successful both count as failure, and in that case
		// the roster is left untouched.
		boolean refreshRosterSuccess = dfs != null && dfs.isSuccess();
		// 如果服务端返回好友列表数据成功了
		if (refreshRosterSuccess) {
			// The return value is read as a String and parsed into entities before being loaded
			// through putFriends, which also sends the observer notification.
			ArrayList<RosterElementEntity> list = HttpRestHelper.parseGetRosterFromServer((String) dfs.getReturnValue());
			this.putFriends(list);
		}
		return refreshRosterSuccess;
	}

	/**
	 * 刷新好友列表（是异步调用，非阻塞）。
	 * 
	 * @param context
	 */
	public void refreshRosterAsync(Context context) {
		RefreshRosterAsyncTask refreshRosterAsyncTask = new RefreshRosterAsyncTask(context) {
			@Override
			protected void postData(ArrayList<RosterElementEntity> list) {
				// Runs when the background task delivers its parsed list; refreshRosterAsync
				// itself returns right after execute without waiting for it.
				putFriends(list);
			}
		};
		refreshRosterAsyncTask.execute();
	}

	/**
	 * 获取好友列表数据（如果传递的刷新标志位为true，则先以同步方式从服务端刷新）。
	 * 
	 * @param context
	 * @return 联系人列表数据
	 */
	public ArrayListObservable<RosterElementEntity> getRosterData(Context context, boolean refreshFromServer) {
		// 如果需要刷新，则以同步方式请求服务端
		if (refreshFromServer)
			this.refreshRosterSync(context);

		// Always the same observable instance, so anyone holding it sees the results of later
		// refreshes.
		return rosterData;
	}

	/**
	 * 获取好友信息，效果等同于调用getFriendInfoByUid(String user_uid)。
	 * 
	 * @param user_uid
	 * @return 如果为null，则表示在好友列表中找不到此好友信息
	 */
	public RosterElementEntity getFriendInfoByUserId(String user_uid)
	{
		return getFriendInfoByUid(user_uid);
	}

	/**
	 * 获取好友信息
	 * 
	 * @param user_uid
	 * @return 如果为null，则表示在好友列表中找不到此好友信息
	 */
	public RosterElementEntity getFriendInfoByUid(String user_uid) {
		if (rosterData != null) {
			for (RosterElementEntity re : rosterData.getDataList()) {
				// Linear scan in list order; the first entry whose uid equals the argument is
				// returned.
				if (re.getUser_uid().equals(user_uid))
					return re;
			}
		}
		return null;
	}

	/**
	 * 判断指定的好友是否已经在好友列表中了。
	 * 
	 * @param user_uid
	 *            好友的uid
	 * @return true表示已存在了，否则不存在
	 */
	public boolean isUserInRoster(String user_uid) {
		if (rosterData != null) {
			for (RosterElementEntity re : rosterData.getDataList()) {
				if (re.getUser_uid().equals(user_uid))
					return true;
			}
		}
		return false;
	}

	/**
	 * 获取好友在好友列表中的索引（位置）。
	 * 
	 * @param user_uid
	 *            好友的uid
	 * @return 如果找不到指定好友，则返回`-1`。
	 */
	public int getIndex(String user_uid) {
		if (rosterData != null) {
			for (int i = 0; i < rosterData.getDataList().size(); i++) {
				if (rosterData.get(i).getUser_uid().equals(user_uid)) {
					// Position in the current list; it shifts after any insert or removal before
					// it.
					return i;
				}
			}
		}

		return -1;
	}

	/**
	 * 获取好友在好友列表中的索引（位置）。
	 * 
	 * @param re
	 *            好友信息
	 * @return 如果找不到指定好友，则返回`-1`。
	 */
	public int getIndex(RosterElementEntity re) {
		return getIndex(re.getUser_uid());
	}

	/**
	 * 获取在线好友总数。
	 * 
	 * @return 在线好友总数
	 */
	public int onlineCount() {
		int c = 0;
		if (rosterData != null) {
			for (RosterElementEntity re : rosterData.getDataList()) {
				// Counts entries whose own online flag is set; an empty roster gives 0.
				if (re.isOnline()) {
					c++;
				}
			}
		}
		return c;
	}

	/**
	 * 返回数据模型里面的好友总数。
	 * 
	 * @return 数据模型里面的好友总数
	 */
	public int size() {
		return rosterData.getDataList().size();
	}

	/**
	 * 将所有好友信息的在线状态置为离线。注意此方法不会通知数据观察者。
	 */
	public void offlineAll() {
		if (rosterData != null) {
			for (RosterElementEntity re : rosterData.getDataList()) {
				re.offline();
			}
		}
	}

	/**
	 * 从服务端获取当前登录用户的好友列表数据（同步方式）。
	 * 
	 * @param context
	 * @return 当前无登录用户信息时返回默认的失败结果
	 */
	public static DataFromServer getRosterDatasFromServer(Context context) {
		RosterElementEntity localUserInfo = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
		// With no logged-in user there is no uid to ask for, so the user is alerted and a default
		// failed result is returned without calling the server.
		if (localUserInfo == null) {
			ToolKits.fetalErrorAlert(context);
			return DataFromServer.createDefaultFailed();
		}
		return HttpRestHelper.submitGetRosterToServer(localUserInfo.getUser_uid());
	}
}
