/*
 * Serializable holder for one group member: group id, uid, nicknames and avatar file name, plus a
 * screen-only selection flag. toString prints ids and nickname for logs.
 */
package com.x52im.rainbowchat.http.logic.dto;

import java.io.Serializable;

/**
 * A member of a group. Gson-mapped; "selected" is the member screen's own selection flag.
 */
public class GroupMemberEntity implements Serializable
{
	private String g_id;
	private String user_uid;
	private String nickname;
	private String nickname_ingroup;
	private String userAvatarFileName;
	/**
	 * transient keeps the flag out of Java serialization, and Gson skips transient fields by
	 * default, so the flag is never written out and comes back false.
	 */
	private transient boolean selected;

	public String getG_id() { return g_id; }
	public void setG_id(String g_id) { this.g_id = g_id; }
	public String getUser_uid() { return user_uid; }
	public void setUser_uid(String user_uid) { this.user_uid = user_uid; }
	public String getNickname() { return nickname; }
	public void setNickname(String nickname) { this.nickname = nickname; }
	public String getNickname_ingroup() { return nickname_ingroup; }
	public void setNickname_ingroup(String nickname_ingroup) { this.nickname_ingroup = nickname_ingroup; }
	public String getUserAvatarFileName() { return userAvatarFileName; }
	public void setUserAvatarFileName(String userAvatarFileName) { this.userAvatarFileName = userAvatarFileName; }
	public boolean isSelected() { return selected; }
	public void setSelected(boolean selected) { this.selected = selected; }

	@Override
	public String toString()
	{
		// nickname_ingroup and the avatar name are left out of the log form.
		return "GroupMemberEntity[g_id=" + g_id + ", uid=" + user_uid + ", nickname=" + nickname + "]";
	}
}
