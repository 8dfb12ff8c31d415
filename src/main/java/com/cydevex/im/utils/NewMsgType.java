/*
 * Fixed int codes for the chat row kinds. The numbering has gaps, so a new code must differ from
 * every value listed here.
 */
package com.cydevex.im.utils;

/**
 * 聊天列表中有行（视图）的消息类型（ChattingListItemTypeManager通过反射这里的int常量计算itemViewType）。
 * 所有字段都须是int且值互不相同。
 */
public interface NewMsgType
{
	int TYPE_TEXT = 0;
	int TYPE_IMAGE = 1;
	int TYPE_VOICE = 2;
	int TYPE_GIFT$SEND = 3;
	int TYPE_GIFT$GET = 4;
	int TYPE_FILE = 5;
	int TYPE_SHORTVIDEO = 6;
	int TYPE_CONTACT = 7;
	int TYPE_LOCATION = 8;
	int TYPE_REDPKG = 11;
	int TYPE_TRANSFER = 12;
	/** 群邀请取消 */
	int TYPE_GROUP$INVITE$CANCEL = 52;
	/** 邀请朋友进群（待群主确认） */
	int TYPE_GROUP$INVITE = 53;
	/**
	 * Code 90 is a system line. The tests also find recall notices stored under it.
	 */
	int TYPE_SYSTEAM$INFO = 90;
	/** 已读/阅后即焚类实体（临时聊天中会被存下，按空文本行显示） */
	int TYPE_READ = 93;
}
