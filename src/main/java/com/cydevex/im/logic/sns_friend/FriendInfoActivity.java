/*
 * Shows a user's nickname and uid from the uid and name intent extras and offers an add-friend
 * button. The button opens a dialog asking for a note. On OK the note and uid are sent as an
 * add-friend request on a background thread, and a toast reports whether the send returned 0.
 */
package com.cydevex.im.logic.sns_friend;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cydevex.im.R;
import com.cydevex.im.logic.chat_friend.utils.MessageHelper;
import com.eva.android.widget.BaseActivity;
import com.eva.android.widget.WidgetUtils;

import java.text.MessageFormat;

/**
 * 用户信息界面（由查找好友打开，extra "uid"、"name"），可向其发出加好友请求。
 */
public class FriendInfoActivity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_info);

		// If either extra is absent it is null, and the matching text view then shows nothing.
		final String uid = getIntent().getStringExtra("uid");
		final String name = getIntent().getStringExtra("name");
		((TextView)findViewById(R.id.friend_info_nickNameView)).setText(name);
		((TextView)findViewById(R.id.friend_info_uidView)).setText(uid);
		findViewById(R.id.friend_info_addBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendAddFriendRequestWidthDialog(FriendInfoActivity.this, uid, name, 5000);
			}
		});
	}

	/**
	 * 先让用户填写留言，然后将加好友请求发给服务端（由服务端转给对方）。
	 */
	public static void sendAddFriendRequestWidthDialog(final Activity activity, final String uid, String name, int flag)
	{
		// A fresh EditText is the dialog's content. Its text is read only when OK is pressed, so
		// an untouched note is sent as an empty string.
		final EditText txtDesc = new EditText(activity);
		txtDesc.setHint(R.string.friend_info_add_desc_hint);
		new AlertDialog.Builder(activity)
				.setTitle(MessageFormat.format(activity.getString(R.string.friend_info_add_title), name))
				.setView(txtDesc)
				.setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Read on the UI thread before the task starts, because views must not be
						// touched from doInBackground.
						final String desc = txtDesc.getText().toString();
						new AsyncTask<Object, Integer, Integer>() {
							@Override
							protected Integer doInBackground(Object... params) {
								// Blocking send run in the background; its result code picks the
								// toast, and 0 means the request was sent.
								return MessageHelper.sendAddFriendRequestToServerMessage(activity, uid, desc);
							}

							@Override
							protected void onPostExecute(Integer code) {
								if(code == 0)
									WidgetUtils.showToast(activity, activity.getString(R.string.friend_info_add_sent), WidgetUtils.ToastType.OK);
								else
									WidgetUtils.showToast(activity, activity.getString(R.string.friend_info_add_failed), WidgetUtils.ToastType.ERROR);
							}
						}.execute();
					}
				})
				.setNegativeButton(R.string.general_cancel, null)
				.show();
	}
}
