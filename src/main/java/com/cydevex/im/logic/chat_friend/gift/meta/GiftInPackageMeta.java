/*
 * Holds only the ident of a received gift, set once in the constructor.
 */
package com.cydevex.im.logic.chat_friend.gift.meta;

/**
 * 收到（放入礼品包中）的礼品。
 */
public class GiftInPackageMeta
{
	private String giftIdent;

	public GiftInPackageMeta(String giftIdent)
	{
		this.giftIdent = giftIdent;
	}
}
