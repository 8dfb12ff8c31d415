/*
 * Holds, for the whole process, the IM SDK's three event listeners, the data models for friends,
 * groups, friend messages, group messages and the recent-chat list, plus the logged-in user and
 * which chat screen is in front. The constructor builds the listeners and the recent-chat model
 * from a Context, then registers the listeners with ClientCoreSDK through initMobileIMSDK. Logout
 * goes through the static doLogoutIMServer, which on the UI thread clears the user and swaps in
 * fresh friend, group and message models. Because the fields are private, other classes reach the
 * models through the getters, so a reference cached before a logout keeps pointing at the old
 * model.
 */
package com.cydevex.im;

import android.content.Context;
import android.os.AsyncTask;

import com.cydevex.im.logic.alarm.AlarmsProvider;
import com.cydevex.im.logic.chat_friend.impl.FriendsListProvider;
import com.cydevex.im.logic.chat_friend.impl.MessagesProvider;
import com.cydevex.im.logic.chat_group.impl.GroupsMessagesProvider;
import com.cydevex.im.logic.chat_group.impl.GroupsProvider;
import com.cydevex.im.network.im.ChatBaseEventListener;
import com.cydevex.im.network.im.ChatMessageListener;
import com.cydevex.im.network.im.MessageQoSListener;
import com.x52im.rainbowchat.http.logic.dto.RosterElementEntity;

import java.util.Observer;

import net.x52im.mobileimsdk.android.ClientCoreSDK;

/**
 * IM客户端管理器：持有IM的各事件监听器、好友/群/消息/最近聊天的数据模型、本地用户和当前前台聊天对象。
 * 每个进程一个实例，由MyApplication创建。
 */
public class IMClientManager
{
	/**
	 * Built in the constructor with the Context and handed to ClientCoreSDK by initMobileIMSDK.
	 * The same instances are kept, so they can be registered again later.
	 */
	private ChatBaseEventListener baseEventListener = null;
	private ChatMessageListener transDataListener = null;
	private MessageQoSListener messageQoSListener = null;

	/**
	 * These four models start empty and are replaced by new empty instances in doLogoutIMServer.
	 * alarmsProvider is handled differently: it is kept and reloaded.
	 */
	private FriendsListProvider friendsListProvider = new FriendsListProvider();
	private GroupsProvider groupsProvider = new GroupsProvider();
	private MessagesProvider messagesProvider = new MessagesProvider();
	private GroupsMessagesProvider groupsMessagesProvider = new GroupsMessagesProvider();
	/**
	 * Needs a Context, so it is built in the constructor. No code here replaces it, which keeps
	 * observers attached to its list valid across logouts.
	 */
	private AlarmsProvider alarmsProvider = null;

	/** 当前登录的本地用户（未登录时为null） */
	private RosterElementEntity localUserInfo = null;
	/** 当前正处于前台的好友（或群）聊天界面对方的uid */
	private String currentFrontChattingUserUID = null;
	/** 当前正处于前台的临时聊天界面对方的uid */
	private String currentFrontTempChattingUserUID = null;

	public IMClientManager(Context context)
	{
		this.alarmsProvider = new AlarmsProvider(context);
		this.baseEventListener = new ChatBaseEventListener(context);
		this.transDataListener = new ChatMessageListener(context);
		this.messageQoSListener = new MessageQoSListener(context);

		// Called here so the SDK delivers connection, message and QoS events from the first login
		// on.
		initMobileIMSDK();
	}

	/**
	 * 初始化IM SDK：设置连接事件、消息和QoS的监听器（退出登录后再次调用以便重新登录）。
	 */
	public void initMobileIMSDK()
	{
		// Each setter gets the listener held by this manager, so running this method again
		// registers the same objects, not new ones.
		ClientCoreSDK.getInstance().setChatBaseEvent(baseEventListener);
		ClientCoreSDK.getInstance().setChatMessageEvent(transDataListener);
		ClientCoreSDK.getInstance().setMessageQoSEvent(messageQoSListener);
	}

	/**
	 * 通知IM服务器本用户退出登录，完成后（UI线程）调用afterLogout。
	 */
	public static void doLogoutIMServer(final Context context, final Observer afterLogout)
	{
		// The SDK logout call runs in doInBackground, off the UI thread. The model resets and the
		// callback run in onPostExecute, on the UI thread.
		new AsyncTask<Object, Integer, Integer>() {
			@Override
			protected Integer doInBackground(Object... params)
			{
				// The int from logout becomes the code passed to afterLogout. The cleanup below
				// runs whatever that code is.
				return ClientCoreSDK.getInstance().logout();
			}

			@Override
			protected void onPostExecute(Integer code)
			{
				// The method is static, so it looks the manager up through MyApplication instead
				// of using a captured instance.
				IMClientManager imc = MyApplication.getInstance(context).getIMClientManager();
				// Cleared before loadDatasOnce below. accountUid then returns an empty string,
				// which differs from the uid loaded before, so the recent-chat provider reloads
				// its rows for the empty account.
				imc.setLocalUserInfo(null);
				// 下一个登录的用户从空的数据模型开始（好友、群和聊天记录随后从服务器和本地库加载）；
				// 最近聊天列表的观察者挂在原模型上，故就地按“未登录”重新加载（即清空）
				imc.friendsListProvider = new FriendsListProvider();
				imc.groupsProvider = new GroupsProvider();
				imc.messagesProvider = new MessagesProvider();
				imc.groupsMessagesProvider = new GroupsMessagesProvider();
				imc.alarmsProvider.loadDatasOnce();
				// afterLogout may be null. When present, it gets a null Observable and the logout
				// code as its argument.
				if(afterLogout != null)
					afterLogout.update(null, code);
			}
		}.execute();
	}

	public ChatBaseEventListener getBaseEventListener()
	{
		return baseEventListener;
	}

	public ChatMessageListener getTransDataListener()
	{
		return transDataListener;
	}

	public FriendsListProvider getFriendsListProvider()
	{
		return friendsListProvider;
	}

	public GroupsProvider getGroupsProvider()
	{
		return groupsProvider;
	}

	public MessagesProvider getMessagesProvider()
	{
		return messagesProvider;
	}

	public GroupsMessagesProvider getGroupsMessagesProvider()
	{
		return groupsMessagesProvider;
	}

	public AlarmsProvider getAlarmsProvider()
	{
		return alarmsProvider;
	}

	public RosterElementEntity getLocalUserInfo()
	{
		return localUserInfo;
	}

	public void setLocalUserInfo(RosterElementEntity localUserInfo)
	{
		this.localUserInfo = localUserInfo;
	}

	public String getCurrentFrontChattingUserUID()
	{
		return currentFrontChattingUserUID;
	}

	public void setCurrentFrontChattingUserUID(String currentFrontChattingUserUID)
	{
		this.currentFrontChattingUserUID = currentFrontChattingUserUID;
	}

	public String getCurrentFrontTempChattingUserUID()
	{
		return currentFrontTempChattingUserUID;
	}

	public void setCurrentFrontTempChattingUserUID(String currentFrontTempChattingUserUID)
	{
		this.currentFrontTempChattingUserUID = currentFrontTempChattingUserUID;
	}
}
