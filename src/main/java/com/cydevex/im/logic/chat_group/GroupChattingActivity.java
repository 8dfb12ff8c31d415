/*
 * Drives one group's chat screen. The message list is the group's observable list from the
 * groups-message provider; the inner adapter shows it, and an observer redraws it on every change.
 * Input controls send text, images, voice, files, short videos, contacts and locations through
 * GMessageHelper and the send helpers, and picker results come back through onActivityResult by
 * request code. EventBus events from other pages open member screens, scroll, update red-packet
 * items, insert mentions, rename the group or add system notices. onResume marks this group as the
 * front chat, which GChatDataHelper checks before notifying or counting unread, and onPause clears
 * the mark.
 */
package com.cydevex.im.logic.chat_group;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cydevex.im.Const;
import com.cydevex.im.MyApplication;
import com.cydevex.im.R;
import com.cydevex.im.logic.alarm.AlarmType;
import com.cydevex.im.logic.chat_group.impl.GroupChattingMoreUIWrapperX;
import com.cydevex.im.logic.chat_group.impl.GroupsProvider;
import com.cydevex.im.logic.chat_group.utils.GChatDataHelper;
import com.cydevex.im.logic.chat_group.utils.GMessageHelper;
import com.cydevex.im.logic.chat_group.utils.GReSendHelper;
import com.cydevex.im.logic.chat_root.AbstractChattingListAdapter;
import com.cydevex.im.logic.chat_root.UserChooseResultConfirm;
import com.cydevex.im.logic.chat_root.meta.ContactMeta;
import com.cydevex.im.logic.chat_root.meta.LocationMeta;
import com.cydevex.im.logic.chat_root.meta.Message;
import com.cydevex.im.logic.chat_root.sendfile.SendFileHelper;
import com.cydevex.im.logic.chat_root.sendfile.SendFileProcessor;
import com.cydevex.im.logic.chat_root.sendimg.SendImageWrapper;
import com.cydevex.im.logic.chat_root.sendshortvideo.SendShortVideoProcessor;
import com.cydevex.im.logic.chat_root.sendvoice.SendVoiceDialog;
import com.cydevex.im.logic.flutter.MessageEvent;
import com.cydevex.im.logic.flutter.PageRouter;
import com.cydevex.im.logic.sns_group.GroupMemberActivity;
import com.cydevex.im.permission.PermissionManager;
import com.cydevex.im.utils.IntentFactory;
import com.cydevex.im.utils.NewMsgType;
import com.cydevex.im.utils.ToolKits;
import com.eva.android.ArrayListObservable;
import com.eva.android.DataLoadableActivity;
import com.eva.android.widget.WidgetUtils;
import com.eva.framework.dto.DataFromServer;
import com.noober.floatmenu.FloatMenu;
import com.noober.floatmenu.MenuItem;
import com.x52im.rainbowchat.http.logic.dto.GroupEntity;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 群聊界面.
 */
public class GroupChattingActivity extends DataLoadableActivity
{
	/** 打开群成员界面（查看/删除、邀请、选择提醒的人）的请求码 */
	private static final int REQUEST_CODE_GROUP_MEMBERS = 1009;

	/**
	 * Filled from the intent by initDataFromIntent. The gid keys every provider lookup and send
	 * here. The name is overwritten by refreshTitle and by event type 17 whenever newer group info
	 * is available.
	 */
	private String gidForInit = null;
	private String gnameForInit = null;

	private EditText txtMsg = null;
	private Button btnSend = null, btnOpenPlusFunctions = null, btnSendImage = null, btnSendVoice = null;
	private TextView viewNickName = null, viewMemberCount = null;
	private ListView listView = null;
	private GroupChattingListAdapter listAdapter = null;
	private GroupChattingMoreUIWrapperX moreUIWrapper = null;
	private SendImageWrapper menuWindowForSendPic = null;
	private SendVoiceDialog sendVoiceDialog = null;
	/**
	 * Updated on every ACTION_DOWN in dispatchTouchEvent, so the long-press menu opens at the
	 * point the finger went down.
	 */
	private Point floatMenuShowPoint = new Point();

