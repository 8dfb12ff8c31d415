/*
 * Shows a location message. The LocationMeta parsed from the intent supplies the title and content
 * text, and its preview file name drives the image. AsyncBitmapLoader works with the send-picture
 * directory and the server download URL for that name. A non-null return is shown at once;
 * otherwise the callback sets the image when loading ends.
 */
package com.cydevex.im.logic.chat_root.sendlocation;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydevex.im.MyApplication;
import com.cydevex.im.R;
import com.cydevex.im.logic.chat_root.meta.LocationMeta;
import com.cydevex.im.logic.chat_root.sendimg.SendImageHelper;
import com.cydevex.im.network.http.HttpRestHelper;
import com.cydevex.im.utils.IntentFactory;
import com.eva.android.widget.AsyncBitmapLoader;

/**
 * 查看位置：标题、内容、经纬度和位置预览图（本地没有时从服务端下载）。
 */
public class ViewLocationActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.media_view_location);

		LocationMeta lm = IntentFactory.parseViewLocationActivityIntent(getIntent());
		((TextView)findViewById(R.id.media_view_location_title)).setText(lm.getLocationTitle());
		((TextView)findViewById(R.id.media_view_location_desc)).setText(lm.getLocationContent());

		ImageView preview = (ImageView)findViewById(R.id.media_view_location_preview);
		// The 320x160 size matches the preview that GetLocationActivity draws.
		Bitmap bm = new AsyncBitmapLoader(SendImageHelper.getSendPicSavedDirHasSlash(this)).loadBitmap(preview
				, HttpRestHelper.getDownloadUrl(MyApplication.BINARY_DOWNLOAD_CONTROLLER_URL_ROOT, lm.getPrewviewImgFileName())
				, lm.getPrewviewImgFileName(), new AsyncBitmapLoader.ImageCallBack() {
					@Override
					public void imageLoad(ImageView imageView, Bitmap bitmap) {
						imageView.setImageBitmap(bitmap);
					}
				}, 320, 160);
		if(bm != null)
			preview.setImageBitmap(bm);
	}
}
