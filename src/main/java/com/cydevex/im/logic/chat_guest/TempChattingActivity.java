/*
 * Shows a temporary chat with one user. The uid and display name come from the launching intent.
 * The message list is the provider's observable list for that uid, and the activity observes it to
 * refresh its adapter. Text is sent from the input box, voice through a lazily created dialog, and
 * other content through the "+" panel. The panel either starts child activities, whose results
 * come back through onActivityResult by request code, or opens Flutter pages. While the activity
 * is in front, the IM client manager records its uid and the chat's unread count is reset.
 */
package com.cydevex.im.logic.chat_guest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cydevex.im.Const;
import com.cydevex.im.MyApplication;
import com.cydevex.im.R;
import com.cydevex.im.logic.alarm.AlarmType;
import com.cydevex.im.logic.chat_guest.utils.TMessageHelper;
import com.cydevex.im.logic.chat_guest.utils.TReSendHelper;
import com.cydevex.im.logic.chat_root.AbstractChattingListAdapter;
import com.cydevex.im.logic.chat_root.meta.ContactMeta;
import com.cydevex.im.logic.chat_root.meta.LocationMeta;
import com.cydevex.im.logic.chat_root.meta.Message;
import com.cydevex.im.logic.chat_root.sendfile.SendFileHelper;
import com.cydevex.im.logic.chat_root.sendfile.SendFileProcessor;
import com.cydevex.im.logic.chat_root.sendimg.SendImageWrapper;
import com.cydevex.im.logic.chat_root.sendshortvideo.SendShortVideoProcessor;
import com.cydevex.im.logic.chat_root.sendvoice.SendVoiceDialog;
import com.cydevex.im.logic.flutter.PageRouter;
import com.cydevex.im.permission.PermissionManager;
import com.cydevex.im.utils.IntentFactory;
import com.cydevex.im.utils.NewMsgType;
import com.eva.android.ArrayListObservable;
import com.eva.android.DataLoadableActivity;
import com.eva.android.widget.WidgetUtils;
import com.eva.framework.dto.DataFromServer;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * 临时聊天界面（与非好友聊天）：消息列表、文本输入发送、“+”功能面板及消息重发。
 */
public class TempChattingActivity extends DataLoadableActivity
{
	/**
	 * Filled by initDataFromIntent, then used as the peer id and title by every view, send and
	 * resend in this activity.
	 */
	private String tempChatUIDForInit = null;
	private String tempChatNameForInit = null;

	private EditText txtMsg = null;
	private Button btnSend = null, btnOpenPlusFunctions = null;
	private ListView listView = null;
	private TempChattingListAdapter listAdapter = null;
	private TMoreUIWrapperX moreUIWrapper = null;
	private SendImageWrapper menuWindowForSendPic = null;
	private SendVoiceDialog sendVoiceDialog = null;

	private ArrayListObservable<Message> chattingDatas = null;
	/**
	 * Runs on every change to the shared message list, redrawing the rows and scrolling to the
	 * newest one.
	 */
	private Observer chattingDatasObserver = new Observer() {
		@Override
		public void update(Observable o, Object arg)
		{
			listAdapter.notifyDataSetChanged();
			listAdapter.showLastItem();
		}
	};

