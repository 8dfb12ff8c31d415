/*
 * Takes a uid typed by the user and asks the server for that user on a background thread. On a
 * successful non-null answer it opens FriendInfoActivity with the found uid and nickname as the
 * uid and name extras; otherwise it shows a not-found warning.
 */
package com.cydevex.im.logic.sns_friend;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.cydevex.im.R;
import com.cydevex.im.network.http.HttpRestHelper;
import com.eva.android.widget.BaseActivity;
import com.eva.android.widget.WidgetUtils;
import com.eva.framework.dto.DataFromServer;
import com.x52im.rainbowchat.http.logic.dto.RosterElementEntity;

/**
 * 查找好友：按uid向服务端查询用户，找到后打开其信息界面（可加为好友）。
 */
public class FindFriendActivity extends BaseActivity
{
	private EditText txtUid;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_friend);

		txtUid = (EditText)findViewById(R.id.find_friend_uidEdit);
		findViewById(R.id.find_friend_searchBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed so that input of only spaces counts as empty and marks the field with an
				// error instead of searching.
				String uid = txtUid.getText().toString().trim();
				if(uid.length() == 0)
					txtUid.setError(getString(R.string.find_friend_uid_empty));
				else
					search(uid);
			}
		});
	}

	private void search(final String uid)
	{
		new AsyncTask<Object, Integer, DataFromServer>() {
			@Override
			protected DataFromServer doInBackground(Object... params)
			{
				// The server can answer success with a null return value when no user matches,
				// which is why onPostExecute checks both.
				return HttpRestHelper.submitGetUserInfo(uid);
			}

			@Override
			protected void onPostExecute(DataFromServer dfs)
			{
				if(dfs.isSuccess() && dfs.getReturnValue() != null)
				{
					RosterElementEntity user = HttpRestHelper.parseRosterElementFromServer((String)dfs.getReturnValue());
					// The uid extra comes from the server's answer, not from the typed text.
					startActivity(new Intent(FindFriendActivity.this, FriendInfoActivity.class)
							.putExtra("uid", user.getUser_uid()).putExtra("name", user.getNickname()));
				}
				else
					WidgetUtils.showToast(FindFriendActivity.this, getString(R.string.find_friend_not_found), WidgetUtils.ToastType.WARN);
			}
		}.execute();
	}
}
