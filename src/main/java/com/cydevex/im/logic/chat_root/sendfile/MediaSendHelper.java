package com.cydevex.im.logic.chat_root.sendfile;

import android.app.Activity;
import android.content.Context;

import com.cydevex.im.Const;
import com.cydevex.im.IMClientManager;
import com.cydevex.im.MyApplication;
import com.cydevex.im.logic.chat_friend.utils.ChatDataHelper;
import com.cydevex.im.logic.chat_friend.utils.MessageHelper;
import com.cydevex.im.logic.chat_group.utils.GChatDataHelper;
import com.cydevex.im.logic.chat_group.utils.GMessageHelper;
import com.cydevex.im.logic.chat_guest.utils.TChatDataHelper;
import com.cydevex.im.logic.chat_guest.utils.TMessageHelper;
import com.cydevex.im.logic.chat_root.meta.FileMeta;
import com.cydevex.im.logic.chat_root.meta.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * 图片、语音、文件、短视频发送的公共方法：按聊天类型（好友/临时/群）保存发出的消息、刷新列表、发送文件类消息，
 * 以及本地目录、md5 和流复制。
 */
public class MediaSendHelper
{
	/** 本地目录 "&lt;外部文件目录&gt;/sub/"（不存在时创建） */
	public static String dirHasSlash(Context context, String sub)
	{
		File dir = new File(context.getExternalFilesDir(null), sub);
		dir.mkdirs();
		return dir.getAbsolutePath() + "/";
	}

	/** 按聊天类型把发出的消息放入聊天数据（内存和sqlite） */
	public static void addOutgoing(Context context, int chatType, String toId, Message m)
	{
		if(chatType == Const.CHAT_TYPE_GROUP$CHAT)
			GChatDataHelper.addChatMessageData_outgoing(context, toId, m);
		else if(chatType == Const.CHAT_TYPE_GUEST$CHAT)
			TChatDataHelper.addChatMessageData_outgoing(context, toId, m);
		else
			ChatDataHelper.addChatMessageData_outgoing(context, toId, m);
	}

	/** 通知该聊天类型的消息列表刷新（UI线程） */
	public static void refresh(Context context, int chatType)
	{
		IMClientManager im = MyApplication.getInstance(context).getIMClientManager();
		if(chatType == Const.CHAT_TYPE_GROUP$CHAT)
			im.getGroupsMessagesProvider().notifyAllObserver();
		else
			im.getMessagesProvider().notifyAllObserver();
	}

	/** 上传完成后发出文件（5）或短视频（6）消息 */
	public static void sendFileMeta(Activity context, int chatType, String toId, String toName, FileMeta fm, String fingerPrint, boolean shortVideo)
	{
		if(chatType == Const.CHAT_TYPE_GROUP$CHAT)
		{
			if(shortVideo)
				GMessageHelper.sendShortVideoMessageAsync(context, toId, fm, fingerPrint, null);
			else
				GMessageHelper.sendFileMessageAsync(context, toId, fm, fingerPrint, null);
		}
		else if(chatType == Const.CHAT_TYPE_GUEST$CHAT)
		{
			if(shortVideo)
				TMessageHelper.sendShortVideoMessageAsync(context, toId, toName, fm, fingerPrint, null);
			else
				TMessageHelper.sendFileMessageAsync(context, toId, toName, fm, fingerPrint, null);
		}
		else
		{
			if(shortVideo)
				MessageHelper.sendShortVideoMessageAsync(context, toId, fm, fingerPrint, null);
			else
				MessageHelper.sendFileMessageAsync(context, toId, fm, fingerPrint, null);
		}
	}

	public static String fileMd5(File f) throws IOException
	{
		try(InputStream in = new FileInputStream(f))
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] buf = new byte[8192];
			for(int n; (n = in.read(buf)) > 0; )
				md.update(buf, 0, n);
			return String.format("%032x", new BigInteger(1, md.digest()));
		}
		catch (java.security.NoSuchAlgorithmException e)
		{
			throw new IOException(e);
		}
	}

	/** 复制 in 的全部字节到 out，并关闭 in（out 由调用方关闭） */
	public static void copy(InputStream in, OutputStream out) throws IOException
	{
		try(InputStream i = in)
		{
			byte[] buf = new byte[8192];
			for(int n; (n = i.read(buf)) > 0; )
				out.write(buf, 0, n);
		}
	}
}
