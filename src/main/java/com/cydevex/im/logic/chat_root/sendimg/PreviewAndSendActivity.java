package com.cydevex.im.logic.chat_root.sendimg;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.cydevex.im.MyApplication;
import com.cydevex.im.R;
import com.cydevex.im.logic.chat_root.meta.Message;
import com.cydevex.im.logic.chat_root.meta.MessageExt;
import com.cydevex.im.logic.chat_root.sendfile.MediaSendHelper;

import net.x52im.mobileimsdk.server.protocal.Protocal;

import java.io.File;

/**
 * 图片预览并发送：确认后图片消息进入聊天列表，上传到服务端，上传完成后由聊天列表发出消息。
 */
public class PreviewAndSendActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.media_preview_and_send);

		final String fileName = getIntent().getStringExtra("fileName");
		final String toId = getIntent().getStringExtra("toId");
		final int chatType = getIntent().getIntExtra("chatType", 0);
		final File imgFile = new File(SendImageHelper.getSendPicSavedDirHasSlash(this) + fileName);

		((ImageView)findViewById(R.id.media_preview_and_send_img)).setImageBitmap(BitmapFactory.decodeFile(imgFile.getAbsolutePath()));
		findViewById(R.id.media_preview_and_send_sendBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSendLogic(PreviewAndSendActivity.this, toId, chatType, fileName);
				finish();
			}
		});
		findViewById(R.id.media_preview_and_send_cancelBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imgFile.delete();
				finish();
			}
		});
	}

	/**
	 * 发送（或重发）发送目录中的图片imageFileName：新的图片消息进入聊天数据，然后上传。
	 */
	public static void doSendLogic(Context context, String toId, int chatType, String imageFileName)
	{
		Message m = MessageExt.createChatMsgEntity_OUTGO_IMAGE(imageFileName, Protocal.genFingerPrint());
		MediaSendHelper.addOutgoing(context, chatType, toId, m);
		MyApplication.getInstance(context).getBigFileUploadManager().upload(chatType, m
				, new String[]{MyApplication.MSG$IMG_UPLOAD_CONTROLLER_URL_ROOT}, new String[]{imageFileName}
				, new File[]{new File(SendImageHelper.getSendPicSavedDirHasSlash(context) + imageFileName)}, false, null);
	}
}
