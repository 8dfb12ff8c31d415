/*
 * Caches user avatars in an avatar folder under the app cache directory, one file per uid, and
 * fetches missing ones from the avatar download URL. getCachedAvatar decodes the cached file and
 * scales it when asked. downloadAvatar fills the cache at most once per uid in each process, using
 * a shared set guarded by its own lock.
 */
package com.cydevex.im.logic.more.avatar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cydevex.im.MyApplication;
import com.cydevex.im.network.http.HttpRestHelper;

import java.io.File;
import java.util.HashSet;

/**
 * 用户头像：服务端上的文件名为 "avatar_<uid>.jpg"，下载后缓存在本地头像目录中。
 */
public class AvatarHelper
{
	/** 本次运行中已尝试下载过头像的uid（没有头像的用户不再反复下载） */
	private static HashSet<String> triedUids = new HashSet<String>();

	/** 头像缓存目录（末尾不带"/"） */
	public static String getUserAvatarSavedDir(Context context)
	{
		File dir = new File(context.getCacheDir(), "avatar");
		// Created on demand so callers can write into the returned path.
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/** 用户头像在服务端及缓存中的文件名 */
	public static String getUserAvatarFileName(String uid)
	{
		return "avatar_" + uid + ".jpg";
	}

	public static String getUserAvatarDownloadURL(Context context, String uid)
	{
		// Example: uid 42 gives the file name avatar_42.jpg, which is URL-encoded into the
		// fileName query parameter of the avatar downloader URL.
		return HttpRestHelper.getDownloadUrl(MyApplication.AVATAR_DOWNLOAD_CONTROLLER_URL_ROOT, getUserAvatarFileName(uid));
	}

	private static File getCachedAvatarFile(Context context, String uid)
	{
		return new File(getUserAvatarSavedDir(context), getUserAvatarFileName(uid));
	}

	/** 缓存中的头像，没有时返回null */
	public static Bitmap getCachedAvatar(Context context, String uid, int w, int h)
	{
		File f = getCachedAvatarFile(context, uid);
		if(!f.exists())
			return null;
		Bitmap bm = BitmapFactory.decodeFile(f.getAbsolutePath());
		// Scales only when both sizes are positive; 0 or less returns the decoded bitmap at its
		// own size. A file that does not decode gives null.
		return (bm == null || w <= 0 || h <= 0) ? bm : Bitmap.createScaledBitmap(bm, w, h, true);
	}

	/** 从服务端下载头像到缓存（阻塞，须在后台线程调用）。每个uid每次运行只尝试一次 */
	public static boolean downloadAvatar(Context context, String uid)
	{
		synchronized (triedUids) {
			// add returns false when the uid is already present. A second call in the same process
			// then returns false without contacting the server, even if the first attempt failed.
			if(!triedUids.add(uid))
				return false;
		}
		File f = getCachedAvatarFile(context, uid);
		boolean ok = HttpRestHelper.downloadFile(getUserAvatarDownloadURL(context, uid), f, null);
		// downloadFile writes into the file as it reads, so a failed transfer can leave a partial
		// file; deleting it keeps getCachedAvatar from decoding it.
		if(!ok)
			f.delete();
		return ok;
	}
}
