package com.x52im.rainbowchat.im.dto;

/**
 * "localUserUid asks friendUserUid to be friends", with a note; sent to the server (uid "0").
 */
public class CMDBody4AddFriendRequest
{
	private String localUserUid;
	private String friendUserUid;
	private String desc;

	public void setLocalUserUid(String localUserUid) { this.localUserUid = localUserUid; }
	public String getFriendUserUid() { return friendUserUid; }
	public void setFriendUserUid(String friendUserUid) { this.friendUserUid = friendUserUid; }
	public String getDesc() { return desc; }
	public void setDesc(String desc) { this.desc = desc; }
}
