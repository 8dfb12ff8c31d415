package com.x52im.rainbowchat.im.dto;

/**
 * The typeu numbers of the IM packets, in one place for the app and the server.
 * "A" sends, "B" receives; "server" = uid "0".
 */
public interface ImTypeU
{
	/** server to friends: data = uid that came online */
	int ONLINE_NOTICE = 1;
	/** server to friends: data = uid that went offline */
	int OFFLINE_NOTICE = 2;
	/** A to B: MsgBody4Friend JSON */
	int FRIEND_CHAT = 3;
	/** A to server: CMDBody4AddFriendRequest JSON */
	int ADD_FRIEND_REQUEST = 5;
	/** server to B: RosterElementEntity JSON of A, desc = the note */
	int ADD_FRIEND_REQUEST_TO_B = 6;
	/** server to A: the error text (no such user, already friends) */
	int ADD_FRIEND_ERROR_TO_A = 7;
	/** B to server: CMDBody4ProcessFriendRequest JSON (agree) */
	int ADD_FRIEND_AGREE = 8;
	/** B to server: CMDBody4ProcessFriendRequest JSON (reject) */
	int ADD_FRIEND_REJECT = 9;
	/** server to A: RosterElementEntity JSON of B who rejected */
	int ADD_FRIEND_REJECT_TO_A = 10;
	/** server to both new friends: RosterElementEntity JSON of the other */
	int NEW_FRIEND_INFO = 11;
	/** call signalling A to B, 14..20 (end, voice only, voice+video, request, abort, accept, reject) */
	int CALL_FIRST = 14, CALL_LAST = 20;
	/** A to server, then server to B: MsgBody4Guest JSON (t = B) */
	int TEMP_CHAT = 42;
	/** A to server: MsgBody4Group JSON (t = gid, "-1" = world chat) */
	int GROUP_CHAT = 44;
	/** server to members: MT45 group message (MsgBody4Group JSON, from = sender) */
	int MT45_GROUP_CHAT = 45;
	/** server to the invited: CMDBody4MyselfBeInvitedGroupResponse JSON */
	int MT46_BE_INVITED = 46;
	/** server to members: MsgBody4Group JSON (ty 90) of a common group notice */
	int MT47_COMMON_INFO = 47;
	/** server to members: MsgBody4Group JSON (ty 90), group dismissed */
	int MT48_DISMISSED = 48;
	/** server to the removed: MsgBody4Group JSON (ty 90), you were removed */
	int MT49_KICKED = 49;
	/** server to the rest: MsgBody4Group JSON (ty 90), someone removed or quit */
	int MT50_SOMEONE_REMOVED = 50;
	/** server to members: CMDBody4GroupNameChangedNotification JSON */
	int MT51_RENAMED = 51;
	/** server to the inviter: {id,g_id,g_name,to:[{nickname}]}, the owner must approve */
	int MT52_INVITE_NEEDS_APPROVAL = 52;
	/** server to members (to the owner when it must approve): {id,g_id,g_name,from:{nickname},to:[{nickname}]}, someone invited others */
	int MT53_SOMEONE_INVITED = 53;
}
