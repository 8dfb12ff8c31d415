/*
 * Binds one uid's avatar to an ImageView. It shows the cached bitmap when there is one, otherwise
 * the default placeholder. With downloadIfNone set, it starts a background download whose result
 * is applied only if the view still carries this uid as its tag.
 */
package com.cydevex.im.logic.more.avatar;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.cydevex.im.R;

/**
 * 在ImageView中显示用户头像：有缓存直接显示，没有则显示占位图，并可从服务端下载后再显示。
 */
public class ShowUserAvatar
{
	private Activity activity;
	private String uid;
	private ImageView imageView;
	private boolean downloadIfNone;
	private int width, height;

	public ShowUserAvatar(Activity activity, String uid, ImageView imageView, boolean downloadIfNone, int width, int height)
	{
		this.activity = activity;
		this.uid = uid;
		this.imageView = imageView;
		this.downloadIfNone = downloadIfNone;
		this.width = width;
		this.height = height;
	}

	public void showCahedAvatar()
	{
		// The tag records which uid the view now shows. A later call for another uid replaces it,
		// so a late download for this uid is dropped.
		imageView.setTag(uid);
		Bitmap bm = AvatarHelper.getCachedAvatar(activity, uid, width, height);
		if(bm != null)
		{
			imageView.setImageBitmap(bm);
			return;
		}
		imageView.setImageResource(R.drawable.default_avatar);
		if(downloadIfNone)
		{
			new AsyncTask<Object, Integer, Bitmap>() {
				@Override
				protected Bitmap doInBackground(Object... params) {
					// Off the UI thread because downloadAvatar blocks. Null when the download is
					// skipped or fails, which leaves the placeholder in place.
					return AvatarHelper.downloadAvatar(activity, uid) ? AvatarHelper.getCachedAvatar(activity, uid, width, height) : null;
				}

				@Override
				protected void onPostExecute(Bitmap result) {
					// ImageView可能已被复用去显示别的用户
					if(result != null && uid.equals(imageView.getTag()))
						imageView.setImageBitmap(result);
				}
			}.execute();
		}
	}
}
