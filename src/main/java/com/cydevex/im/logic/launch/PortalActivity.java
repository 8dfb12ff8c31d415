/*
 * Main tabbed portal shown after login. onCreate first checks MyApplication.appHearthCheckFlag. A
 * value of -1 relaunches the app's launch intent, finishes all activities and stops there.
 * Otherwise the activity registers with AppManager and builds three tabs: the alarms list and two
 * Flutter pages picked by a "moduleName" extra. It then binds GeniusService through the
 * application context. Observers for incoming video and real-time voice chat requests are set on
 * the IM transport listener in onResume and cleared in onPause. onDestroy unbinds the service and
 * removes the activity from AppManager.
 */
package com.cydevex.im.logic.launch;

import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.cydevex.im.MyApplication;
import com.cydevex.im.R;
import com.cydevex.im.logic.alarm.AlarmsActivity;
import com.cydevex.im.logic.chat_friend.impl.ObserverProvider;
import com.cydevex.im.logic.flutter.HiFlutterActivity;
import com.cydevex.im.service.GeniusService;
import com.eva.android.AppManager;
import com.eva.android.x.XToolKits;
import com.jaeger.library.StatusBarUtil;

import java.util.Observer;

public class PortalActivity extends TabActivity
{
	private final String TAG = PortalActivity.class.getSimpleName();


	/**
	 * Assigned in initViews before any tab is added; getTabSpec reads it, so it must not be called
	 * earlier.
	 */
	private TabHost tabNavigator;


	@Override
	public void onBackPressed()
	{
		// Back asks for confirmation and then exits the app instead of leaving the portal.
		LoginActivity.doLogout(this, true, null);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		XToolKits.setStatusBarTextColorDark(this);
		//启动页最上方状态栏渐变透明处理
		StatusBarUtil.setTransparent(this);

		//#####################################################################
		//# 【重要】App异常现场（此处是防止APP异常死掉后恢复时的情况）
		//#####################################################################
		if(appHearthCheckInvalid())
			// 此时前面的代码已处理了APP异常退出情况，此时显然是重启APP的过程，那么本启动方法的执行后续步骤
			// 就没有必要了
			return;
		//#####################################################################
		//# 【重要】App异常现场检测（end）
		//#####################################################################

		// 把自己添加到app的activity列表中
		AppManager.getAppManager().addActivity(this);

		// Reached only on a normal start; the restart path has already returned, before
		// registering with AppManager or binding the service.
		init();

		//启动服务
		doBindService();
	}
	@Override
	protected void onResume() {
		// The chat-request observers are installed only while this activity is resumed.
		MyApplication.getInstance(this).getIMClientManager().getTransDataListener()
				.setViodeoChatRequestObserver(viodeoChatRequestObserver);
		MyApplication.getInstance(this).getIMClientManager().getTransDataListener()
				.setRealTimeVoiceChatRequestForNotIntChatUIObserver(realTimeVoiceChatRequestForNotIntChatUIObserver);

		super.onResume();
	}

	@Override
	protected void onPause() {
		// Clearing them to null on pause means this activity's observers are not called while it
		// is not in the foreground.
		MyApplication.getInstance(this).getIMClientManager().getTransDataListener()
				.setViodeoChatRequestObserver(null);
		MyApplication.getInstance(this).getIMClientManager().getTransDataListener()
				.setRealTimeVoiceChatRequestForNotIntChatUIObserver(null);

		super.onPause();
	}


	// 绑定后得到的服务对象
	private GeniusService boundService;

