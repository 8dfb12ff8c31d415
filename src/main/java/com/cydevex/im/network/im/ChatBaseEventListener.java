/*
 * Receives the IM SDK's connection events and passes them on to up to three optional observers
 * that callers set through the setters: a launch-time login observer, a video-chat observer and a
 * network-status observer. A login response code of 0 counts as success and starts roster, group
 * list, offline message and offline friend-request synchronisation. Any other code shows an error
 * toast. A closed link calls offlineAll on the friends list provider. An observer left null is
 * simply skipped.
 */
package com.cydevex.im.network.im;

import android.content.Context;
import android.util.Log;

import com.cydevex.im.MyApplication;
import com.cydevex.im.R;
import com.cydevex.im.logic.chat_friend.vv.VideoActivityNew;
import com.cydevex.im.network.http.async.QueryOfflineBeAddFriendsReqAsync;
import com.cydevex.im.network.http.async.QueryOfflineChatMsgAsync;
import com.eva.android.widget.WidgetUtils;

import java.text.MessageFormat;
import java.util.Observer;

import net.x52im.mobileimsdk.android.event.ChatBaseEvent;

/**
 * 与IM服务器基本连接的监听器。
 */

public class ChatBaseEventListener implements ChatBaseEvent {
	private static final String TAG = ChatBaseEventListener.class
			.getSimpleName();
	
	/**
	 * Used to reach the application instance, to show toasts and to build the async tasks. It is
	 * held for the listener's whole lifetime.
	 */
	private Context context = null;
	
	// 登录相关的事件监听器
	private Observer loginOkForLaunchObserver = null;
	// 视频聊天过程中与IM连接相关的事件监听器
	private VideoActivityNew.BaseEventForVideoChatObserver baseEventForVideoChatObserver = null;
	// 网络连接状态监听器观察者
	private Observer networkStatusObserver = null;
	
	
	public ChatBaseEventListener(Context context) {
		this.context = context;
	}
	@Override
	public void onLinkClose(int errorCode)
	{
		Log.e(TAG, "服务器连接已断开，error："+errorCode);
		
		// The status observer gets null for both arguments, so it must read the current link state
		// itself rather than from the update call.
		if(networkStatusObserver != null)
			networkStatusObserver.update(null, null);
		
		if(baseEventForVideoChatObserver != null)
			baseEventForVideoChatObserver.onChatLinkCloseMessage_atVideoChatting(errorCode);
		
		MyApplication.getInstance(context).getIMClientManager()
				.getFriendsListProvider().offlineAll();
	}

	@Override
	public void onLoginResponse(int code)
	{
		// Only 0 is success. Any other code, for example 5, is formatted into the login failure
		// string and shown as an error toast.
		if(code == 0)
		{
			Log.i(TAG, "连接IM服务器成功！服务端响应码="+code);
			
			// 通知登录页面(如果有)登录成功了
			if(loginOkForLaunchObserver != null)
			{
				loginOkForLaunchObserver.update(null, code);
				// Clearing the field makes the login observer one-shot: after a reconnect, the
				// launch page is not notified again unless a new observer is set.
				loginOkForLaunchObserver = null;
			}
			
			afterLinkSucess();
		}
		else
		{
			WidgetUtils.showToast(context, MessageFormat.format(context.getResources().getString(R.string.login_failure_by_code), code), WidgetUtils.ToastType.ERROR);

			Log.e(TAG, "与IM服务器连接失败，错误代码："+code);
		}

		// Runs after both success and failure, so status UI and video chat hear about every login
		// response.
		if(networkStatusObserver != null)
			networkStatusObserver.update(null, null);
		
		if(baseEventForVideoChatObserver != null)
			baseEventForVideoChatObserver.onChatLoginMessage_atVideoChatting(code);
	}

	/**
	 * Starts four refreshes one after another. This method returns without checking any of their
	 * results.
	 */
	private void afterLinkSucess()
	{
		// （同步自己和好友的最新在线状态到客户端）
		MyApplication.getInstance(context).getIMClientManager().getFriendsListProvider().refreshRosterAsync(context);
		// 加载群聊列表
		MyApplication.getInstance(context).getIMClientManager().getGroupsProvider().refreshGroupsListAsync(context);
		// 离线消息尝试同步
		new QueryOfflineChatMsgAsync(context).execute();
		// 离线加好友请求尝试同步
		new QueryOfflineBeAddFriendsReqAsync(context).execute();
	}

	public Observer getLoginOkForLaunchObserver() {
		return loginOkForLaunchObserver;
	}

	public void setLoginOkForLaunchObserver(Observer loginOkForLaunchObserver) {
		this.loginOkForLaunchObserver = loginOkForLaunchObserver;
	}

	public VideoActivityNew.BaseEventForVideoChatObserver getBaseEventForVideoChatObserver() {
		return baseEventForVideoChatObserver;
	}

	public void setBaseEventForVideoChatObserver(
			VideoActivityNew.BaseEventForVideoChatObserver baseEventForVideoChatObserver) {
		this.baseEventForVideoChatObserver = baseEventForVideoChatObserver;
	}

	public Observer getNetworkStatusObserver() {
		return networkStatusObserver;
	}

	public void setNetworkStatusObserver(Observer networkStatusObserver) {
		this.networkStatusObserver = networkStatusObserver;
	}
}
