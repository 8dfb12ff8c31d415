/*
 * Login form and shared logout helpers. The form checks that the user id and password are not
 * empty and normalizes the id. It then starts an asynchronous login task whose observer passes
 * control to LoginHelper after success. Fields are prefilled from the registration screen's result
 * or from the saved default login. The static doLogout path is also used by other screens, such as
 * PortalActivity's back button. It confirms, then doLogoutNoConfirm reports the logout to the HTTP
 * server in the background and logs out of the IM server with a callback. That callback may end in
 * systemExit, which cancels notifications and either exits the app or finishes every activity.
 */
package com.cydevex.im.logic.launch;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cydevex.im.IMClientManager;
import com.cydevex.im.MyApplication;
import com.cydevex.im.R;
import com.cydevex.im.logic.chat_root.utils.NotificationPromptHelper;
import com.cydevex.im.logic.launch.loginimpl.LoginHelper;
import com.cydevex.im.logic.launch.loginimpl.LoginInfoToSave;
import com.cydevex.im.network.http.HttpRestHelper;
import com.cydevex.im.utils.IntentFactory;
import com.cydevex.im.utils.PreferencesToolkits;
import com.eva.android.AppManager;
import com.eva.android.widget.Action;
import com.eva.android.widget.ActivityRoot;
import com.eva.android.widget.alert.AlertDialog;
import com.eva.android.x.XToolKits;
import com.eva.framework.dto.LogoutInfo;
import com.x52im.rainbowchat.http.logic.dto.RosterElementEntity;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class LoginActivity extends ActivityRoot {	
	//log tag
	public static final String TAG = "LoginActivity";
			
	/**
	 * Passed to startActivityForResult for the registration screen and matched again in
	 * onActivityResult.
	 */
	public static final int REQUEST_CODE_FOR_REGISTER = 3;
	
	private TextView txtUid = null;
	private TextView txtLoginPsw = null;
	private Button btnSubmit = null;
	private Button btnRegister = null;
	private Button btnForgot = null;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Only a successful registration prefills the form; the parsed list is read as index 0 =
		// login name, 1 = password, so it must hold at least two entries.
		if(requestCode==REQUEST_CODE_FOR_REGISTER && resultCode==Activity.RESULT_OK) 
		{
			//注册界面结束后返回的登陆名和密码能够被自动填写到输入框中，用户只需要简单点一下“登陆”，
			//即可自动登陆进入后面的应用界面
			ArrayList<String> al = IntentFactory.parseLoginFormIntent(data);
			txtUid.setText(al.get(0));
			txtLoginPsw.setText(al.get(1));
		}
	}
	
	/**
	 * The empty body replaces the base class's version of this hook, so nothing runs for it on
	 * this screen.
	 */
	@Override
	protected void configStatusBarTextColorDark() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The translucent status bar is requested before super.onCreate, ahead of the base
		// activity's own setup.
		XToolKits.setStatusBarTranslucent(this, true);

		super.onCreate(savedInstanceState);

		init();
	}


	@Override
	public void onBackPressed()
	{
		// Back does not just close the form: it asks for confirmation and then exits the whole app
		// (isSystemExit = true).
		doLogout(this, true, null);
	}

	/**
	 * initViews must run first, because the listeners and the auto-fill both use the view fields
	 * it looks up.
	 */
	protected void init()
	{
		initViews();
		initListeners();
		initAutoLogin();
	}

	protected void initViews() 
	{
		setContentView(R.layout.login_form);
		
		txtUid = (TextView)findViewById(R.id.login_form_uidEdit);
		txtLoginPsw = (TextView)findViewById(R.id.login_form_passwordEdit);
		btnSubmit = (Button)findViewById(R.id.login_form_submigBtn);
		btnRegister = (Button)findViewById(R.id.login_form_registerBtn);
		btnForgot = (Button)findViewById(R.id.login_form_forgotPswBtn);
		// Wrapping the label in <u> renders the forgot-password button text underlined.
		btnForgot.setText(Html.fromHtml("<u>" + getString(R.string.login_form_btn_forgetpsw) + "</u>"));
		
		TextView versionView = (TextView)findViewById(R.id.login_form_versionView);
		// The version template receives the APK version name as argument 0 and the version code as
		// argument 1.
		versionView.setText(MessageFormat.format($$(R.string.login_form_version_info), LoginHelper.getAPKVersionName(), LoginHelper.getAPKVersionCode()));
		
		this.setTitle(getText(R.string.app_name2));
	}

	protected void initListeners() 
	{
		btnSubmit.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				doLogin();
			}
		});
		
		btnRegister.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				startActivityForResult(IntentFactory.createRegisterIntent(LoginActivity.this), REQUEST_CODE_FOR_REGISTER);
			}
		});
		
		btnForgot.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				startActivity(IntentFactory.createForgetPassWordIntent(LoginActivity.this));
			}
		});
	}

	protected void initAutoLogin() 
	{
		// Prefill runs only when the id field is empty, so text already in it is never
		// overwritten.
		if(txtUid.getText().length() <= 0)
		{
			//加载默认登录名(如果有)
			LoginInfoToSave lins = PreferencesToolkits.getDefaultLoginName(this);
			if(lins != null)
			{
				this.txtUid.setText(lins.getLoginName());
				this.txtLoginPsw.setText(lins.getLoginPsw());
				
				// With a saved password, focus moves to the password field and the cursor goes to
				// its end, so the user can log in with one tap; the cast assumes that view is an
				// EditText.
				if(this.txtLoginPsw.length() > 0)
				{
					this.txtLoginPsw.requestFocus();
					((EditText)this.txtLoginPsw).setSelection(this.txtLoginPsw.length());
				}
			}
		}
	}

	private void doLogin() 
	{
		//用户UID有效性检查
		if(String.valueOf(this.txtUid.getText()).trim().length() <= 0)
		{
			this.txtUid.setError($$(R.string.login_form_validate_login_name_empty));
			return;
		}
		//用户密码有效性检查
		if(this.txtLoginPsw.getText().length() <= 0)
		{
			this.txtLoginPsw.setError($$(R.string.login_form_validate_login_psw_length_less_six));
			return;
		}
		
		
		// Both values are trimmed and the id is lower-cased, e.g. " Alice " becomes "alice" and "
		// pw1 " becomes "pw1".
		String uid = String.valueOf(this.txtUid.getText()).trim();
		String psw = String.valueOf(this.txtLoginPsw.getText()).trim();
		uid = uid.toLowerCase();
				
		// 要触发登录的观察者
		final Observer ob2Execute = new Observer(){
			@Override
			public void update(Observable o, Object arg) {
				LoginHelper.afterLoginIMServerSucess(LoginActivity.this);
			}};
		// 真正启动登录
		LoginHelper.Login$CheckUpdateAsyc task = new LoginHelper.Login$CheckUpdateAsyc(this, LoginHelper.constructLoginInfo(this, uid, psw), null, ob2Execute);
		task.execute();
	}
	

	/**
	 * 确认后退出当前登入的账号。
	 *   @param activity Activity
	 *   @param observerAfter 退出后的操作（即观察者）
	 */
	public static void doLogout(final Activity activity, final boolean isSystemExit, final Observer observerAfter)
	{
		// Shortcut that passes no confirmPrompt.
		doLogout(activity, null, isSystemExit, observerAfter);
    }
	/**
	 * @param activity Activity
	 *   @param obsAfterLogoutIMServer 退出后的操作（即观察者）
	 */
	public static void doLogout(final Activity activity, Action confirmPrompt, final boolean isSystemExit, final Observer obsAfterLogoutIMServer)
    {
		// Only the OK button starts the logout; Cancel has no listener, so it just closes the
		// dialog.
		new AlertDialog.Builder(activity)
		.setTitle(activity.getResources().getString(R.string.general_are_u_sure))
		.setMessage(activity.getResources().getString(R.string.login_form_exit_app_tip))
		.setPositiveButton(activity.getResources().getString(R.string.general_ok)
		, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface v, int w){
				LoginActivity.doLogoutNoConfirm(activity, isSystemExit, obsAfterLogoutIMServer);
			}
		})
		.setNegativeButton(activity.getResources().getString(R.string.general_cancel), null).show();
    }
	
	/**
	 * 退出当前登入的账号。
	 * @param context Context
	 *   @param obsAfterLogoutIMServer 退出后的操作（即观察者）
	 */
	public static void doLogoutNoConfirm(final Context context, final boolean isSystemExit
			, final Observer obsAfterLogoutIMServer)
	{
		// 通知服务器：本用户要退出登出了
		new AsyncTask<Object,Integer,Object>(){
			// Runs on a background thread because submitting the logout is an HTTP call.
			@Override
			protected Object doInBackground(Object... arg0) {
				
				// 本地用户信息
				RosterElementEntity lue = MyApplication.getInstance(context).getIMClientManager()
						.getLocalUserInfo();
				// Without local user info there is no uid to report, so the server notice is
				// skipped while the IM logout below still happens.
				if(lue != null) {
					LogoutInfo lo = new LogoutInfo();
					lo.setUid(lue.getUser_uid());
					lo.setDeviceInfo("just in android!");
					lo.setOsType("0");
					HttpRestHelper.submitLogoutToServer(lo);
				}
				return null;
			}
		}.execute();
		
		// 通知移动端IM系统后台服务（含底层长连接）：本用户要退出登出了
		IMClientManager.doLogoutIMServer(context, new Observer()
		{
			// Runs after the IM server logout: the caller's observer is called first (with null
			// arguments), then the app exits if that was requested.
			@Override
			public void update(Observable o, Object arg)
			{
				if(obsAfterLogoutIMServer != null)
					obsAfterLogoutIMServer.update(null, null);
				if(isSystemExit)
					systemExit(context, true);
			}
		});
		
		//-------------------------------------------------------------------------------------- Session清理
		// 清空下载会话所占用的内存等系统资源
		MyApplication.getInstance(context).getBigFileDownloadManager().clear();
	}
	
	/**
	 * 显式结束掉整个App的工作。
	 * @param context Context
	 * @param isSystemExit “是否系统退出”（true表示APP完全退出、false表示仅结束所有Activity）
	 */
	public static void systemExit(Context context, boolean isSystemExit)
	{
		// 直接清除所有通知栏消息提示
		NotificationPromptHelper.cancalAllNotification(context);
		
		//------------------------------------------------------------ 清理各种Activity
		//退出应用前先移除各个Activity
    	if (isSystemExit)
    		AppManager.getAppManager().AppExit(context);
    	else 
    	{
	        // A failure while finishing activities is only logged, so callers such as
	        // PortalActivity's restart path still reach their own next steps.
	        try
	        {
	        	AppManager.getAppManager().finishAllActivity();
	        }
	        catch (Exception e)
	        { 
	        	Log.w(MyApplication.class.getSimpleName(), e.getMessage(), e);
	        } 
    	}
		
	}
}
