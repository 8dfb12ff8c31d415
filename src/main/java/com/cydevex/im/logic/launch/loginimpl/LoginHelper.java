/*
 * Runs the two-stage login. Login$CheckUpdateAsyc posts the name and password over HTTP on a
 * background thread. On success it stores the returned user in the IM client manager, saves the
 * login info and token, and then calls doLoginIMServer with the uid and token from that answer.
 * doLoginIMServer registers the success observer on the base event listener before asking
 * ClientCoreSDK to log in. The version getters read the app's own PackageInfo.
 */
package com.cydevex.im.logic.launch.loginimpl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.cydevex.im.MyApplication;
import com.cydevex.im.R;
import com.cydevex.im.logic.chat_root.sendlocation.utils.LocationSPUtils;
import com.cydevex.im.logic.launch.PortalActivity;
import com.cydevex.im.network.http.HttpRestHelper;
import com.cydevex.im.utils.PreferencesToolkits;
import com.eva.android.widget.WidgetUtils;
import com.eva.framework.dto.DataFromServer;
import com.x52im.rainbowchat.http.logic.dto.RosterElementEntity;

import java.text.MessageFormat;
import java.util.Observer;

import net.x52im.mobileimsdk.android.ClientCoreSDK;

/**
 * 登录相关的辅助方法：版本信息、HTTP登录、IM登录及登录成功后的界面跳转。
 */
public class LoginHelper
{
	private static final String TAG = LoginHelper.class.getSimpleName();

	public static String getAPKVersionName()
	{
		return getPackageInfo().versionName;
	}

	public static int getAPKVersionCode()
	{
		return getPackageInfo().versionCode;
	}

	private static PackageInfo getPackageInfo()
	{
		Context context = MyApplication.getInstance2();
		try
		{
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		}
		catch (Exception e)
		{
			Log.w(TAG, e);
			// If the lookup throws, an empty PackageInfo comes back, so versionName is null and
			// versionCode is 0 instead of the exception reaching the caller.
			return new PackageInfo();
		}
	}

	/**
	 * Built with the two-argument constructor, so autoLogin is true in the result.
	 */
	public static LoginInfoToSave constructLoginInfo(Activity activity, String loginName, String loginPsw)
	{
		return new LoginInfoToSave(loginName, loginPsw);
	}

	/**
	 * 登录IM服务器（异步）：服务器应答成功（0）时调用loginOkObs（可为null）。
	 */
	public static void doLoginIMServer(Activity activity, String uid, String token, Observer loginOkObs)
	{
		// Set before login() so the listener already holds this observer when the server's answer
		// comes back.
		MyApplication.getInstance(activity).getIMClientManager().getBaseEventListener().setLoginOkForLaunchObserver(loginOkObs);
		ClientCoreSDK.getInstance().login(uid, token);
	}

	/**
	 * IM登录成功后：进入主界面并关闭登录界面。
	 */
	public static void afterLoginIMServerSucess(Activity activity)
	{
		// PortalActivity is started before finish() so that the login screen leaves the back stack
		// once the portal is up.
		activity.startActivity(new Intent(activity, PortalActivity.class));
		activity.finish();
	}

	/**
	 * 登录任务：先通过HTTP登录（成功后保存本地用户和登录信息），再登录IM服务器。
	 */
	public static class Login$CheckUpdateAsyc extends AsyncTask<Object, Integer, DataFromServer>
	{
		private Activity activity = null;
		private LoginInfoToSave loginInfo = null;
		/** HTTP登录失败后的观察者（可为null） */
		private Observer obsForLoginFailed = null;
		/** IM登录成功后的观察者 */
		private Observer obsForIMLoginOk = null;

		public Login$CheckUpdateAsyc(Activity activity, LoginInfoToSave loginInfo, Observer obsForLoginFailed, Observer obsForIMLoginOk)
		{
			this.activity = activity;
			this.loginInfo = loginInfo;
			this.obsForLoginFailed = obsForLoginFailed;
			this.obsForIMLoginOk = obsForIMLoginOk;
		}

		@Override
		protected DataFromServer doInBackground(Object... params)
		{
			// Runs off the UI thread because submitLoginToServer blocks until the server answers
			// with its success flag and return value.
			return HttpRestHelper.submitLoginToServer(loginInfo.getLoginName(), loginInfo.getLoginPsw());
		}

		@Override
		protected void onPostExecute(DataFromServer dfs)
		{
			if(dfs.isSuccess())
			{
				// On success the return value is the user JSON with the token. It is kept in the
				// IM client manager for later screens, and the token is also stored under
				// user_token.
				RosterElementEntity localUser = HttpRestHelper.parseRosterElementFromServer((String)dfs.getReturnValue());
				MyApplication.getInstance(activity).getIMClientManager().setLocalUserInfo(localUser);
				PreferencesToolkits.saveDefaultLoginName(activity, loginInfo);
				LocationSPUtils.putString(activity, "user_token", localUser.getToken());

				// The IM login uses the uid and token from the HTTP answer, not the typed login
				// name.
				doLoginIMServer(activity, localUser.getUser_uid(), localUser.getToken(), obsForIMLoginOk);
			}
			else
			{
				// The server's return value is formatted into the login_form_login_failed text as
				// its MessageFormat argument.
				WidgetUtils.showToast(activity, MessageFormat.format(activity.getString(R.string.login_form_login_failed)
						, String.valueOf(dfs.getReturnValue())), WidgetUtils.ToastType.ERROR);
				// The failure observer gets a null Observable and the server's return value as its
				// argument.
				if(obsForLoginFailed != null)
					obsForLoginFailed.update(null, dfs.getReturnValue());
			}
		}
	}
}
