/*
 * Downloads a file the server keeps as numbered parts and writes the parts in order into one
 * destination file, counting them with BigFileUploadManager.partCount so the split matches the
 * upload side. Each call runs its own task on the thread pool, and running tasks are listed in
 * downloading so clear can cancel them. The observer gets Integer percentages and, unless the task
 * is cancelled, one Boolean result.
 */
package com.cydevex.im.network.http.bigfile;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.cydevex.im.MyApplication;
import com.cydevex.im.logic.chat_root.sendfile.MediaSendHelper;
import com.cydevex.im.network.http.HttpRestHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Observer;

/**
 * 大文件下载管理器：按 BigFileUploadManager 的分片依次下载并拼接成本地文件。
 */
public class BigFileDownloadManager
{
	private static final String TAG = BigFileDownloadManager.class.getSimpleName();

	private Context context = null;
	/** 进行中的下载 */
	private ArrayList<AsyncTask> downloading = new ArrayList<AsyncTask>();

	public BigFileDownloadManager(Context context)
	{
		this.context = context;
	}

	/**
	 * 下载md5为fileMd5的文件到dest。obs在UI线程收到 Integer 进度（0..100），结束时收到 Boolean 结果。
	 */
	public void download(final String fileMd5, final long fileLength, final File dest, final Observer obs)
	{
		AsyncTask<Object, Integer, Boolean> task = new AsyncTask<Object, Integer, Boolean>()
		{
			@Override
			protected Boolean doInBackground(Object... params)
			{
				// One cache file holds each part in turn, overwritten by the next, and the finally
				// block deletes it whatever the outcome.
				File part = new File(context.getCacheDir(), fileMd5 + ".download");
				try(OutputStream out = new FileOutputStream(dest))
				{
					int parts = BigFileUploadManager.partCount(fileLength);
					for(int p = 0; p < parts && !isCancelled(); p++)
					{
						// Part p is named md5 + "_" + p, the same naming the upload side gives its
						// pieces.
						String url = HttpRestHelper.getDownloadUrl(MyApplication.BIG_FILE_DOWNLOADER_CONTROLLER_URL_ROOT, fileMd5 + "_" + p);
						if(!HttpRestHelper.downloadFile(url, part, null))
							return false;
						MediaSendHelper.copy(new FileInputStream(part), out);
						// Whole percent after each part: with 3 parts the observer sees 33, 66 and
						// 100.
						publishProgress((p + 1) * 100 / parts);
					}
					return !isCancelled();
				}
				catch (Exception e)
				{
					Log.w(TAG, e);
					return false;
				}
				finally
				{
					part.delete();
				}
			}

			@Override
			protected void onProgressUpdate(Integer... values)
			{
				obs.update(null, values[0]);
			}

			@Override
			protected void onPostExecute(Boolean ok)
			{
				downloading.remove(this);
				// A failed download leaves partial data behind, so dest is deleted before the
				// observer hears false.
				if(!ok)
					dest.delete();
				obs.update(null, ok);
			}

			// A cancelled task skips onPostExecute, so this is where its partial file is deleted.
			@Override
			protected void onCancelled()
			{
				dest.delete();
			}
		};
		downloading.add(task);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * 清空下载会话所占用的内存等系统资源（取消进行中的下载）.
	 */
	public void clear()
	{
		// cancel(true) also interrupts the worker; cancelled tasks never reach onPostExecute to
		// remove themselves, hence the explicit clear.
		for(AsyncTask task : downloading)
			task.cancel(true);
		downloading.clear();
	}
}
