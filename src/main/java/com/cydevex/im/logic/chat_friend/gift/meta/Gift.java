/*
 * Data holder for one gift, filled by Gson from the server JSON. ident is the key used to find a
 * gift and to send it.
 */
package com.cydevex.im.logic.chat_friend.gift.meta;

/**
 * 礼品元数据（字段名与服务端礼品列表的JSON一致）。
 */
public class Gift
{
	private String ident;
	private String gift_name;
	private int price;

	public String getIdent()
	{
		return ident;
	}

	public String getGift_name()
	{
		return gift_name;
	}

	public int getPrice()
	{
		return price;
	}
}
