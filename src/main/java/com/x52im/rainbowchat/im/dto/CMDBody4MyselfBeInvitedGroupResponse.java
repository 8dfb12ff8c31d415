package com.x52im.rainbowchat.im.dto;

import com.x52im.rainbowchat.http.logic.dto.GroupEntity;

/**
 * Server notice to an invited user: the group (as its member sees it) and the inviter's nickname.
 */
public class CMDBody4MyselfBeInvitedGroupResponse extends GroupEntity
{
	private String initveBeNickName;

	public String getInitveBeNickName() { return initveBeNickName; }
	public void setInitveBeNickName(String initveBeNickName) { this.initveBeNickName = initveBeNickName; }

	@Override
	public String toString()
	{
		return "BeInvited[gid=" + getG_id() + ", name=" + getG_name() + ", by=" + initveBeNickName + "]";
	}
}
