package com.cydevex.im.logic.chat_root.sendfile;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.format.Formatter;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cydevex.im.MyApplication;
import com.cydevex.im.R;
import com.cydevex.im.utils.IntentFactory;
import com.eva.android.widget.WidgetUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * 大文件查看：文件不在本地时下载，然后用系统中能打开它的应用打开（ACTION_VIEW）。
 */
public class BigFileViewerActivity extends Activity
{
	private File file = null;
	private String fileMd5 = null;
	private long fileLength = 0;

	private TextView viewStatus = null;
	private ProgressBar progressBar = null;
	private Button btnDownload = null;
	private Button btnOpen = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.media_big_file_viewer);

		ArrayList<Object> args = IntentFactory.parseBigFileViewerIntent(getIntent());
		String fileName = (String)args.get(0);
		file = new File((String)args.get(1), fileName);
		fileMd5 = (String)args.get(2);
		fileLength = (Long)args.get(3);
		boolean isDownload = (Boolean)args.get(4);

		((TextView)findViewById(R.id.media_big_file_viewer_name)).setText(fileName + " (" + Formatter.formatFileSize(this, fileLength) + ")");
		viewStatus = (TextView)findViewById(R.id.media_big_file_viewer_status);
		progressBar = (ProgressBar)findViewById(R.id.media_big_file_viewer_progress);
		btnDownload = (Button)findViewById(R.id.media_big_file_viewer_downloadBtn);
		btnOpen = (Button)findViewById(R.id.media_big_file_viewer_openBtn);
		btnDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				download();
			}
		});
		btnOpen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				open();
			}
		});

		refreshUI(isLocalReady() ? R.string.media_file_ready : R.string.media_file_not_downloaded);
		if(isDownload && !isLocalReady())
			download();
	}

	private boolean isLocalReady()
	{
		return file.exists() && file.length() == fileLength;
	}

	private void refreshUI(int statusResId)
	{
		viewStatus.setText(statusResId);
		btnOpen.setEnabled(isLocalReady());
		btnDownload.setEnabled(!isLocalReady());
	}

	private void download()
	{
		file.getParentFile().mkdirs();
		btnDownload.setEnabled(false);
		viewStatus.setText(R.string.media_file_downloading);
		MyApplication.getInstance(this).getBigFileDownloadManager().download(fileMd5, fileLength, file, new Observer() {
			@Override
			public void update(Observable o, Object arg) {
				if(arg instanceof Integer)
					progressBar.setProgress((Integer)arg);
				else
					refreshUI((Boolean)arg ? R.string.media_file_ready : R.string.media_file_download_failed);
			}
		});
	}

	private void open()
	{
		String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
		String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		// file:// 地址交给其它应用打开（应用内无 FileProvider）
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
		try
		{
			startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), mime == null ? "*/*" : mime));
		}
		catch (ActivityNotFoundException e)
		{
			WidgetUtils.showToast(this, getString(R.string.media_file_no_app), WidgetUtils.ToastType.WARN);
		}
	}
}
