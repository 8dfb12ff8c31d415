/*
 * Uploads the files of one chat message on the thread pool, one after another, either whole or cut
 * into PART_SIZE pieces whose names get an underscore and the part index. Progress, as a percent
 * of all bytes, goes into the message's secondary progress, and at the end the secondary status
 * becomes OK or failed. Each change goes through fireChanged to the optional status observer and
 * the chat list refresh. The first failed submit or exception ends the whole upload.
 */
package com.cydevex.im.network.http.bigfile;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.cydevex.im.logic.chat_root.meta.Message;
import com.cydevex.im.logic.chat_root.sendfile.MediaSendHelper;
import com.cydevex.im.network.http.HttpRestHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.Observer;

/**
 * 聊天中文件类消息（图片、语音、大文件、短视频）的上传管理器：在后台依次上传（大文件按分片上传，
 * 服务端以 “名称_序号” 保存各分片），上传中更新消息的二级发送状态和进度，并通知状态观察者与聊天列表。
 */
public class BigFileUploadManager
{
	private static final String TAG = BigFileUploadManager.class.getSimpleName();

	/** 大文件分片大小（字节） */
	public final static int PART_SIZE = 512 * 1024;

	private Context context = null;
	/** 文件上传状态变更观察者（UI线程调用，参数为该消息） */
	private Observer fileStatusChangedObserver = null;

	public BigFileUploadManager(Context context)
	{
		this.context = context;
	}

	public void setFileStatusChangedObserver(Observer fileStatusChangedObserver)
	{
		this.fileStatusChangedObserver = fileStatusChangedObserver;
	}

	/** 文件按 PART_SIZE 分成的片数（至少1片） */
	public static int partCount(long fileLength)
	{
		// Rounds up: 1,048,577 bytes gives (1,048,577 + 524,287) / 524,288 = 3 parts; an empty
		// file still counts as 1 part.
		return (int)Math.max(1, (fileLength + PART_SIZE - 1) / PART_SIZE);
	}

	/**
	 * 依次上传 files[i]（以 names[i] 保存在 urls[i]），inParts 时每个文件按分片上传。
	 * 结束时消息二级状态为 PROCESS_OK 或 PROCESS_FAILD（失败同时置发送失败），done 在UI线程收到 Boolean 结果。
	 */
	public void upload(final int chatType, final Message m, final String[] urls, final String[] names
			, final File[] files, final boolean inParts, final Observer done)
	{
		new AsyncTask<Object, Integer, Boolean>()
		{
			@Override
			protected Boolean doInBackground(Object... params)
			{
				try
				{
					long total = 0, sent = 0;
					for(File f : files)
						total += f.length();
					for(int i = 0; i < files.length; i++)
					{
						int parts = inParts ? partCount(files[i].length()) : 1;
						for(int p = 0; p < parts; p++)
						{
							// In part mode each piece goes through a temp file that is deleted
							// after its submit; in whole mode the original file is sent and kept.
							File part = inParts ? writePart(files[i], p) : files[i];
							boolean ok = HttpRestHelper.submitUploadFile(urls[i], inParts ? names[i] + "_" + p : names[i], part).isSuccess();
							sent += part.length();
							if(inParts)
								part.delete();
							if(!ok)
								return false;
							// 300 of 1,000 bytes sent gives 30; if all files are empty, total is 0
							// and 100 is reported instead of dividing by zero.
							publishProgress((int)(total > 0 ? sent * 100 / total : 100));
						}
					}
					return true;
				}
				catch (Exception e)
				{
					Log.w(TAG, e);
					return false;
				}
			}

			@Override
			protected void onProgressUpdate(Integer... values)
			{
				m.setSendStatusSecondaryProgress(values[0]);
				fireChanged(chatType, m);
			}

			@Override
			protected void onPostExecute(Boolean ok)
			{
				m.setSendStatusSecondary(ok ? Message.SEND_STATUS_SECONDARY_PROCESS_OK : Message.SEND_STATUS_SECONDARY_PROCESS_FAILD);
				// Failure also sets the primary send status to 2, the value MessageQoSListener
				// uses for a failed send.
				if(!ok)
					m.setSendStatus(2);
				if(done != null)
					done.update(null, ok);
				fireChanged(chatType, m);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private File writePart(File f, int p) throws Exception
	{
		// The last part gets only the remainder: part 2 of a 1,048,577-byte file is 1,048,577 -
		// 1,048,576 = 1 byte.
		byte[] buf = new byte[(int)Math.min(PART_SIZE, f.length() - (long)p * PART_SIZE)];
		try(RandomAccessFile raf = new RandomAccessFile(f, "r"))
		{
			raf.seek((long)p * PART_SIZE);
			raf.readFully(buf);
		}
		File part = File.createTempFile("part", null, context.getCacheDir());
		try(FileOutputStream out = new FileOutputStream(part))
		{
			out.write(buf);
		}
		return part;
	}

	private void fireChanged(int chatType, Message m)
	{
		if(fileStatusChangedObserver != null)
			fileStatusChangedObserver.update(null, m);
		MediaSendHelper.refresh(context, chatType);
	}
}
