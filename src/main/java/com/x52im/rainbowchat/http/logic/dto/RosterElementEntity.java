/*
 * Serializable user record with a live status. online() and offline() both go through one private
 * method that sets the status and then tells a single static observer, shared by every instance.
 * The observer gets the uid, the status as text and the nickname. setLiveStatus changes the status
 * without telling anyone.
 */
package com.x52im.rainbowchat.http.logic.dto;

import java.io.Serializable;
import java.util.Observer;

/**
 * A user as the server describes it (a friend in the roster, the local user, a friend request's
 * sender). Gson-mapped. liveStatus 1 = online.
 */
public class RosterElementEntity implements Serializable
{
	/** Told of every online()/offline() with String[]{uid, "1"|"0", nickname}. */
	private static Observer liveStatusChangeObs = null;

	private String user_uid;
	private String nickname;
	private String user_sex;
	private String user_mail;
	private String userAvatarFileName;
	private String token;
	/** the note of a friend request */
	private String desc;
	private int liveStatus;

	/**
	 * Only one observer exists: a new one replaces the last, and null turns notices off.
	 */
	public static void setLiveStatusChangeObs(Observer obs)
	{
		liveStatusChangeObs = obs;
	}

	public boolean isOnline()
	{
		// Every value other than 1, including the default 0, counts as offline.
		return liveStatus == 1;
	}

	public void online()
	{
		changeLiveStatus(1);
	}

	public void offline()
	{
		changeLiveStatus(0);
	}

	private void changeLiveStatus(int s)
	{
		// The field changes before the notice, so the observer already sees the new isOnline. A
		// notice goes out even when nothing changed: calling online() twice gives two notices.
		liveStatus = s;
		if(liveStatusChangeObs != null)
			liveStatusChangeObs.update(null, new String[]{user_uid, String.valueOf(s), nickname});
	}

	public String getUser_uid() { return user_uid; }
	public void setUser_uid(String user_uid) { this.user_uid = user_uid; }
	public String getNickname() { return nickname; }
	public void setNickname(String nickname) { this.nickname = nickname; }
	public String getUser_sex() { return user_sex; }
	public void setUser_sex(String user_sex) { this.user_sex = user_sex; }
	public String getUser_mail() { return user_mail; }
	public void setUser_mail(String user_mail) { this.user_mail = user_mail; }
	public String getUserAvatarFileName() { return userAvatarFileName; }
	public String getToken() { return token; }
	public void setToken(String token) { this.token = token; }
	public String getDesc() { return desc; }
	public void setDesc(String desc) { this.desc = desc; }
	/**
	 * Unlike online() and offline(), this raises no notice.
	 */
	public void setLiveStatus(int liveStatus) { this.liveStatus = liveStatus; }

	@Override
	public String toString()
	{
		return "RosterElementEntity[uid=" + user_uid + ", nickname=" + nickname + ", liveStatus=" + liveStatus + "]";
	}
}
