/*
 * Supplies the extension panel of the guest chat screen with its eight function entries, each
 * pairing a label and icon with an action built from one of the MORE_ACTION_ID constants. The
 * activity and root view go to the base wrapper, and parentActivity, used here for actions and
 * resources, comes from it; this class only fills in the grid data.
 */
package com.cydevex.im.logic.chat_guest;

import android.app.Activity;
import android.widget.FrameLayout;

import com.cydevex.im.R;
import com.cydevex.im.logic.chat_root.impl.AbstractMoreUIWrapper;
import com.eva.android.widget.SimpleGridView;

import java.util.ArrayList;

/**
 * 聊天UI模块中的"更多功能UI"包装类的公共父类。用于匿名聊天界面的"扩展面板等"功能界面的逻辑。
 */
public abstract class TMoreUIWrapperX extends AbstractMoreUIWrapper
{
	/**
	 * Action IDs tell the entries apart when createChatFunctionsAction builds each one; the values
	 * jump from 6 to 11, so they are not positions in the grid.
	 */
	public final static int MORE_ACTION_ID_IMAGE = 1;
	public final static int MORE_ACTION_ID_PHOTO = 2;
	public final static int MORE_ACTION_ID_FILE = 3;
	public final static int MORE_ACTION_ID_SHORTVIDEO = 4;
	public final static int MORE_ACTION_ID_CONTACT = 5;
	public final static int MORE_ACTION_ID_LOCATION = 6;
	public final static int MORE_ACTION_ID_REDKPG = 11;
	public final static int MORE_ACTION_ID_TRANSFER = 12;

	public TMoreUIWrapperX(Activity context, FrameLayout rootView)
	{
		super(context, rootView);
	}

	@Override
	protected ArrayList<SimpleGridView.DefaultElementDTO> createChatFunctionsData()
	{
		// List order follows the add calls; the comments group them as two rows of four.
		ArrayList<SimpleGridView.DefaultElementDTO> data = new ArrayList<>();

		// 一行
		data.add(new SimpleGridView.DefaultElementDTO(createChatFunctionsAction(parentActivity, MORE_ACTION_ID_IMAGE), "照片", parentActivity.getResources().getDrawable(R.drawable.icon_photo)));
		// The IMAGE entry is labelled as picking a photo and the PHOTO entry as taking one, so the
		// labels, not the constant names, say which is which.
		data.add(new SimpleGridView.DefaultElementDTO(createChatFunctionsAction(parentActivity, MORE_ACTION_ID_PHOTO), "拍照", parentActivity.getResources().getDrawable(R.drawable.icon_pz)));
		data.add(new SimpleGridView.DefaultElementDTO(createChatFunctionsAction(parentActivity, MORE_ACTION_ID_REDKPG), "红包", parentActivity.getResources().getDrawable(R.drawable.icon_hb)));
		data.add(new SimpleGridView.DefaultElementDTO(createChatFunctionsAction(parentActivity, MORE_ACTION_ID_FILE), "大文件", parentActivity.getResources().getDrawable(R.drawable.icon_wj)));

		// 二行
		data.add(new SimpleGridView.DefaultElementDTO(createChatFunctionsAction(parentActivity, MORE_ACTION_ID_SHORTVIDEO), "短视频", parentActivity.getResources().getDrawable(R.drawable.icon_dsp)));
		data.add(new SimpleGridView.DefaultElementDTO(createChatFunctionsAction(parentActivity, MORE_ACTION_ID_TRANSFER), "转账", parentActivity.getResources().getDrawable(R.drawable.icon_zhuanzhang)));
		data.add(new SimpleGridView.DefaultElementDTO(createChatFunctionsAction(parentActivity, MORE_ACTION_ID_LOCATION), "位置", parentActivity.getResources().getDrawable(R.drawable.icon_weizhi)));
		data.add(new SimpleGridView.DefaultElementDTO(createChatFunctionsAction(parentActivity, MORE_ACTION_ID_CONTACT), "名片", parentActivity.getResources().getDrawable(R.drawable.icon_mp)));

		return data;
	}
}
