/*
 * Holder for a group rename notice: the group id, its new name and the line to display, each with
 * a getter and setter.
 */
package com.x52im.rainbowchat.im.dto;

/**
 * Server notice: group gid got the name nnewGroupName; notificationContent is the line to show.
 */
public class CMDBody4GroupNameChangedNotification
{
	private String gid;
	private String nnewGroupName;
	private String notificationContent;

	public String getGid() { return gid; }
	public void setGid(String gid) { this.gid = gid; }
	public String getNnewGroupName() { return nnewGroupName; }
	public void setNnewGroupName(String nnewGroupName) { this.nnewGroupName = nnewGroupName; }
	public String getNotificationContent() { return notificationContent; }
	public void setNotificationContent(String notificationContent) { this.notificationContent = notificationContent; }

	@Override
	public String toString()
	{
		// The log form leaves out notificationContent.
		return "GroupNameChanged[gid=" + gid + ", name=" + nnewGroupName + "]";
	}
}
