package com.cydevex.im.logic.chat_root.impl;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

/**
 * 聊天列表未滚到底部时收到新消息的未读数气泡（点击时由子类处理，通常是滚到最后一行）。
 */
public class UnreadMessageBallonWrapper
{
	private TextView ballonView = null;
	private int unreadCount = 0;

	public UnreadMessageBallonWrapper(Activity parentActivity, int ballonViewResId)
	{
		this.ballonView = (TextView) parentActivity.findViewById(ballonViewResId);
		this.ballonView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fireOnClickBallon();
				resetUnreadCount();
			}
		});
		refresh();
	}

	/** 点击气泡时的操作 */
	protected void fireOnClickBallon()
	{
		// do nothing
	}

	public void addUnreadCount(int count)
	{
		unreadCount += count;
		refresh();
	}

	public void resetUnreadCount()
	{
		unreadCount = 0;
		refresh();
	}

	private void refresh()
	{
		ballonView.setText(String.valueOf(unreadCount));
		ballonView.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);
	}
}
