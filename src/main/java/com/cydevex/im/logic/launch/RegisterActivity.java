/*
 * Registration form. doRegister trims the three fields, requires a nickname and a password (mail
 * may be empty) and submits them on a background task. On success it returns a login-form intent
 * holding the new uid and the entered password. On failure it shows the server's return value in a
 * toast and keeps the form open.
 */
package com.cydevex.im.logic.launch;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.cydevex.im.R;
import com.cydevex.im.network.http.HttpRestHelper;
import com.cydevex.im.utils.IntentFactory;
import com.eva.android.widget.WidgetUtils;
import com.eva.framework.dto.DataFromServer;

import java.text.MessageFormat;

/**
 * 注册界面：在服务端注册新用户，成功后把登录名（服务端分配的uid）和密码带回登录界面。
 */
public class RegisterActivity extends Activity
{
	private EditText txtNickname = null;
	private EditText txtMail = null;
	private EditText txtPsw = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_form);
		setTitle(R.string.register_form_title);

		txtNickname = (EditText)findViewById(R.id.register_form_nicknameEdit);
		txtMail = (EditText)findViewById(R.id.register_form_mailEdit);
		txtPsw = (EditText)findViewById(R.id.register_form_passwordEdit);
		findViewById(R.id.register_form_submitBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				doRegister();
			}
		});
	}

	private void doRegister()
	{
		final String nickname = String.valueOf(txtNickname.getText()).trim();
		final String mail = String.valueOf(txtMail.getText()).trim();
		final String psw = String.valueOf(txtPsw.getText()).trim();
		// Whitespace-only input counts as empty because of the trim above.
		if(nickname.length() <= 0)
		{
			txtNickname.setError(getString(R.string.register_form_validate_nickname_empty));
			return;
		}
		if(psw.length() <= 0)
		{
			txtPsw.setError(getString(R.string.login_form_validate_login_psw_length_less_six));
			return;
		}

		// The request runs off the main thread, and the result is handled in onPostExecute back on
		// it.
		new AsyncTask<Object, Integer, DataFromServer>() {
			@Override
			protected DataFromServer doInBackground(Object... params)
			{
				return HttpRestHelper.submitRegisterToServer(nickname, mail, psw);
			}

			@Override
			protected void onPostExecute(DataFromServer dfs)
			{
				// On success the return value is the uid used as login name; otherwise it is the
				// text shown in the toast.
				if(dfs.isSuccess())
				{
					// 新用户的uid即登录名
					setResult(RESULT_OK, IntentFactory.createLoginFormIntent(RegisterActivity.this, (String)dfs.getReturnValue(), psw));
					finish();
				}
				else
					WidgetUtils.showToast(RegisterActivity.this, MessageFormat.format(getString(R.string.register_form_failed)
							, String.valueOf(dfs.getReturnValue())), WidgetUtils.ToastType.ERROR);
			}
		}.execute();
	}
}
