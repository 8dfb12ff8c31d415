/*
 * Integer codes for the kinds of entries in the message list. The values 3 and 5 are left
 * unassigned, and 0 marks an undefined type.
 */
package com.cydevex.im.logic.alarm;

public interface AlarmType
{
	public final static int undefine = 0;

	// 交友请求（主动发起）
	public final static int addFriendRequest = 1;
	// 交友请求（被对方拒绝通知）
	public final static int addFriendBeReject = 2;
	// 普通的聊天消息
	public final static int reviceMessage = 4;
	// 系统消息-官方（我们）小分队的通知
	public final static int systemDevTeam = 6;
	// 系统消息-提问/解答消息
	public final static int systemQNA = 7;
	// 临时聊天消息
	public final static int tempChatMessage = 8;
	// 群聊消息
	public final static int groupChatMessage = 9;
}