	private ArrayListObservable<Message> chattingDatas = null;
	/**
	 * Added to chattingDatas in initViews and removed in onDestroy.
	 */
	private Observer chattingDatasObserver = new Observer()
	{
		@Override
		public void update(Observable o, Object updateType)
		{
			listAdapter.notifyDataSetChanged();
			// 群名可能被别人改了（改名的系统提示也会走到这里）
			refreshTitle(null);
			// 自己发的消息总是滚到底部，别人的消息仅在已处于底部时才跟随
			ArrayListObservable.UpdateDataToObserver utd = (ArrayListObservable.UpdateDataToObserver)updateType;
			// If the update carries an outgoing message as extra data, the list scrolls to the
			// end. If the update is null, has no extra data, or carries an incoming message, the
			// list scrolls only when the last item is already visible.
			if((utd != null && utd.getExtraData() != null && ((Message)utd.getExtraData()).isOutgoing()) || listAdapter.isLastItemVisible())
				listAdapter.showLastItem();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so onEvent receives events on the main
		// thread for the activity's whole lifetime.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// 标记该群的聊天界面在前台（用于不再通知、不计未读）
		MyApplication.getInstance(this).getIMClientManager().setCurrentFrontChattingUserUID(gidForInit);
		// Resets this group's group-chat alarm count to 0 while the screen is shown.
		MyApplication.getInstance(this).getIMClientManager().getAlarmsProvider().resetFlagNum(AlarmType.groupChatMessage, gidForInit, 0, true);
		// 群名、成员数可能在别的界面被改过
		refreshTitle(null);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MyApplication.getInstance(this).getIMClientManager().setCurrentFrontChattingUserUID(null);
		// The voice dialog is only hidden here so the same instance can be shown again; onDestroy
		// dismisses it.
		if(sendVoiceDialog != null)
			sendVoiceDialog.hide();
	}

	@Override
	protected void onDestroy()
	{
		// Detaches from the provider's list so later changes no longer reach this activity's
		// adapter.
		chattingDatas.removeObserver(chattingDatasObserver);
		if(sendVoiceDialog != null)
			sendVoiceDialog.dismiss();
		listAdapter.forParentDestraoy();
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(MessageEvent event)
	{
		// Types 4, 5 and 17 act only when the event's gid is this group; types 7, 10, 13 and 18
		// act whatever the gid. Type 13 parses gid as a double and truncates it to long, so
		// "123.0" and "123" both give 123; event.name is passed through unchanged, then the list
		// is redrawn.
		if(event.type == 4 && gidForInit.equals(event.gid))
			openGroupMembers(GroupMemberActivity.USED_FOR_INVITE_MEMBERS);
		else if(event.type == 5 && gidForInit.equals(event.gid))
			openGroupMembers(GroupMemberActivity.USED_FOR_VIEW_OR_MANAGER_MEMBERS);
		// 查找到的消息：gid中是它在列表中的位置（清空消息时gid为null）
		else if(event.type == 7 && event.gid != null)
			listView.smoothScrollToPosition(Integer.parseInt(event.gid));
		// 红包状态更新：gid中是该红包消息的时间
		else if(event.type == 13)
		{
			MyApplication.getInstance(this).getIMClientManager().getGroupsMessagesProvider()
					.updateItemMessages(this, gidForInit, (long)Double.parseDouble(event.gid), event.name);
			listAdapter.notifyDataSetChanged();
		}
		else if(event.type == 10)
			txtMsg.append(event.name + " ");
		else if(event.type == 17 && gidForInit.equals(event.gid))
		{
			gnameForInit = event.name;
			refreshTitle(null);
		}
		else if(event.type == 18)
			GChatDataHelper.addSystemInfoData(this, gidForInit, gnameForInit, event.name, 0, false, false);
	}

	@Override
	protected void initDataFromIntent()
	{
		// The parsed list holds the gid at index 0 and the group name at index 1.
		ArrayList<Object> data = IntentFactory.parseGroupChatIntent(getIntent());
		gidForInit = (String)data.get(0);
		gnameForInit = (String)data.get(1);
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		setContentView(R.layout.chatting_list_view);

		txtMsg = (EditText)findViewById(R.id.chatting_list_view_msgEdit);
		btnSendImage = (Button)findViewById(R.id.chatting_list_view_sendImgBtn);
		btnSendVoice = (Button)findViewById(R.id.chatting_list_view_voiceRecordBtn);
		btnSend = (Button)findViewById(R.id.chatting_list_view_sendBtn);
		btnOpenPlusFunctions = (Button)findViewById(R.id.chatting_list_view_plusBtn);
		viewNickName = (TextView)findViewById(R.id.chatting_list_view_nickNameView);
		viewMemberCount = (TextView)findViewById(R.id.chatting_list_view_liveStatusView);
		listView = (ListView)findViewById(R.id.chatting_list_view_listView);

		// The adapter is given the provider's data list and redraws through chattingDatasObserver;
		// the list is then shown scrolled to its last item.
		chattingDatas = MyApplication.getInstance(this).getIMClientManager().getGroupsMessagesProvider().getMessages(this, gidForInit);
		chattingDatas.addObserver(chattingDatasObserver);
		listAdapter = new GroupChattingListAdapter(this, listView);
		listView.setAdapter(listAdapter);
		listAdapter.setListData(chattingDatas.getDataList());
		listAdapter.notifyDataSetChanged();
		listAdapter.showLastItem();

		menuWindowForSendPic = new SendImageWrapper(this, (LinearLayout)findViewById(R.id.chatting_list_view_rootLL), gidForInit, Const.CHAT_TYPE_GROUP$CHAT);
		moreUIWrapper = new GroupChattingMoreUIWrapperX(this, (FrameLayout)findViewById(R.id.chatting_list_view_bottomContentFL))
		{
			@Override
			protected void fireChatFunctionsAction(int where)
			{
				doChatFunctionsAction(where);
			}
		};
		// No server load is wanted here: queryData returns null and refreshToView is empty,
		// because the messages come from the provider.
		setLoadDataOnCreate(false);
	}

	@Override
	protected void initListeners()
	{
		findViewById(R.id.chatting_list_view_backToFriendsBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		View.OnClickListener gotoGroupInfo = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The name view and the see-more button share this listener. Both open the Flutter
				// chat-messages page with the gid and the current name as query values.
				PageRouter.toFlutter("ChatMessagesPage?id=" + gidForInit + "&name=" + gnameForInit);
			}
		};
		viewNickName.setOnClickListener(gotoGroupInfo);
		findViewById(R.id.chatting_list_view_seeMoreBtn).setOnClickListener(gotoGroupInfo);
		// 点成员数：查看（群主可删除）群成员
		viewMemberCount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openGroupMembers(GroupMemberActivity.USED_FOR_VIEW_OR_MANAGER_MEMBERS);
			}
		});

		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The input is cleared from the callback passed to the async send, not right after
				// the call.
				GMessageHelper.sendPlainTextMessageAsync(GroupChattingActivity.this, gidForInit, txtMsg.getText().toString(), new Observer() {
					@Override
					public void update(Observable o, Object arg) {
						txtMsg.setText("");
					}
				});
			}
		});
		btnSendImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listAdapter.showLastItem();
				menuWindowForSendPic.showChoice();
			}
		});
		btnSendVoice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The voice dialog is created on the first granted record-audio request and reused
				// after that.
				PermissionManager.requestPermission_RECORD_AUDIO(GroupChattingActivity.this, new Observer() {
					@Override
					public void update(Observable o, Object arg) {
						if(sendVoiceDialog == null)
							sendVoiceDialog = new SendVoiceDialog(GroupChattingActivity.this, gidForInit, Const.CHAT_TYPE_GROUP$CHAT);
						sendVoiceDialog.show();
					}
				}, null);
			}
		});
		btnOpenPlusFunctions.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the keyboard before toggling the plus panel, then keeps the last message
				// in view.
				com.eva.android.ToolKits.hideInputMethod(GroupChattingActivity.this, txtMsg);
				moreUIWrapper.auto();
				listAdapter.showLastItem();
			}
		});
		txtMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moreUIWrapper.hide();
			}
		});
		txtMsg.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// count == 1 means exactly one character was inserted. Typing "@" opens the member
			// chooser with usedFor 5, but pasting "@ab" gives count 3 and does not.
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 输入了一个"@"：选择要提醒的群成员
				if(count == 1 && s.charAt(start) == '@')
					openGroupMembers(5);
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Either the send button or the plus button is visible, never both. An empty input
				// shows the plus button.
				boolean hasText = s.length() > 0;
				btnSend.setVisibility(hasText ? View.VISIBLE : View.GONE);
				btnOpenPlusFunctions.setVisibility(hasText ? View.GONE : View.VISIBLE);
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int location, long id) {
				// Out-of-range positions are ignored. Returning true consumes the long press
				// either way.
				if(listAdapter.checkIndexValid(location))
					showItemMenu(listAdapter.getListData().get(location));
				return true;
			}
		});
	}

	/** 长按消息：复制（文本）、撤回（2分钟内自己发的）、删除 */
	private void showItemMenu(final Message chattingData)
	{
		// Copy is offered only for text. Withdraw needs a type below 11, an outgoing message and a
		// date within the last 120 000 ms; for example, a message sent 90 s ago qualifies and one
		// sent 130 s ago does not. Delete is always offered.
		final ArrayList<MenuItem> menuItemList = new ArrayList<>();
		if(chattingData.getMsgType() == NewMsgType.TYPE_TEXT)
			menuItemList.add(new MenuItem().setItem("复制").setItemActionId(1));
		if(chattingData.getMsgType() < 11 && chattingData.isOutgoing()
				&& chattingData.getDate() > ToolKits.getTimeStamp() - 120 * 1000)
			menuItemList.add(new MenuItem().setItem("撤回").setItemActionId(2));
		menuItemList.add(new MenuItem().setItem("删除").setItemActionId(3));

		FloatMenu menu = new FloatMenu(this);
		menu.items(menuItemList);
		menu.setOnItemClickListener(new FloatMenu.OnItemClickListener() {
			@Override
			public void onClick(View v, int index) {
				// Menu positions shift when copy or withdraw is absent, so the clicked index is
				// mapped back to the stable action id set above.
				int actionId = menuItemList.get(index).getItemActionId();
				if(actionId == 1) {
					com.eva.android.ToolKits.copyTextToClipborad(GroupChattingActivity.this, chattingData.getText());
					WidgetUtils.showToast(GroupChattingActivity.this, "复制成功", WidgetUtils.ToastType.OK);
				}
				else if(actionId == 2)
					GMessageHelper.sendWithdrawMessageAsync(GroupChattingActivity.this, gidForInit, chattingData, null);
				else if(actionId == 3)
					MyApplication.getInstance(GroupChattingActivity.this).getIMClientManager().getGroupsMessagesProvider()
							.removeOneItemMessages(GroupChattingActivity.this, gidForInit, chattingData);
			}
		});
		menu.show(floatMenuShowPoint);
	}

	/** "+"面板中各功能（见GroupChattingMoreUIWrapperX中的id） */
	private void doChatFunctionsAction(int where)
	{
		// The literal 11 opens the red-envelope Flutter page with type=1. hide() at the end runs
		// after every branch, including an id that matches none.
		if(where == GroupChattingMoreUIWrapperX.MORE_ACTION_ID_IMAGE)
			menuWindowForSendPic.doChoosePhoto();
		else if(where == GroupChattingMoreUIWrapperX.MORE_ACTION_ID_PHOTO)
			menuWindowForSendPic.doTakePhoto();
		else if(where == 11)
			PageRouter.toFlutter("RedEnvelopePage?id=" + gidForInit + "&type=1");
		else if(where == GroupChattingMoreUIWrapperX.MORE_ACTION_ID_FILE)
			SendFileHelper.openFileChooser(this);
		else if(where == GroupChattingMoreUIWrapperX.MORE_ACTION_ID_SHORTVIDEO)
			PermissionManager.requestPermission_CAMERA_$_RECORD_AUDIO(this, new Observer() {
				@Override
				public void update(Observable o, Object arg) {
					// The recording result returns under request code 1005, which onActivityResult
					// hands to SendShortVideoProcessor.
					startActivityForResult(IntentFactory.createShortVideoRecordActivityIntent(GroupChattingActivity.this), 1005);
				}
			}, null);
		else if(where == GroupChattingMoreUIWrapperX.MORE_ACTION_ID_CONTACT)
			startActivityForResult(IntentFactory.createUserChooseActivityIntent(this, 0, Const.CHAT_TYPE_GROUP$CHAT, gidForInit), 1010);
		else if(where == GroupChattingMoreUIWrapperX.MORE_ACTION_ID_LOCATION)
			startActivityForResult(IntentFactory.createGetLocationActivityIntent(this), 1012);
		moreUIWrapper.hide();
	}

	/** 打开群成员界面：1 查看/删除群员，2 邀请入群，5 选择要提醒的人 */
	private void openGroupMembers(int usedFor)
	{
		// isOwner is false when the group's info is not found locally. Member results return under
		// REQUEST_CODE_GROUP_MEMBERS.
		GroupEntity ge = MyApplication.getInstance(this).getIMClientManager().getGroupsProvider().getGroupInfoByGid(gidForInit);
		boolean isOwner = ge != null && GroupsProvider.isGroupOwner(ge.getG_owner_user_uid());
		startActivityForResult(IntentFactory.createGroupMemberActivityIntent(this, usedFor, gidForInit, isOwner), REQUEST_CODE_GROUP_MEMBERS);
	}

	/** 标题：群名，以及群成员数（优先用群成员界面传回的） */
	private void refreshTitle(String memberCount)
	{
		// A count passed in wins over the cached one. For example, null with a cached count of
		// "12" shows "12人". With no cached group the name keeps its last value and the count shows
		// empty.
		GroupEntity ge = MyApplication.getInstance(this).getIMClientManager().getGroupsProvider().getGroupInfoByGid(gidForInit);
		if(ge != null)
			gnameForInit = ge.getG_name();
		if(memberCount == null && ge != null)
			memberCount = ge.getG_member_count();
		viewNickName.setText(gnameForInit);
		viewMemberCount.setText(memberCount == null ? "" : memberCount + "人");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Codes 1001 and 1002 go to the image wrapper even when data is null; every other code
		// stops here when data is null.
		if(requestCode == 1001 || requestCode == 1002)
			menuWindowForSendPic.onParantActivityResult(requestCode, resultCode, data);
		else if(data == null)
			return;
		else if(requestCode == REQUEST_CODE_GROUP_MEMBERS)
		{
			// 选择了要提醒的人（"@"已在输入框中）
			if(resultCode == 1007)
				txtMsg.append(data.getStringExtra("name") + " ");
			else if(data.getSerializableExtra("__updatedGroupInfo__") != null)
				MyApplication.getInstance(this).getIMClientManager().getGroupsProvider().updateGroup((GroupEntity)data.getSerializableExtra("__updatedGroupInfo__"));
			// Runs after either branch. A null extra makes refreshTitle fall back to the cached
			// member count.
			refreshTitle(data.getStringExtra("__currentGroupMemberCount__"));
		}
		else if(requestCode == 1004)
		{
			// Only the first chosen path is sent; an empty or missing list sends nothing.
			ArrayList<String> filePaths = data.getStringArrayListExtra("paths");
			if(filePaths != null && filePaths.size() > 0)
				new SendFileProcessor(this, Const.CHAT_TYPE_GROUP$CHAT, gidForInit, null, filePaths.get(0)).doSend();
		}
		else if(requestCode == 1005)
			new SendShortVideoProcessor(this, Const.CHAT_TYPE_GROUP$CHAT, gidForInit, null, data.getStringExtra("path")
					, data.getLongExtra("duration", 0), data.getBooleanExtra("reachedMaxRecordTime", false)).doSend();
		else if(requestCode == 1010)
		{
			// The contact card is sent first. The optional message is sent only from that send's
			// callback and only if it is not blank after trimming, so it follows the card.
			final ContactMeta cm = (ContactMeta)data.getSerializableExtra("selected_user");
			new UserChooseResultConfirm(this, gnameForInit, gidForInit, cm) {
				@Override
				protected void loadHeadIcon(ImageView headIcon) {
				}

				@Override
				protected void doClickOK(final String toSayContent) {
					GMessageHelper.sendContactMessageAsync(GroupChattingActivity.this, gidForInit, cm, new Observer() {
						@Override
						public void update(Observable o, Object arg) {
							if(toSayContent != null && toSayContent.trim().length() > 0)
								GMessageHelper.sendPlainTextMessageAsync(GroupChattingActivity.this, gidForInit, toSayContent, null);
						}
					});
				}

				@Override
				protected void afterClickOK(EditText editText) {
					com.eva.android.ToolKits.hideInputMethod(GroupChattingActivity.this, editText);
					listAdapter.showLastItem();
				}

				@Override
				protected void doClickCancel(EditText editText) {
					com.eva.android.ToolKits.hideInputMethod(GroupChattingActivity.this, editText);
				}
			};
		}
		else if(requestCode == 1012)
		{
			// A missing location shows a prompt dialog instead of sending.
			LocationMeta lm = (LocationMeta)data.getSerializableExtra("selected_location");
			if(lm != null)
				GMessageHelper.sendLocationMessageAsync(this, gidForInit, lm, null);
			else
				WidgetUtils.showWithDialog(this, $$(R.string.general_prompt), $$(R.string.get_location_is_null));
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		// 记下按下的位置，长按菜单在此处弹出
		if(event.getAction() == MotionEvent.ACTION_DOWN)
			floatMenuShowPoint.set((int)event.getRawX(), (int)event.getRawY());
		// Only records the point; every event is still passed on to normal dispatch.
		return super.dispatchTouchEvent(event);
	}

	@Override
	protected DataFromServer queryData(String... args)
	{
		// Nothing is loaded from a server for this screen.
		return null;
	}

	@Override
	protected void refreshToView(Object result)
	{
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Passes the request code on to PermissionManager after the default handling.
		PermissionManager.onRequestPermissionsResult(requestCode);
	}

	/** 群聊消息列表adapter：显示发送者昵称 */
	private class GroupChattingListAdapter extends AbstractChattingListAdapter
	{
		/**
		 * Shares the activity's chattingDatas and passes this group's gid and true to the base
		 * adapter.
		 */
		public GroupChattingListAdapter(Activity context, ListView listView)
		{
			super(context, listView, gidForInit, true);
		}

		@Override
		protected ArrayListObservable<Message> getChattingDatas()
		{
			return chattingDatas;
		}

		@Override
		protected boolean isShowNickName()
		{
			return true;
		}

		@Override
		protected void sendImageOrVoiceMessageAsyncImpl(int type, boolean reload, String p1, String p2)
		{
			// Only a reload sends anything, and only for image or voice types; other types and
			// non-reload calls do nothing here.
			if(reload)
			{
				if(type == NewMsgType.TYPE_IMAGE)
					GMessageHelper.sendImageMessageAsync((Activity)context, gidForInit, p1, p2, null);
				else if(type == NewMsgType.TYPE_VOICE)
					GMessageHelper.sendVoiceMessageAsync((Activity)context, gidForInit, p1, p2, null);
			}
		}

		@Override
		protected void reSendImpl(Message chattingData)
		{
			// Resending is handed to GReSendHelper with this group's gid.
			GReSendHelper.reSend((Activity)context, chattingData, gidForInit);
		}
	}
}
