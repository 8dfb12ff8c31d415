package com.x52im.rainbowchat.im.dto;

/**
 * The body of a temporary chat message (to a non-friend), with the sender's nickname and avatar.
 */
public class MsgBody4Guest extends MsgBodyRoot
{
	private String nickName;
	private String userAvatarFileName;

	public static MsgBody4Guest constructGuestChatMsgBody(int ty, String f, String nickName, String t, String m)
	{
		MsgBody4Guest b = new MsgBody4Guest();
		b.ty = ty;
		b.f = f;
		b.nickName = nickName;
		b.t = t;
		b.m = m;
		return b;
	}

	public String getNickName() { return nickName; }
	public String getUserAvatarFileName() { return userAvatarFileName; }
}
