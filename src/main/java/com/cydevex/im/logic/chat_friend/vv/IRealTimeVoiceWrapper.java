package com.cydevex.im.logic.chat_friend.vv;

import android.view.ViewGroup;

/**
 * 聊天界面中的实时语音通话封装。
 */
public interface IRealTimeVoiceWrapper
{
	boolean isTalking();

	/**
	 * 开始语音通话（对方已接听后调用）。
	 *
	 * @param isCaller 本端是否是发起方
	 * @param friendUid 通话对方
	 * @param option 调用方传-1（默认）
	 */
	void start(boolean isCaller, String friendUid, int option);

	/**
	 * 不经确认直接结束语音通话。
	 *
	 * @param notifyFriend true表示给对方发送“结束通话”信令
	 */
	void stopNoConfirm(boolean notifyFriend);

	/** 聊天界面中的实时语音操作栏 */
	ViewGroup getLayoutOfRealTimeVoiceOpr();
}
