// Stand-in for the maker's Android framework class com.eva.android.widget.AsyncBitmapLoader: only the members this app calls.
package com.eva.android.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/**
 * Loads images into a file cache directory: a cached file is returned at once, a missing one is
 * downloaded in the background and handed to the callback on the UI thread.
 */
public class AsyncBitmapLoader
{
	private static final String TAG = AsyncBitmapLoader.class.getSimpleName();

	private final String cacheDirWithSlash;
	private final Set<String> loading = new HashSet<String>();

	public AsyncBitmapLoader(String cacheDirWithSlash)
	{
		this.cacheDirWithSlash = cacheDirWithSlash;
	}

	/**
	 * @return the cached bitmap, or null when it is being downloaded (the callback then gets it)
	 */
	public Bitmap loadBitmap(final ImageView imageView, final String url, String fileName
			, final ImageCallBack callBack, final int reqWidth, final int reqHeight)
	{
		final File file = new File(cacheDirWithSlash + fileName);
		if(file.exists())
			return decode(file, reqWidth, reqHeight);
		synchronized (loading)
		{
			if(!loading.add(file.getPath()))
				return null;
		}
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run()
			{
				try
				{
					download(url, file);
					final Bitmap bm = decode(file, reqWidth, reqHeight);
					if(bm != null)
					{
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run()
							{
								callBack.imageLoad(imageView, bm);
							}
						});
					}
				}
				catch (Exception e)
				{
					Log.w(TAG, "loading " + url + " failed: " + e);
				}
				finally
				{
					synchronized (loading)
					{
						loading.remove(file.getPath());
					}
				}
			}
		});
		return null;
	}

	private static void download(String url, File file) throws Exception
	{
		file.getParentFile().mkdirs();
		File tmp = new File(file.getPath() + ".tmp");
		InputStream in = new URL(url).openStream();
		OutputStream out = new FileOutputStream(tmp);
		try
		{
			byte[] buf = new byte[8192];
			for(int n; (n = in.read(buf)) > 0; )
				out.write(buf, 0, n);
		}
		finally
		{
			in.close();
			out.close();
		}
		tmp.renameTo(file);
	}

	private static Bitmap decode(File file, int reqWidth, int reqHeight)
	{
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), o);
		o.inSampleSize = 1;
		while(o.outWidth / (o.inSampleSize * 2) >= reqWidth && o.outHeight / (o.inSampleSize * 2) >= reqHeight)
			o.inSampleSize *= 2;
		o.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(file.getPath(), o);
	}

	public interface ImageCallBack
	{
		void imageLoad(ImageView imageView, Bitmap bitmap);
	}
}
