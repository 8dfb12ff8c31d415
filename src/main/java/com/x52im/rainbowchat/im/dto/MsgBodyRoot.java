package com.x52im.rainbowchat.im.dto;

import com.google.gson.Gson;

/**
 * The JSON body of a chat message: ty = message type, f = sender uid, t = receiver (uid or gid), m = content.
 */
public class MsgBodyRoot
{
	protected int ty;
	protected String f;
	protected String t;
	protected String m;

	public static MsgBodyRoot parseFromSender(String json)
	{
		return new Gson().fromJson(json, MsgBodyRoot.class);
	}

	public int getTy() { return ty; }
	public String getF() { return f; }
	public String getT() { return t; }
	public String getM() { return m; }

	@Override
	public String toString()
	{
		return new Gson().toJson(this);
	}
}
