/*
 * Serializable holder for one group's id, name, owner, member count and the viewing member's
 * nickname. update overwrites every field from another instance, so holders of this object see the
 * new data without swapping references. isWorldChat recognises the shared world chat by its id.
 */
package com.x52im.rainbowchat.http.logic.dto;

import java.io.Serializable;

/**
 * A group as the server describes it to one member (nickname_ingroup is that member's). Gson-mapped.
 */
public class GroupEntity implements Serializable
{
	private String g_id;
	private String g_name;
	private String g_owner_user_uid;
	private String g_owner_name;
	/**
	 * The count stays text; parse it before doing arithmetic.
	 */
	private String g_member_count;
	private String nickname_ingroup;

	/** The world chat has the gid "-1". */
	public static boolean isWorldChat(String gid)
	{
		// Calling equals on the literal makes a null gid give false instead of throwing.
		return "-1".equals(gid);
	}

	/**
	 * Copies all six fields, nulls included, so a partly filled source clears fields here; ge
	 * itself must not be null.
	 */
	public void update(GroupEntity ge)
	{
		g_id = ge.g_id;
		g_name = ge.g_name;
		g_owner_user_uid = ge.g_owner_user_uid;
		g_owner_name = ge.g_owner_name;
		g_member_count = ge.g_member_count;
		nickname_ingroup = ge.nickname_ingroup;
	}

	public String getG_id() { return g_id; }
	public void setG_id(String g_id) { this.g_id = g_id; }
	public String getG_name() { return g_name; }
	public void setG_name(String g_name) { this.g_name = g_name; }
	public String getG_owner_user_uid() { return g_owner_user_uid; }
	public void setG_owner_user_uid(String g_owner_user_uid) { this.g_owner_user_uid = g_owner_user_uid; }
	public String getG_owner_name() { return g_owner_name; }
	public void setG_owner_name(String g_owner_name) { this.g_owner_name = g_owner_name; }
	public String getG_member_count() { return g_member_count; }
	public void setG_member_count(String g_member_count) { this.g_member_count = g_member_count; }
	public String getNickname_ingroup() { return nickname_ingroup; }
	public void setNickname_ingroup(String nickname_ingroup) { this.nickname_ingroup = nickname_ingroup; }
}
