/*
 * Shows the logged-in user's uid, nickname and avatar, reading the user that the HTTP login stored
 * in the IM client manager.
 */
package com.cydevex.im.logic.more;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydevex.im.MyApplication;
import com.cydevex.im.R;
import com.cydevex.im.logic.more.avatar.ShowUserAvatar;
import com.eva.android.widget.BaseActivity;
import com.x52im.rainbowchat.http.logic.dto.RosterElementEntity;

/**
 * 我的信息：本地用户的uid、昵称和头像。
 */
public class UserActivity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user);

		// Requires the local user to have been set by login first, since the next lines read its
		// fields directly.
		RosterElementEntity localUser = MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo();
		((TextView)findViewById(R.id.user_uidView)).setText(localUser.getUser_uid());
		((TextView)findViewById(R.id.user_nickNameView)).setText(localUser.getNickname());
		// Shows the cached avatar scaled to 90 by 90. Without a cached file it shows the
		// placeholder and tries one download.
		new ShowUserAvatar(this, localUser.getUser_uid(), (ImageView)findViewById(R.id.user_avatarView), true, 90, 90).showCahedAvatar();
	}
}
