/*
 * Shows the about screen by filling the about_info pattern with the app name, the version name
 * from LoginHelper, and MyApplication's website and mail constants.
 */
package com.cydevex.im.logic.more;

import android.os.Bundle;
import android.widget.TextView;

import com.cydevex.im.MyApplication;
import com.cydevex.im.R;
import com.cydevex.im.logic.launch.loginimpl.LoginHelper;
import com.eva.android.widget.BaseActivity;

import java.text.MessageFormat;

/**
 * 关于：应用名称、版本、官网及邮箱。
 */
public class AboutActivity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The four values become MessageFormat arguments 0 to 3 in this order. A missing package
		// version is formatted as the text null.
		setContentView(R.layout.about);
		((TextView)findViewById(R.id.about_infoView)).setText(MessageFormat.format(getString(R.string.about_info)
				, getString(R.string.app_name), LoginHelper.getAPKVersionName()
				, MyApplication.RBCHAT_OFFICAL_WEBSITE, MyApplication.RBCHAT_OFFICAL_MAIL));
	}
}
