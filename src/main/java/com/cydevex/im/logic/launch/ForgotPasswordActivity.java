/*
 * Shows one padded TextView telling the user to recover the password through the website and mail
 * address from MyApplication, which fill arguments {0} and {1} of the hint string.
 */
package com.cydevex.im.logic.launch;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.cydevex.im.MyApplication;
import com.cydevex.im.R;

import java.text.MessageFormat;

/**
 * 忘记密码：提示用户通过官网或邮箱联系我们找回密码。
 */
public class ForgotPasswordActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle(R.string.login_form_btn_forgetpsw);

		TextView tv = new TextView(this);
		tv.setPadding(40, 40, 40, 40);
		tv.setText(MessageFormat.format(getString(R.string.forgot_psw_contact_hint)
				, MyApplication.RBCHAT_OFFICAL_WEBSITE, MyApplication.RBCHAT_OFFICAL_MAIL));
		setContentView(tv);
	}
}
