/*
 * Mutable data holder for one entry of the home message list, filled through setters and read by
 * list and observer code. The date is stored as a raw long and turned into a short display string
 * only on request. The unread count is kept as a string and parsed elsewhere.
 */
package com.cydevex.im.logic.alarm.meta;

import com.x52im.rainbowchat.http.logic.dto.TimeToolKit;

/**
 * 使用观察者模式的数据Entity类，应用于首页中消息条目的提示及刷新。
 */
public class AlarmDto
{
	/** 当前的消息类型 */
	private int alarmType = 0;
	/** 标题（消息列表中最上方的字符串） */
	private String title = null;
	/** 内容（消息列表中的提示字符串） */
	private String alarmContent = null;
	/** 消息产生时间 */
	private long date = 0;
	/** 标记数目（未读消息有几条的标识） */
	private String flagNum = null;
	/** 本bean对应的数据id */
	private String dataId;
	/** 扩展用字段 */
	private String extraString1;
	/** 该条目是否永久保持置顶？ */
	private boolean alwaysTop = false;

	/**
	 * The default of 0 matches AlarmType.undefine, so an unset entry reads as undefined.
	 */
	public int getAlarmType()
	{
		return alarmType;
	}

	public void setAlarmType(int alarmType)
	{
		this.alarmType = alarmType;
	}

	public void setDataId(String dataId)
	{
		this.dataId = dataId;
	}

	public String getDataId()
	{
		return this.dataId;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getAlarmContent()
	{
		return alarmContent;
	}

	public void setAlarmContent(String alarmContent)
	{
		this.alarmContent = alarmContent;
	}

	public long getDate()
	{
		return date;
	}

	/**
	 * Converts the stored long with TimeToolKit.getDateTime, then formats it with
	 * getTimeStringAutoShort2, passing false for both flags.
	 */
	public String getDateHuman()
	{
		return TimeToolKit.getTimeStringAutoShort2(TimeToolKit.getDateTime(date), false, false);
	}

	public void setDate(long date)
	{
		this.date = date;
	}

	/**
	 * Kept as text; BBSAlarmDataObservable parses it to an int and resets it by writing "0".
	 */
	public String getFlagNum()
	{
		return flagNum;
	}

	public void setFlagNum(String flagNum)
	{
		this.flagNum = flagNum;
	}

	public void setExtraString1(String extraString1) {
		this.extraString1 = extraString1;
	}

	public String getExtraString1() {
		return extraString1;
	}

	public boolean isAlwaysTop() {
		return alwaysTop;
	}

	public void setAlwaysTop(boolean alwaysTop) {
		this.alwaysTop = alwaysTop;
	}

	@Override
	public String toString()
	{
		// The output leaves out extraString1 and alwaysTop.
		return "[AlarmMessageDto]" + "messageType=" + alarmType + ", dataId=" + dataId + ", title=" + title
				+ ", alarmContent=" + alarmContent + ", date=" + date + ", flagNum=" + flagNum;
	}
}
