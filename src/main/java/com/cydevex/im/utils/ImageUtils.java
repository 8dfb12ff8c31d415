/*
 * Decodes a base64 image, writes it as a new file in the public Pictures folder, asks the media
 * scanner to index it, and shows a success or failure toast.
 */
package com.cydevex.im.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.cydevex.im.R;
import com.eva.android.widget.WidgetUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片工具.
 */
public class ImageUtils
{
	/**
	 * 把base64编码的图片（可带 "data:...;base64," 前缀）保存到系统图片目录并通知媒体库。
	 */
	public static void savePictureToAlbum(Context context, String base64Data)
	{
		try
		{
			// Only the text after the first comma is decoded; with no comma indexOf gives -1, so
			// the whole string is decoded.
			byte[] bytes = Base64.decode(base64Data.substring(base64Data.indexOf(',') + 1), Base64.DEFAULT);
			File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			dir.mkdirs();
			// PNG 以 0x89 'P' 开头，其余按 JPEG 保存
			File f = new File(dir, "IMG_" + System.currentTimeMillis() + (bytes.length > 1 && bytes[1] == 'P' ? ".png" : ".jpg"));
			try(FileOutputStream out = new FileOutputStream(f))
			{
				out.write(bytes);
			}
			MediaScannerConnection.scanFile(context, new String[]{f.getAbsolutePath()}, null, null);
			WidgetUtils.showToast(context, context.getString(R.string.media_save_image_ok), WidgetUtils.ToastType.OK);
		}
		catch (Exception e)
		{
			// Any failure, such as invalid base64 or an unwritable folder, ends here with the
			// error toast.
			Log.w(ImageUtils.class.getSimpleName(), e);
			WidgetUtils.showToast(context, context.getString(R.string.media_save_image_failed), WidgetUtils.ToastType.ERROR);
		}
	}
}