	@Override
	protected void initDataFromIntent()
	{
		// The parsed list carries the peer uid at index 0 and the display name at index 1.
		ArrayList<Object> data = IntentFactory.parseTempChatIntent(getIntent());
		tempChatUIDForInit = (String)data.get(0);
		tempChatNameForInit = (String)data.get(1);
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		setContentView(R.layout.chatting_list_view);

		txtMsg = (EditText)findViewById(R.id.chatting_list_view_msgEdit);
		btnSend = (Button)findViewById(R.id.chatting_list_view_sendBtn);
		btnOpenPlusFunctions = (Button)findViewById(R.id.chatting_list_view_plusBtn);
		listView = (ListView)findViewById(R.id.chatting_list_view_listView);
		((TextView)findViewById(R.id.chatting_list_view_nickNameView)).setText(tempChatNameForInit);
		((TextView)findViewById(R.id.chatting_list_view_liveStatusView)).setText(R.string.temp_chat_status);
		// 临时聊天只提供文本、语音发送和“+”面板
		btnSend.setVisibility(View.VISIBLE);
		// The image and see-more buttons are hidden here. Images are reached through the "+" panel
		// instead.
		findViewById(R.id.chatting_list_view_sendImgBtn).setVisibility(View.GONE);
		findViewById(R.id.chatting_list_view_seeMoreBtn).setVisibility(View.GONE);

		// 消息数据须在adapter创建前取得（adapter构造时即读取它）
		chattingDatas = MyApplication.getInstance(this).getIMClientManager().getMessagesProvider().getMessages(this, tempChatUIDForInit);
		// Registered on the provider's list and removed again in onDestroy, so later changes no
		// longer reach this activity's adapter.
		chattingDatas.addObserver(chattingDatasObserver);
		listAdapter = new TempChattingListAdapter(this, listView);
		listView.setAdapter(listAdapter);
		// Opens the chat scrolled to the newest message.
		listAdapter.showLastItem();

		// Image picking and photo taking are handled by this wrapper. Their results come back as
		// request codes 1001 and 1002 in onActivityResult.
		menuWindowForSendPic = new SendImageWrapper(this, findViewById(R.id.chatting_list_view_rootLL), tempChatUIDForInit, Const.CHAT_TYPE_GUEST$CHAT);
		moreUIWrapper = new TMoreUIWrapperX(this, (FrameLayout)findViewById(R.id.chatting_list_view_bottomContentFL))
		{
			@Override
			protected void fireChatFunctionsAction(int where)
			{
				// The request codes used here (1005, 1010, 1012) must match the branches in
				// onActivityResult, or the chosen content is never sent.
				switch (where)
				{
					case MORE_ACTION_ID_IMAGE:
						menuWindowForSendPic.doChoosePhoto();
						break;
					case MORE_ACTION_ID_PHOTO:
						menuWindowForSendPic.doTakePhoto();
						break;
					case MORE_ACTION_ID_FILE:
						SendFileHelper.openFileChooser(TempChattingActivity.this);
						break;
					case MORE_ACTION_ID_SHORTVIDEO:
						startActivityForResult(IntentFactory.createShortVideoRecordActivityIntent(TempChattingActivity.this), 1005);
						break;
					case MORE_ACTION_ID_CONTACT:
						startActivityForResult(IntentFactory.createUserChooseActivityIntent(TempChattingActivity.this, 0
								, Const.CHAT_TYPE_GUEST$CHAT, tempChatUIDForInit), 1010);
						break;
					case MORE_ACTION_ID_LOCATION:
						startActivityForResult(IntentFactory.createGetLocationActivityIntent(TempChattingActivity.this), 1012);
						break;
					case MORE_ACTION_ID_REDKPG:
						// The Flutter route gets the peer uid as a query parameter. The transfer
						// route below works the same way but without a type parameter.
						PageRouter.toFlutter("RedEnvelopePage?id=" + tempChatUIDForInit + "&type=0");
						break;
					case MORE_ACTION_ID_TRANSFER:
						PageRouter.toFlutter("TransferPage?id=" + tempChatUIDForInit);
						break;
					default:
						break;
				}
				// The panel is hidden after every action, including unknown ids that do nothing.
				this.hide();
			}
		};

		// queryData returns null and refreshToView is empty, so nothing is loaded through the base
		// class. Rows come only from the provider list taken in this method.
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
		btnOpenPlusFunctions.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the panel, then scrolls so the last message stays visible above it.
				moreUIWrapper.auto();
				listAdapter.showLastItem();
			}
		});
		findViewById(R.id.chatting_list_view_voiceRecordBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is created on the first granted permission and reused afterwards.
				// onPause hides it and onDestroy dismisses it.
				PermissionManager.requestPermission_RECORD_AUDIO(TempChattingActivity.this, new Observer() {
					@Override
					public void update(Observable o, Object arg) {
						if(sendVoiceDialog == null)
							sendVoiceDialog = new SendVoiceDialog(TempChattingActivity.this, tempChatUIDForInit, Const.CHAT_TYPE_GUEST$CHAT);
						sendVoiceDialog.show();
					}
				}, null);
			}
		});
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The input is cleared only in the success observer, so the typed text stays if
				// the send fails.
				TMessageHelper.sendPlainTextMessageAsync(TempChattingActivity.this, tempChatUIDForInit, tempChatNameForInit
						, txtMsg.getText().toString(), new Observer() {
					@Override
					public void update(Observable o, Object arg) {
						txtMsg.setText("");
					}
				});
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Set while this chat is in front and reset to null in onPause.
		MyApplication.getInstance(this).getIMClientManager().setCurrentFrontTempChattingUserUID(tempChatUIDForInit);
		// 清除该临时聊天的未读数
		MyApplication.getInstance(this).getIMClientManager().getAlarmsProvider()
				.resetFlagNum(AlarmType.tempChatMessage, tempChatUIDForInit, 0, true);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MyApplication.getInstance(this).getIMClientManager().setCurrentFrontTempChattingUserUID(null);
		if(sendVoiceDialog != null)
			sendVoiceDialog.hide();
	}

	@Override
	protected void onDestroy()
	{
		// Must happen before the adapter is torn down, so a late list change cannot call into it.
		chattingDatas.removeObserver(chattingDatasObserver);
		if(sendVoiceDialog != null)
			sendVoiceDialog.dismiss();
		listAdapter.forParentDestraoy();
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Image results go to the wrapper even when data is null. Every other request code needs
		// data, and with none it is ignored.
		if(requestCode == 1001 || requestCode == 1002)
			menuWindowForSendPic.onParantActivityResult(requestCode, resultCode, data);
		else if(data == null)
			return;
		else if(requestCode == 1004)
		{
			// Only the first chosen path is sent.
			ArrayList<String> filePaths = data.getStringArrayListExtra("paths");
			if(filePaths != null && filePaths.size() > 0)
				new SendFileProcessor(this, Const.CHAT_TYPE_GUEST$CHAT, tempChatUIDForInit, tempChatNameForInit, filePaths.get(0)).doSend();
		}
		else if(requestCode == 1005)
			new SendShortVideoProcessor(this, Const.CHAT_TYPE_GUEST$CHAT, tempChatUIDForInit, tempChatNameForInit
					, data.getStringExtra("path"), data.getLongExtra("duration", 0), data.getBooleanExtra("reachedMaxRecordTime", false)).doSend();
		else if(requestCode == 1010)
			TMessageHelper.sendContactMessageAsync(this, tempChatUIDForInit, tempChatNameForInit, (ContactMeta)data.getSerializableExtra("selected_user"), null);
		else if(requestCode == 1012)
		{
			// A null location shows a prompt dialog instead of sending anything.
			LocationMeta lm = (LocationMeta)data.getSerializableExtra("selected_location");
			if(lm != null)
				TMessageHelper.sendLocationMessageAsync(this, tempChatUIDForInit, tempChatNameForInit, lm, null);
			else
				WidgetUtils.showWithDialog(this, $$(R.string.general_prompt), $$(R.string.get_location_is_null));
		}
	}

	@Override
	protected DataFromServer queryData(String... args)
	{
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
		// Passes the request code on to PermissionManager, which was asked for RECORD_AUDIO by the
		// voice button listener.
		PermissionManager.onRequestPermissionsResult(requestCode);
	}

	/**
	 * 临时聊天消息列表adapter。
	 */
	private class TempChattingListAdapter extends AbstractChattingListAdapter
	{
		public TempChattingListAdapter(Activity context, ListView listView)
		{
			super(context, listView, tempChatUIDForInit, true);
		}

		@Override
		protected ArrayListObservable<Message> getChattingDatas()
		{
			// Returns the activity's own list, which is why that list must be set before this
			// adapter is built.
			return chattingDatas;
		}

		@Override
		protected void sendImageOrVoiceMessageAsyncImpl(int type, boolean reload, String p1, String p2)
		{
			// Only a reload triggers a send, and only for image or voice. p1 and p2 are passed to
			// TMessageHelper unchanged, and any other type is ignored.
			if(reload)
			{
				if(type == NewMsgType.TYPE_IMAGE)
					TMessageHelper.sendImageMessageAsync((Activity)context, tempChatUIDForInit, tempChatNameForInit, p1, p2, null);
				else if(type == NewMsgType.TYPE_VOICE)
					TMessageHelper.sendVoiceMessageAsync((Activity)context, tempChatUIDForInit, tempChatNameForInit, p1, p2, null);
			}
		}

		@Override
		protected void reSendImpl(Message chattingData)
		{
			// Resending is handed to TReSendHelper together with this chat's uid and display name.
			TReSendHelper.reSend((Activity)context, chattingData, tempChatUIDForInit, tempChatNameForInit);
		}
	}
}
