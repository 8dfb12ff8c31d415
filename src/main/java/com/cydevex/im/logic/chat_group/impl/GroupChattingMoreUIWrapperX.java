/*
 * Builds the entries of the group chat "more" function grid: each entry pairs an action from
 * createChatFunctionsAction with a Chinese label and a drawable. The action ids declared here are
 * what createChatFunctionsAction receives, so whatever handles those ids must agree with them.
 */
package com.cydevex.im.logic.chat_group.impl;

import android.app.Activity;
import android.widget.FrameLayout;

import com.cydevex.im.R;
import com.cydevex.im.logic.chat_root.impl.AbstractMoreUIWrapper;
import com.eva.android.widget.SimpleGridView;

import java.util.ArrayList;

public abstract class GroupChattingMoreUIWrapperX extends AbstractMoreUIWrapper
{
	/**
	 * Action ids passed to createChatFunctionsAction; the position of an entry in the grid comes
	 * from the order in createChatFunctionsData, not from these values.
	 */
	public static final int MORE_ACTION_ID_IMAGE = 1;
	public static final int MORE_ACTION_ID_PHOTO = 2;
	public static final int MORE_ACTION_ID_FILE = 3;
	public static final int MORE_ACTION_ID_SHORTVIDEO = 4;
	public static final int MORE_ACTION_ID_CONTACT = 5;
	public static final int MORE_ACTION_ID_LOCATION = 6;
	
	public GroupChattingMoreUIWrapperX(Activity parentActivity, FrameLayout rootView)
	{
		super(parentActivity, rootView);
	}

	/**
	 * Returns false in this class; subclasses can override it to report the BBS case.
	 */
	protected boolean isForBBS()
	{
		return false;
	}

	@Override
	protected ArrayList<SimpleGridView.DefaultElementDTO>  createChatFunctionsData()
	{
		ArrayList<SimpleGridView.DefaultElementDTO> datas = new ArrayList<SimpleGridView.DefaultElementDTO>();

		datas.add(new SimpleGridView.DefaultElementDTO(createChatFunctionsAction(parentActivity, MORE_ACTION_ID_IMAGE), "照片",
				parentActivity.getResources().getDrawable(R.drawable.icon_photo)));
		datas.add(new SimpleGridView.DefaultElementDTO(createChatFunctionsAction(parentActivity, MORE_ACTION_ID_PHOTO),
				"拍照", parentActivity.getResources().getDrawable(R.drawable.icon_pz)));
		datas.add(new SimpleGridView.DefaultElementDTO(createChatFunctionsAction(parentActivity, 11),
				"红包", parentActivity.getResources().getDrawable(R.drawable.icon_hb)));
		datas.add(new SimpleGridView.DefaultElementDTO(createChatFunctionsAction(parentActivity, MORE_ACTION_ID_FILE),
				"大文件", parentActivity.getResources().getDrawable(R.drawable.icon_wj)));
		datas.add(new SimpleGridView.DefaultElementDTO(createChatFunctionsAction(parentActivity, MORE_ACTION_ID_SHORTVIDEO),
				"短视频", parentActivity.getResources().getDrawable(R.drawable.icon_dsp)));
		datas.add(new SimpleGridView.DefaultElementDTO(createChatFunctionsAction(parentActivity, MORE_ACTION_ID_LOCATION),
				"位置", parentActivity.getResources().getDrawable(R.drawable.icon_weizhi)));
		datas.add(new SimpleGridView.DefaultElementDTO(createChatFunctionsAction(parentActivity, MORE_ACTION_ID_CONTACT),
				"名片", parentActivity.getResources().getDrawable(R.drawable.icon_mp)));
		return datas;
	}
}
