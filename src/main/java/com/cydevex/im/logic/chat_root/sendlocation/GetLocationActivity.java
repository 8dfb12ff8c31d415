/*
 * Lets the user send their current position. On create it reads the last known location into the
 * location field, trying GPS first and then the network provider, and shows it. The send button
 * turns that field into the LocationMeta result. Sending also draws a 320x160 JPEG preview with
 * the coordinate text into the send-picture directory and uploads it on the thread pool. The
 * activity finishes at once without waiting for the upload, and only a successful upload sends the
 * broadcast carrying the preview file name. doSend, getContent and createPreview all read the
 * shared location field.
 */
package com.cydevex.im.logic.chat_root.sendlocation;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.cydevex.im.MyApplication;
import com.cydevex.im.R;
import com.cydevex.im.logic.chat_root.meta.LocationMeta;
import com.cydevex.im.logic.chat_root.sendimg.SendImageHelper;
import com.cydevex.im.network.http.HttpRestHelper;
import com.cydevex.im.utils.BroadcastToolKits;

import java.io.File;
import java.io.FileOutputStream;
import java.text.MessageFormat;
import java.util.UUID;

/**
 * 选择位置：取 LocationManager 最近一次已知位置，发送时生成位置预览图（地图渲染的替身：写有坐标的纯色图）
 * 并在后台上传，以 "selected_location"（LocationMeta）返回；预览图上传完成后发出带 "fname" 的广播。
 */
public class GetLocationActivity extends Activity
{
	private static final String TAG = GetLocationActivity.class.getSimpleName();

	/**
	 * Null until loadLocation finds a fix. It stays null when neither provider has one or
	 * permission is refused, and doSend then returns a null LocationMeta.
	 */
	private Location location = null;
	private TextView viewDesc = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.media_get_location);
		viewDesc = (TextView)findViewById(R.id.media_get_location_desc);
		findViewById(R.id.media_get_location_sendBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSend();
			}
		});

		// Without the fine-location grant, loading waits for onRequestPermissionsResult.
		if(checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
			loadLocation();
		else
			requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Runs whatever the user chose. If permission was refused, getLastKnownLocation throws
		// SecurityException, loadLocation catches it, location stays null, and the
		// unknown-location text is shown.
		loadLocation();
	}

	private void loadLocation()
	{
		LocationManager lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		try
		{
			location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if(location == null)
				location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		catch (SecurityException e)
		{
			Log.w(TAG, e);
		}
		viewDesc.setText(location == null ? getString(R.string.media_location_unknown) : getContent());
	}

	private String getContent()
	{
		// Callers must make sure location is non-null. Latitude and longitude are passed as
		// strings, so MessageFormat keeps every digit and applies no locale number grouping or
		// rounding.
		return MessageFormat.format(getString(R.string.media_location_content)
				, String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
	}

	private void doSend()
	{
		LocationMeta lm = null;
		if(location != null)
		{
			// A random UUID name keeps each preview distinct. The same name goes into the
			// LocationMeta, the upload and the broadcast, so they can be matched.
			final String fname = UUID.randomUUID().toString() + ".jpg";
			final File preview = new File(SendImageHelper.getSendPicSavedDirHasSlash(this) + fname);
			try(FileOutputStream out = new FileOutputStream(preview))
			{
				// If writing fails, the exception is only logged, and the message is still built
				// and returned with this file name.
				createPreview().compress(Bitmap.CompressFormat.JPEG, 80, out);
			}
			catch (Exception e)
			{
				Log.w(TAG, e);
			}
			// Note the argument order: longitude comes before latitude here.
			lm = new LocationMeta(getString(R.string.media_location_title), getContent(), location.getLongitude(), location.getLatitude(), fname);

			// The application context is kept because the activity has already finished by the
			// time onPostExecute runs.
			final Context appContext = getApplicationContext();
			new AsyncTask<Object, Integer, Boolean>()
			{
				@Override
				protected Boolean doInBackground(Object... params)
				{
					return HttpRestHelper.submitUploadFile(MyApplication.LOCATION_PREVIEW_UPLOADER_CONTROLLER_URL_ROOT, fname, preview).isSuccess();
				}

				@Override
				protected void onPostExecute(Boolean ok)
				{
					if(ok)
						BroadcastToolKits.locationMsgPreviewImgUploaded_SEND(appContext, fname);
					else
						Log.w(TAG, "位置预览图" + fname + "上传失败");
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		// 位置为空时也返回，由聊天界面提示
		setResult(RESULT_OK, new Intent().putExtra("selected_location", lm));
		finish();
	}

	/** 位置预览图 */
	private Bitmap createPreview()
	{
		Bitmap bm = Bitmap.createBitmap(320, 160, Bitmap.Config.ARGB_8888);
		bm.eraseColor(Color.rgb(200, 225, 200));
		Paint p = new Paint();
		p.setColor(Color.BLACK);
		p.setTextSize(18);
		new Canvas(bm).drawText(getContent(), 10, 85, p);
		return bm;
	}
}
