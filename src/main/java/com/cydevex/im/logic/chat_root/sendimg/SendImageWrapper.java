package com.cydevex.im.logic.chat_root.sendimg;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import com.cydevex.im.R;
import com.cydevex.im.logic.chat_root.sendfile.MediaSendHelper;
import com.eva.android.widget.WidgetUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

/**
 * 发送图片：从相册选择（请求码1001）或拍照（请求码1002），得到的图片存入发送目录后进入预览发送界面。
 */
public class SendImageWrapper
{
	private static final String TAG = SendImageWrapper.class.getSimpleName();

	private Activity parentActivity = null;
	private String toId = null;
	private int chatType;

	public SendImageWrapper(Activity parentActivity, View parentView, String toId, int chatType)
	{
		this.parentActivity = parentActivity;
		this.toId = toId;
		this.chatType = chatType;
	}

	/** 选择图片来源 */
	public void showChoice()
	{
		new android.app.AlertDialog.Builder(parentActivity)
				.setTitle(R.string.media_send_img_title)
				.setItems(new String[]{parentActivity.getString(R.string.media_send_img_choose), parentActivity.getString(R.string.media_send_img_take)}
						, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which == 0)
							doChoosePhoto();
						else
							doTakePhoto();
					}
				})
				.show();
	}

	public void doChoosePhoto()
	{
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		parentActivity.startActivityForResult(intent, 1001);
	}

	public void doTakePhoto()
	{
		parentActivity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1002);
	}

	/**
	 * 父Activity收到1001/1002的结果时调用：把图片存入发送目录，然后打开预览发送界面。
	 */
	public void onParantActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(resultCode != Activity.RESULT_OK || data == null)
			return;

		String fileName = UUID.randomUUID().toString() + ".jpg";
		File dest = new File(SendImageHelper.getSendPicSavedDirHasSlash(parentActivity) + fileName);
		try(FileOutputStream out = new FileOutputStream(dest))
		{
			if(requestCode == 1001)
				MediaSendHelper.copy(parentActivity.getContentResolver().openInputStream(data.getData()), out);
			else
				((Bitmap)data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		catch (Exception e)
		{
			Log.w(TAG, e);
			WidgetUtils.showToast(parentActivity, parentActivity.getString(R.string.media_send_img_failed), WidgetUtils.ToastType.WARN);
			return;
		}
		parentActivity.startActivity(new Intent(parentActivity, PreviewAndSendActivity.class)
				.putExtra("fileName", fileName).putExtra("toId", toId).putExtra("chatType", chatType));
	}
}
