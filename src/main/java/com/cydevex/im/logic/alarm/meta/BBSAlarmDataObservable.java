/*
 * Keeps a single AlarmDto and one java.util.Observer. setData creates the DTO on first use,
 * overwrites its fields and pushes it to the observer, and resetFlagNum zeroes the count and
 * notifies again.
 */
package com.cydevex.im.logic.alarm.meta;

import com.eva.epc.common.util.CommonUtils;

import java.util.Observer;

/**
 * 数据的观察者模式
 */
public class BBSAlarmDataObservable
{
	/** 唯一的一条消息表示的Bean类 */
	private AlarmDto data = null;
	/** 观察者对象 */
	private Observer observer = null;
	
	public void setData(String title, String alarmContent, long date, String dataId, String flagNum)
	{
		if(data == null)
			data = new AlarmDto();
		
		data.setDataId(dataId);
		data.setTitle(title);
		data.setAlarmContent(alarmContent);
		data.setDate(date);
		data.setFlagNum(flagNum);
		
		notifyObserver();
	}
	
	public int getFlagNum()
	{
		// Before any setData, the literal "0" is parsed instead of the stored string.
		return CommonUtils.getIntValue(data==null?"0":data.getFlagNum());
	}
	
	public void resetFlagNum()
	{
		// Before the first setData this does nothing, so the observer is not called.
		if(data != null)
		{
			data.setFlagNum("0");
			notifyObserver();
		}
	}

	private void notifyObserver()
	{
		if(observer != null)
		{
			// 通知观察者（消息条目中的相关值会被更新）
			observer.update(null, data);
		}
	}

	public void setObserver(Observer o)
	{
		this.observer = o;
	}
}
