package com.x52im.rainbowchat.im.dto;

/**
 * The body of a friend chat message.
 */
public class MsgBody4Friend extends MsgBodyRoot
{
	public static MsgBody4Friend constructFriendChatMsgBody(String f, String t, String m, int ty)
	{
		MsgBody4Friend b = new MsgBody4Friend();
		b.f = f;
		b.t = t;
		b.m = m;
		b.ty = ty;
		return b;
	}
}
