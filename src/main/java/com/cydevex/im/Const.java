package com.cydevex.im;

/**
 * 全局常量。
 */
public class Const
{
	/** 聊天类型：好友聊天 */
	public final static int CHAT_TYPE_FREIDN$CHAT = 0;
	/** 聊天类型：临时聊天（陌生人） */
	public final static int CHAT_TYPE_GUEST$CHAT = 1;
	/** 聊天类型：群聊 */
	public final static int CHAT_TYPE_GROUP$CHAT = 2;
}
