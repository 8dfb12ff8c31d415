/*
 * Holds the chat screen's own and friend avatars. refreshAvatar reads both from the avatar cache
 * on the calling thread. When downloading is allowed and either avatar is missing, a background
 * task downloads each missing one and reads it from the cache again. The getters return what is
 * held at call time, so a download that finishes later shows only on the next getter call.
 * releaseAvatarBitmap drops both references.
 */
package com.cydevex.im.logic.chat_root.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.cydevex.im.MyApplication;
import com.cydevex.im.logic.more.avatar.AvatarHelper;

/**
 * 聊天界面中自己和好友的头像（从缓存读取，没有时可从服务端下载）。
 */
public class AvatarGetWrapper
{
	private Activity activity;
	private String friendUid;
	private Bitmap localAvatarBitmap = null;
	private Bitmap friendAvatarBitmap = null;

	public AvatarGetWrapper(Activity activity, String friendUid)
	{
		this.activity = activity;
		this.friendUid = friendUid;
	}

	/** @param tryDownload 缓存中没有时是否从服务端下载 */
	public void refreshAvatar(boolean tryDownload)
	{
		final String localUid = MyApplication.getInstance(activity).getIMClientManager().getLocalUserInfo().getUser_uid();
		localAvatarBitmap = AvatarHelper.getCachedAvatar(activity, localUid, 0, 0);
		friendAvatarBitmap = AvatarHelper.getCachedAvatar(activity, friendUid, 0, 0);
		if(tryDownload && (localAvatarBitmap == null || friendAvatarBitmap == null))
		{
			new AsyncTask<Object, Integer, Object>() {
				@Override
				protected Object doInBackground(Object... params) {
					// An avatar is read from the cache again only if its download reports success;
					// otherwise it stays null.
					if(localAvatarBitmap == null && AvatarHelper.downloadAvatar(activity, localUid))
						localAvatarBitmap = AvatarHelper.getCachedAvatar(activity, localUid, 0, 0);
					if(friendAvatarBitmap == null && AvatarHelper.downloadAvatar(activity, friendUid))
						friendAvatarBitmap = AvatarHelper.getCachedAvatar(activity, friendUid, 0, 0);
					return null;
				}
			}.execute();
		}
	}

	public Bitmap getLocalAvatarBitmap()
	{
		return localAvatarBitmap;
	}

	public Bitmap getFriendAvatarBitmap()
	{
		return friendAvatarBitmap;
	}

	public void releaseAvatarBitmap()
	{
		localAvatarBitmap = null;
		friendAvatarBitmap = null;
	}
}
