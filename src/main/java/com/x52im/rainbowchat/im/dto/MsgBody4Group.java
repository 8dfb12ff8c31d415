package com.x52im.rainbowchat.im.dto;

/**
 * The body of a group message (t = gid), with the sender's nickname (in the group).
 */
public class MsgBody4Group extends MsgBodyRoot
{
	private String nickName;

	public static MsgBody4Group constructGroupChatMsgBody(int ty, String f, String nickName, String t, String m)
	{
		MsgBody4Group b = new MsgBody4Group();
		b.ty = ty;
		b.f = f;
		b.nickName = nickName;
		b.t = t;
		b.m = m;
		return b;
	}

	public String getNickName() { return nickName; }
}
