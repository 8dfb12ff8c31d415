package com.cydevex.im.logic.chat_root.meta;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 名片消息的元数据（被推荐用户的uid与昵称），以JSON存放于消息text中。
 */
public class ContactMeta implements Serializable
{
	private String uid;
	private String nickName;

	public ContactMeta(String uid, String nickName)
	{
		this.uid = uid;
		this.nickName = nickName;
	}

	public String getUid() { return uid; }
	public String getNickName() { return nickName; }

	public static ContactMeta fromJSON(String json)
	{
		try {
			return new Gson().fromJson(json, ContactMeta.class);
		} catch (Exception e) {
			return null;
		}
	}
}
