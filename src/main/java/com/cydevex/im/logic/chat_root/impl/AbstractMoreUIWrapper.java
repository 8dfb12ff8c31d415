package com.cydevex.im.logic.chat_root.impl;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.eva.android.widget.Action;
import com.eva.android.widget.SimpleGridView;

import java.util.ArrayList;

/**
 * 聊天界面“+”按钮展开的功能面板（放在给定的FrameLayout中的网格）。
 */
public abstract class AbstractMoreUIWrapper
{
	protected Activity parentActivity = null;
	private FrameLayout moreFunctionLayout = null;
	private SimpleGridView gridView = null;

	public AbstractMoreUIWrapper(Activity parentActivity, FrameLayout moreFunctionLayout)
	{
		this.parentActivity = parentActivity;
		this.moreFunctionLayout = moreFunctionLayout;
		this.moreFunctionLayout.setVisibility(View.GONE);
	}

	/** 面板中的功能项 */
	protected abstract ArrayList<SimpleGridView.DefaultElementDTO> createChatFunctionsData();

	/** 功能项被点击时的处理 */
	protected abstract void fireChatFunctionsAction(int where);

	/** 创建功能项的点击动作：调用fireChatFunctionsAction(actionId) */
	protected Action createChatFunctionsAction(Activity activity, final int actionId)
	{
		return new Action() {
			@Override
			public void actionPerformed(Object obj) {
				fireChatFunctionsAction(actionId);
			}
		};
	}

	/** 显示/隐藏切换 */
	public void auto()
	{
		if(moreFunctionLayout.getVisibility() == View.VISIBLE)
			hide();
		else
			show();
	}

	public void show()
	{
		if(gridView == null)
		{
			gridView = new SimpleGridView(parentActivity);
			gridView.setData(createChatFunctionsData());
			moreFunctionLayout.addView(gridView);
		}
		moreFunctionLayout.setVisibility(View.VISIBLE);
	}

	public void hide()
	{
		moreFunctionLayout.setVisibility(View.GONE);
	}
}
