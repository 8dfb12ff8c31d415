/*
 * Keeps the default login name, password and auto-login flag in one private SharedPreferences file
 * and rebuilds them as a LoginInfoToSave. saveDefaultLoginName writes all three in one edit, while
 * setAutoLogin touches only the flag.
 */
package com.cydevex.im.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.cydevex.im.logic.launch.loginimpl.LoginInfoToSave;

/**
 * 登录相关的本地偏好设置（默认登录名/密码、自动登录标识）。
 */
public class PreferencesToolkits
{
	private final static String SHARED_PREFERENCES_NAME = "login_prefs";
	private final static String KEY_LOGIN_NAME = "login_name";
	private final static String KEY_LOGIN_PSW = "login_psw";
	private final static String KEY_AUTO_LOGIN = "auto_login";

	private static SharedPreferences getPrefs(Context context)
	{
		return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * @return 没有保存过时返回null
	 */
	public static LoginInfoToSave getDefaultLoginName(Context context)
	{
		SharedPreferences sp = getPrefs(context);
		String loginName = sp.getString(KEY_LOGIN_NAME, null);
		// The stored name decides whether anything is returned: with no name, null comes back even
		// if setAutoLogin has already written a flag.
		if(loginName == null)
			return null;
		// A missing password reads as empty text and a missing flag as true, so auto login stays
		// on until it is turned off.
		return new LoginInfoToSave(loginName, sp.getString(KEY_LOGIN_PSW, ""), sp.getBoolean(KEY_AUTO_LOGIN, true));
	}

	public static void saveDefaultLoginName(Context context, LoginInfoToSave lins)
	{
		getPrefs(context).edit()
				.putString(KEY_LOGIN_NAME, lins.getLoginName())
				.putString(KEY_LOGIN_PSW, lins.getLoginPsw())
				.putBoolean(KEY_AUTO_LOGIN, lins.isAutoLogin())
				.apply();
	}

	public static void setAutoLogin(Context context, boolean autoLogin)
	{
		getPrefs(context).edit().putBoolean(KEY_AUTO_LOGIN, autoLogin).apply();
	}
}
