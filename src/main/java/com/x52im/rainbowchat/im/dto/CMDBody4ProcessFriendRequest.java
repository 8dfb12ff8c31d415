package com.x52im.rainbowchat.im.dto;

/**
 * The answer (agree or reject, told by the typeu) of localUserUid to the friend request of friendUserUid.
 */
public class CMDBody4ProcessFriendRequest
{
	private String localUserUid;
	private String friendUserUid;

	public void setLocalUserUid(String localUserUid) { this.localUserUid = localUserUid; }
	public String getFriendUserUid() { return friendUserUid; }
	public void setFriendUserUid(String friendUserUid) { this.friendUserUid = friendUserUid; }
}
