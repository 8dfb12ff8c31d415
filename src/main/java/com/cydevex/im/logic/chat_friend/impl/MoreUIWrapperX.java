/*
 * Declares the numeric action ids for the chat panel's "+" extra-function grid and builds that
 * grid's entries. createChatFunctionsData pairs each id with a Chinese label and a drawable. It
 * turns the id into an action through the inherited createChatFunctionsAction, using the parent
 * activity, so each grid entry carries one of these constants. The class stays abstract, and its
 * constructor passes the activity and the layout that hosts the grid to AbstractMoreUIWrapper.
 */
package com.cydevex.im.logic.chat_friend.impl;

import android.app.Activity;
import android.widget.FrameLayout;

import com.cydevex.im.R;
import com.cydevex.im.logic.chat_root.impl.AbstractMoreUIWrapper;
import com.eva.android.widget.SimpleGridView;

import java.util.ArrayList;

/**
 * 聊天功能区“+”按钮展开区附加功能包装封装器。
 */
public abstract class MoreUIWrapperX  extends AbstractMoreUIWrapper
{
	/**
	 * Ids 1 to 9 are chained by +1: image 1, photo 2, voice 3, video 4, gift 5, file 6, short
	 * video 7, contact 8, location 9. Red packet restarts at 11 and transfer follows at 12, so no
	 * constant equals 10. A new id must not collide with these values, because the action built
	 * from it is what ties a grid entry to its id.
	 */
	public static final int MORE_ACTION_ID_IMAGE = 1;
	public static final int MORE_ACTION_ID_PHOTO = 2;
	public static final int MORE_ACTION_ID_REALTIME_VOICE_CHAT = MORE_ACTION_ID_PHOTO +1;
	public static final int MORE_ACTION_ID_REALTIME_VIDEO_CHAT = MORE_ACTION_ID_REALTIME_VOICE_CHAT +1;
	public static final int MORE_ACTION_ID_GIFT = MORE_ACTION_ID_REALTIME_VIDEO_CHAT +1;
	public static final int MORE_ACTION_ID_FILE = MORE_ACTION_ID_GIFT + 1;
	public static final int MORE_ACTION_ID_SHORTVIDEO = MORE_ACTION_ID_FILE + 1;
	public static final int MORE_ACTION_ID_CONTACT = MORE_ACTION_ID_SHORTVIDEO + 1;
	public static final int MORE_ACTION_ID_LOCATION = MORE_ACTION_ID_CONTACT + 1;
	/**
	 * A fixed literal, so inserting a chained constant above does not shift the red packet and
	 * transfer ids.
	 */
	public static final int MORE_ACTION_ID_REDKPG = 11;
	public static final int MORE_ACTION_ID_TRANSFER = MORE_ACTION_ID_REDKPG + 1;

	/**
	 * Both arguments go straight to the superclass constructor; this class declares no fields of
	 * its own.
	 */
	public MoreUIWrapperX(Activity parentActivity, FrameLayout moreFunctionLayout)
	{
		super(parentActivity, moreFunctionLayout);
	}

	@Override
	protected ArrayList<SimpleGridView.DefaultElementDTO> createChatFunctionsData() {
        // Entries come back in add order: album, camera, red packet, large file, short video,
        // transfer, location, contact card, voice call, video call, gift, 11 in all. Reordering
        // the add calls reorders the data without changing any id.
        ArrayList<SimpleGridView.DefaultElementDTO> data = new ArrayList<>();
        //照片
        data.add(new SimpleGridView.DefaultElementDTO(createChatFunctionsAction(parentActivity, MORE_ACTION_ID_IMAGE)
                , "照片"
                , parentActivity.getResources().getDrawable(R.drawable.icon_photo)));
        //拍照
        data.add(new SimpleGridView.DefaultElementDTO(createChatFunctionsAction(parentActivity, MORE_ACTION_ID_PHOTO)
                , "拍照"
                , parentActivity.getResources().getDrawable(R.drawable.icon_pz)));
        //红包
        data.add(new SimpleGridView.DefaultElementDTO(createChatFunctionsAction(parentActivity, MORE_ACTION_ID_REDKPG)
                , "红包"
                , parentActivity.getResources().getDrawable(R.drawable.icon_hb)));
        //大文件
        data.add(new SimpleGridView.DefaultElementDTO(createChatFunctionsAction(parentActivity, MORE_ACTION_ID_FILE)
                , "大文件"
                , parentActivity.getResources().getDrawable(R.drawable.icon_wj)));
        //短视频
        data.add(new SimpleGridView.DefaultElementDTO(createChatFunctionsAction(parentActivity, MORE_ACTION_ID_SHORTVIDEO)
                , "短视频"
                , parentActivity.getResources().getDrawable(R.drawable.icon_dsp)));
		//转账
		data.add(new SimpleGridView.DefaultElementDTO(createChatFunctionsAction(parentActivity, MORE_ACTION_ID_TRANSFER)
				, "转账"
				, parentActivity.getResources().getDrawable(R.drawable.icon_zhuanzhang)));
		//位置
		data.add(new SimpleGridView.DefaultElementDTO(createChatFunctionsAction(parentActivity, MORE_ACTION_ID_LOCATION)
				, "位置"
				, parentActivity.getResources().getDrawable(R.drawable.icon_weizhi)));
		//名片
		data.add(new SimpleGridView.DefaultElementDTO(createChatFunctionsAction(parentActivity, MORE_ACTION_ID_CONTACT)
				, "名片"
				, parentActivity.getResources().getDrawable(R.drawable.icon_mp)));
		// The call and gift entries come last even though their ids (3, 4, 5) are among the
		// smallest, because position follows add order, not id value.
		data.add(new SimpleGridView.DefaultElementDTO(createChatFunctionsAction(parentActivity, MORE_ACTION_ID_REALTIME_VOICE_CHAT)
				, "语音通话", parentActivity.getResources().getDrawable(R.drawable.icon_voice_call)));
		data.add(new SimpleGridView.DefaultElementDTO(createChatFunctionsAction(parentActivity, MORE_ACTION_ID_REALTIME_VIDEO_CHAT)
				, "视频通话", parentActivity.getResources().getDrawable(R.drawable.icon_video_call)));
		data.add(new SimpleGridView.DefaultElementDTO(createChatFunctionsAction(parentActivity, MORE_ACTION_ID_GIFT)
				, "礼品", parentActivity.getResources().getDrawable(R.drawable.icon_gift)));
        return data;
	}
}
