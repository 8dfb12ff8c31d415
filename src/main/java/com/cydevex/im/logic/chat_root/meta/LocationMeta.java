package com.cydevex.im.logic.chat_root.meta;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 位置消息的元数据，以JSON存放于消息text中。
 */
public class LocationMeta implements Serializable
{
	private String locationTitle;
	private String locationContent;
	private double longitude;
	private double latitude;
	/** 位置预览图（已上传的文件名） */
	private String prewviewImgFileName;

	public LocationMeta(String locationTitle, String locationContent, double longitude, double latitude, String prewviewImgFileName)
	{
		this.locationTitle = locationTitle;
		this.locationContent = locationContent;
		this.longitude = longitude;
		this.latitude = latitude;
		this.prewviewImgFileName = prewviewImgFileName;
	}

	public String getLocationTitle() { return locationTitle; }
	public String getLocationContent() { return locationContent; }
	public double getLongitude() { return longitude; }
	public double getLatitude() { return latitude; }
	public String getPrewviewImgFileName() { return prewviewImgFileName; }

	public static LocationMeta fromJSON(String json)
	{
		try {
			return new Gson().fromJson(json, LocationMeta.class);
		} catch (Exception e) {
			return null;
		}
	}
}
