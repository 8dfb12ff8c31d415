package com.cydevex.im.logic.chat_root.sendfile;

import android.app.Activity;
import android.content.Intent;

/**
 * 发送文件的辅助方法.
 */
public class SendFileHelper
{
	/**
	 * 打开文件选择界面，结果（请求码1004）的extra "paths" 为选中文件路径的ArrayList&lt;String&gt;。
	 */
	public static void openFileChooser(Activity activity)
	{
		activity.startActivityForResult(new Intent(activity, FileChooserActivity.class), 1004);
	}
}