	/**
	 * 服务连接对象。
	 */
	private ServiceConnection serviceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceDisconnected(ComponentName name) { PortalActivity.this.boundService= null; }

		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			// The cast requires GeniusService to return its LocalBinder from onBind; the reference
			// is cleared again in onServiceDisconnected.
			PortalActivity.this.boundService = ((GeniusService.LocalBinder)service).getService();
		}
	};

	/**
	 * 启动服务并初始化服务连接。
	 */
	protected void doBindService()
	{
		// The binding is made on the application context, so unbinding must use that same context,
		// as doUnbindService does; BIND_AUTO_CREATE starts the service if it is not yet running.
		Context ctx = this.getApplicationContext();
		Intent serviceIntent = new Intent(ctx, GeniusService.class);
		ctx.bindService(serviceIntent, this.serviceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * 解绑服务。
	 */
	protected void doUnbindService()
	{
		try
		{
			// unbindService throws IllegalArgumentException for a connection that was never bound,
			// e.g. in onDestroy after the restart path returned before doBindService; that
			// exception is ignored.
			this.getApplicationContext().unbindService(serviceConnection);
		}
		catch (Exception e) {}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		doUnbindService();

		AppManager.getAppManager().removeActivity(this);
	}
	
	private void init()
	{
		initViews();
		initListeners();
		initDatasForSystem();
	}
	
	// 要触发收到视频聊天请求的观察者
	private Observer viodeoChatRequestObserver = new ObserverProvider.ViodeoChatRequestObserver(this);
	// 要触发收到实时语音聊天请求的观察者：用于非chatingactivity界面的观察者处理
	private Observer realTimeVoiceChatRequestForNotIntChatUIObserver = new ObserverProvider.RealTimeVoiceChatRequestForNotIntChatUIObserver(this);
	
	
	private void initViews()
	{
		setContentView(R.layout.main_portal);

		String tabNames1 = getString(R.string.portal_activity_news);
		String tabNames2 = getString(R.string.portal_activity_partner);
		String tabNames3 = getString(R.string.portal_activity_more);

		tabNavigator = getTabHost();

		// The first tab hosts AlarmsActivity; the other two both host HiFlutterActivity and differ
		// only in the "moduleName" extra.
		tabNavigator.addTab(getTabSpec(tabNames1, R.drawable.main_portal_tab_bg_mynotice, new Intent(this, AlarmsActivity.class)));
		{
			Intent i = new Intent();
			i.setClass(PortalActivity.this, HiFlutterActivity.class);
			i.putExtra("moduleName","ContactsPage");
			tabNavigator.addTab(getTabSpec(tabNames2, R.drawable.main_portal_tab_bg_myfunctions, i));
		}
		{
			Intent i = new Intent();
			i.setClass(PortalActivity.this, HiFlutterActivity.class);
			i.putExtra("moduleName","MinePage");
			tabNavigator.addTab(getTabSpec(tabNames3, R.drawable.main_portal_tab_bg_moreitems, i));
		}
		
		this.setTitle(getString(R.string.portal_activity_news));
	}
	
	private void initListeners() 
	{
		
	}

	private void initDatasForSystem() 
	{
		
	}
	
	private TabHost.TabSpec getTabSpec(String title, int imgId, Intent content)
	{
		// The title doubles as the tab tag, so tags stay distinct only while the three tab strings
		// differ.
		return tabNavigator.newTabSpec(title).setIndicator(getTabItemView(imgId, title)).setContent(content);
	}

	private View getTabItemView(int imgId, String text)
	{
		// Inflated with no parent; the null checks let a layout without either view still produce
		// a tab.
		View mainTabItem = LayoutInflater.from(this).inflate(R.layout.main_portal_tab_item, null);

		ImageView imgview = (ImageView) mainTabItem.findViewById(R.id.main_portal_tab_item_iconView);
		if (imgview != null)
			imgview.setImageResource(imgId);

		TextView textview = (TextView) mainTabItem.findViewById(R.id.main_portal_tab_item_textView);
		if (textview != null)
			textview.setText(text);

		return mainTabItem;

	}

	/**
	 * APP进程杀死现场的重新走启动流程检查。<br>
	 * 若检测到APP异常现场，则重新启动APP的入口界面并结束当前界面。
	 * 
	 * @return true表示检测到APP进程被杀现场并已进入异常重启流程，false表示为正常启动流程
	 */
	private boolean appHearthCheckInvalid()
	{
		try
		{
			String nowClassName = this.getClass().getSimpleName();

			// Only -1 triggers the restart; AppStart sets the flag to 1, so a process that came
			// through the launch screen skips this branch.
			if (MyApplication.appHearthCheckFlag == -1)
			{
				// 此种情况下是 绝不能 再走正常的账号自动登陆等流程的
				Log.w(TAG, "【APP异常现场检查-主】已在" + nowClassName
						+ "中检测到APP异常现场，马上进入异常重启逻辑（即接力跳转到闪屏入口界面【第2/2步】）。。。");

				//---------------------------------------------------------- 逻辑开始
				Context ctx = MyApplication.getInstance2();
				// The launch intent is started from the application context, so
				// FLAG_ACTIVITY_NEW_TASK is needed. If the package has no launch intent, the null
				// lands in the catch below and the method returns false.
				Intent launchIntent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
				// 添加这个标志就代表着，本次请求将以新任务栈的方式启动界面。
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The new launch is started before systemExit(ctx, false), which takes the
				// finish-all-activities branch rather than AppExit.
				ctx.startActivity(launchIntent);
				//---------------------------------------------------------- 逻辑结束

				// 结束所有Activity
				LoginActivity.systemExit(ctx, false);

				// 当前界面显然没必要继续走了
				finish();

				return true;
			}
			else
			{
				Log.d(TAG, "【APP异常现场检查-主】在" + nowClassName
						+ "中未检测到APP异常现场，什么也不需要做！（MyApplication.appHearthCheckFlag="
						+ MyApplication.appHearthCheckFlag + "）");
				return false;
			}
		}
		catch (Exception e)
		{
			// Any failure is only logged and the method falls through to false, so onCreate
			// continues with normal startup.
			Log.w(TAG, e);
		}
		return false;
	}
}
