package com.cydevex.im.logic.chat_root.meta;

import com.cydevex.im.utils.ToolKits;

import net.x52im.mobileimsdk.android.ClientCoreSDK;

/**
 * 聊天消息实体（好友、临时、群聊通用）。
 * 消息类型取值：0 文本, 1 图片, 2 语音, 3/4 礼物, 5 文件, 6 短视频, 7 名片, 8 位置, 11 红包, 12 转账, 52/53 群邀请, 90 系统。
 */
public class Message
{
	/** 二级发送状态（图片、语音、文件、短视频的上传）：无/已处理完 */
	public final static int SEND_STATUS_SECONDARY_NONE = 0;
	/** 二级发送状态：上传中（进度见 getSendStatusSecondaryProgress） */
	public final static int SEND_STATUS_SECONDARY_PROCESSING = 1;
	/** 二级发送状态：上传完成，等待列表发出消息（图片、语音） */
	public final static int SEND_STATUS_SECONDARY_PROCESS_OK = 2;
	/** 二级发送状态：上传失败 */
	public final static int SEND_STATUS_SECONDARY_PROCESS_FAILD = 3;

	private String senderId;
	private String senderDisplayName;
	private long date;
	private String text;
	private int msgType;
	private String fingerPrintOfProtocal;
	private boolean showTopTime = false;
	/** 0 发送中, 1 已送达, 2 失败 */
	private int sendStatus = 0;
	private int sendStatusSecondary = SEND_STATUS_SECONDARY_NONE;
	private int sendStatusSecondaryProgress = 0;
	private DownloadStatus downloadStatus = new DownloadStatus();

	public Message()
	{
	}

	public Message(String senderId, String senderDisplayName, long date, String text, int msgType)
	{
		this.senderId = senderId;
		this.senderDisplayName = senderDisplayName;
		this.date = date;
		this.text = text;
		this.msgType = msgType;
	}

	public Message(String senderId, String senderDisplayName, long date, String text, int msgType, int sendStatusSecondary)
	{
		this(senderId, senderDisplayName, date, text, msgType);
		this.sendStatusSecondary = sendStatusSecondary;
	}

	public boolean isOutgoing()
	{
		return senderId != null && senderId.equals(ClientCoreSDK.getInstance().getCurrentLoginUserId());
	}

	/** 按类型解析当前text：5、6 FileMeta，7 ContactMeta，8 LocationMeta，11 RedPkgMeta；其它返回text本身 */
	public Object getTextObject()
	{
		switch (msgType)
		{
			case 5:
			case 6:
				return FileMeta.fromJSON(text);
			case 7:
				return ContactMeta.fromJSON(text);
			case 8:
				return LocationMeta.fromJSON(text);
			case 11:
				return RedPkgMeta.fromJSON(text);
			default:
				return text;
		}
	}

	public String getDateHuman()
	{
		return ToolKits.getDate(date, "yyyy-MM-dd HH:mm");
	}

	public String getSenderId() { return senderId; }
	public void setSenderId(String senderId) { this.senderId = senderId; }
	public String getSenderDisplayName() { return senderDisplayName; }
	public void setSenderDisplayName(String senderDisplayName) { this.senderDisplayName = senderDisplayName; }
	public long getDate() { return date; }
	public void setDate(long date) { this.date = date; }
	public String getText() { return text; }
	public void setText(String text) { this.text = text; }
	public int getMsgType() { return msgType; }
	public void setMsgType(int msgType) { this.msgType = msgType; }
	public String getFingerPrintOfProtocal() { return fingerPrintOfProtocal; }
	public void setFingerPrintOfProtocal(String fingerPrintOfProtocal) { this.fingerPrintOfProtocal = fingerPrintOfProtocal; }
	public boolean isShowTopTime() { return showTopTime; }
	public void setShowTopTime(boolean showTopTime) { this.showTopTime = showTopTime; }
	public int getSendStatus() { return sendStatus; }
	public void setSendStatus(int sendStatus) { this.sendStatus = sendStatus; }
	public int getSendStatusSecondary() { return sendStatusSecondary; }
	public void setSendStatusSecondary(int sendStatusSecondary) { this.sendStatusSecondary = sendStatusSecondary; }
	public int getSendStatusSecondaryProgress() { return sendStatusSecondaryProgress; }
	public void setSendStatusSecondaryProgress(int sendStatusSecondaryProgress) { this.sendStatusSecondaryProgress = sendStatusSecondaryProgress; }
	public DownloadStatus getDownloadStatus() { return downloadStatus; }

	/**
	 * 接收的语音等文件的下载状态：0 未下载, 1 下载中, 2 已下载, 3 下载失败。
	 */
	public static class DownloadStatus
	{
		public final static int NONE = 0;
		public final static int PROCESSING = 1;
		public final static int PROCESS_OK = 2;
		public final static int PROCESS_FAILD = 3;

		private int status = NONE;
		private int progress = 0;

		public int getStatus() { return status; }
		public void setStatus(int status) { this.status = status; }
		public int getProgress() { return progress; }
		public void setProgress(int progress) { this.progress = progress; }
	}
}
