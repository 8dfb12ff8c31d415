/*
 * Popup gift list inside a chat. The constructor builds a ListView backed by a string adapter.
 * loadGiftsData fetches the catalogue through GiftsProvider's async task and fills both the gifts
 * list and the adapter. A tap sends the gift at that position to the friend, as a request or as a
 * present depending on forGetGift. The gifts list and the adapter rows must stay index-aligned,
 * because a click maps an adapter position straight into gifts.
 */
package com.cydevex.im.logic.chat_friend.gift;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cydevex.im.R;
import com.cydevex.im.logic.chat_friend.gift.meta.Gift;
import com.cydevex.im.logic.chat_friend.gift.meta.GiftsMeta;
import com.cydevex.im.logic.chat_friend.utils.MessageHelper;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * 聊天界面中的礼品选择弹出窗：列出服务端的礼品，选中一个即发给好友。
 */
public class GiftsToolsPopupWindow extends PopupWindow
{
	/** true表示向好友索要礼品，false表示送礼品给好友 */
	private boolean forGetGift = false;
	private Activity parentActivity = null;
	private String friendUid = null;

	/**
	 * Starts empty and is replaced by the loaded list when loading completes.
	 */
	private ArrayList<Gift> gifts = new ArrayList<Gift>();
	private ArrayAdapter<String> giftsAdapter = null;

	public GiftsToolsPopupWindow(boolean forGetGift, Activity parentActivity, String friendUid)
	{
		super(parentActivity);
		this.forGetGift = forGetGift;
		this.parentActivity = parentActivity;
		this.friendUid = friendUid;

		ListView listView = new ListView(parentActivity);
		// Holds display strings only; the Gift objects sit in gifts at the same positions.
		giftsAdapter = new ArrayAdapter<String>(parentActivity, android.R.layout.simple_list_item_1, new ArrayList<String>());
		listView.setAdapter(giftsAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				sendGift(gifts.get(position));
			}
		});
		setContentView(listView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Being focusable, together with the background drawable, lets the window take key events
		// and close on the back key or a touch outside.
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	public void loadGiftsData()
	{
		GiftsProvider.LoadGiftsMetaAsyncTask task = new GiftsProvider.LoadGiftsMetaAsyncTask(parentActivity);
		// Passes the cached meta, which may be null; the task loads from the server only when
		// nothing is cached.
		task.execute(GiftsProvider.getIntance().getGiftsMeta(false), new Observer() {
			@Override
			public void update(Observable o, Object giftsMeta) {
				// Replaces gifts, then rebuilds the adapter in the same order so positions stay
				// aligned. For example, three loaded gifts give three rows, each formatted from
				// the item pattern with its name and price.
				gifts = ((GiftsMeta)giftsMeta).getGifts();
				giftsAdapter.clear();
				for(Gift g : gifts)
					giftsAdapter.add(MessageFormat.format(parentActivity.getString(R.string.chatting_gift_item), g.getGift_name(), g.getPrice()));
			}
		});
	}

	private void sendGift(Gift g)
	{
		if(forGetGift)
			MessageHelper.sendGift$For$GetMessageAsync(parentActivity, friendUid, g.getIdent(), null);
		else
			MessageHelper.sendGift$For$SendMessageAsync(parentActivity, friendUid, g.getIdent(), null);
		// Closes without waiting for the send to finish; the callback passed to the send is null.
		dismiss();
	}

	/** 父Activity恢复时调用（本窗口没有暂停时需要释放的东西，无事可做）。 */
	public void forParentResume()
	{
	}

	/** 父Activity暂停/销毁时调用：关闭弹出窗。 */
	public void forParentPause()
	{
		dismiss();
	}

	/** 父Activity收到请求码1003的结果时调用：重新加载礼品列表。 */
	public void forParentAvtivityResult()
	{
		loadGiftsData();
	}
}
