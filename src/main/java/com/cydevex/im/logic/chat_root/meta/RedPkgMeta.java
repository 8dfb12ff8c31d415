package com.cydevex.im.logic.chat_root.meta;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 红包消息的元数据，以JSON存放于消息text中。status为"1"表示已被操作（已领）。
 */
public class RedPkgMeta implements Serializable
{
	private String desc;
	private String redId;
	private String totalNum;
	private String status;

	public RedPkgMeta(String desc, String redId, String totalNum)
	{
		this.desc = desc;
		this.redId = redId;
		this.totalNum = totalNum;
	}

	public String getDesc() { return desc; }
	public String getRedId() { return redId; }
	public String getStatus() { return status; }
	public void setStatus(String status) { this.status = status; }

	public static RedPkgMeta fromJSON(String json)
	{
		try {
			return new Gson().fromJson(json, RedPkgMeta.class);
		} catch (Exception e) {
			return null;
		}
	}
}
