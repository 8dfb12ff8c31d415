// Stand-in for the maker's framework class com.eva.framework.dto.LogoutInfo: only the members this app calls.
package com.eva.framework.dto;

/**
 * What the client tells the server when a user logs out.
 */
public class LogoutInfo
{
	private String uid;
	private String deviceInfo;
	private String osType;

	public void setUid(String uid)
	{
		this.uid = uid;
	}

	public void setDeviceInfo(String deviceInfo)
	{
		this.deviceInfo = deviceInfo;
	}

	public void setOsType(String osType)
	{
		this.osType = osType;
	}
}
