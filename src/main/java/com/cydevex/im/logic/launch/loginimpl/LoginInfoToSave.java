/*
 * Holds a login name, password and auto-login flag, set only through the constructors; the
 * two-argument constructor makes the flag true.
 */
package com.cydevex.im.logic.launch.loginimpl;

/**
 * 本地保存的登录信息（登录名、密码、是否自动登录）。
 */
public class LoginInfoToSave
{
	private String loginName = null;
	private String loginPsw = null;
	private boolean autoLogin = true;

	public LoginInfoToSave(String loginName, String loginPsw)
	{
		this(loginName, loginPsw, true);
	}

	public LoginInfoToSave(String loginName, String loginPsw, boolean autoLogin)
	{
		this.loginName = loginName;
		this.loginPsw = loginPsw;
		this.autoLogin = autoLogin;
	}

	public String getLoginName()
	{
		return loginName;
	}

	public String getLoginPsw()
	{
		return loginPsw;
	}

	public boolean isAutoLogin()
	{
		return autoLogin;
	}
}
