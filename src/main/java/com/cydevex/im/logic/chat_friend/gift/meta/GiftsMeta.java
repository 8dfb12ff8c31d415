/*
 * Wraps the loaded gift list and finds a gift by ident with a linear scan, returning the first
 * match or null.
 */
package com.cydevex.im.logic.chat_friend.gift.meta;

import java.util.ArrayList;

/**
 * 全部礼品的元数据集合（从服务端加载）。
 */
public class GiftsMeta
{
	private ArrayList<Gift> gifts = null;

	public GiftsMeta(ArrayList<Gift> gifts)
	{
		this.gifts = gifts;
	}

	public ArrayList<Gift> getGifts()
	{
		return gifts;
	}

	public Gift getGift(String ident)
	{
		for(Gift g : gifts)
		{
			if(g.getIdent().equals(ident))
				return g;
		}
		return null;
	}
}
