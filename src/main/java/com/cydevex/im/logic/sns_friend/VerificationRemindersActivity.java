/*
 * Lists pending add-friend requests by filtering the alarms provider's shared list down to
 * addFriendRequest entries, and rebuilds that filtered copy whenever the observed list changes.
 * Each row's agree and reject buttons send the matching process-request command for that row's uid
 * on a background thread. On a 0 result the entry is removed from the provider. Resuming resets
 * each listed request's unread count. The observer is added in onCreate and removed in onDestroy.
 */
package com.cydevex.im.logic.sns_friend;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cydevex.im.MyApplication;
import com.cydevex.im.R;
import com.cydevex.im.logic.alarm.AlarmType;
import com.cydevex.im.logic.alarm.AlarmsProvider;
import com.cydevex.im.logic.alarm.meta.AlarmDto;
import com.cydevex.im.logic.chat_friend.utils.MessageHelper;
import com.eva.android.widget.AListAdapter2;
import com.eva.android.widget.BaseActivity;
import com.eva.android.widget.WidgetUtils;
import com.x52im.rainbowchat.im.dto.CMDBody4ProcessFriendRequest;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * 待处理的加好友请求（实时收到的及离线的，即最近消息中的加好友请求条目），可同意或拒绝。
 */
public class VerificationRemindersActivity extends BaseActivity
{
	private AlarmsProvider provider;
	/**
	 * refreshRequests clears and refills this same list object, which createListData hands to the
	 * adapter, and then notifies the adapter.
	 */
	private ArrayList<AlarmDto> requests = new ArrayList<AlarmDto>();
	private AListAdapter2<AlarmDto> listAdapter;

	/**
	 * Fires on any change to the provider's alarms list and rebuilds the filtered requests.
	 */
	private Observer alarmsObserver = new Observer() {
		@Override
		public void update(Observable o, Object arg)
		{
			refreshRequests();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verification_reminders);

		provider = MyApplication.getInstance(this).getIMClientManager().getAlarmsProvider();
		// Called before the observer is attached and before the first refresh reads getDataList.
		provider.loadDatasOnce();
		listAdapter = new AListAdapter2<AlarmDto>(this, R.layout.verification_reminders_item) {
			@Override
			protected ArrayList<AlarmDto> createListData()
			{
				return requests;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				// Rows are recycled. A reused view keeps its inflated layout, while the texts and
				// click listeners are reset for the current position on every bind.
				if(convertView == null)
					convertView = layoutInflater.inflate(itemResId, parent, false);
				// Row text is the title followed by the data id in parentheses; for example, title
				// T with id 123 shows T (123).
				final AlarmDto dto = getItem(position);
				((TextView)convertView.findViewById(R.id.verification_reminders_item_nameView)).setText(dto.getTitle() + " (" + dto.getDataId() + ")");
				((TextView)convertView.findViewById(R.id.verification_reminders_item_descView)).setText(dto.getAlarmContent());
				convertView.findViewById(R.id.verification_reminders_item_agreeBtn).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// dto is captured on each bind, so the buttons of a recycled row act on
						// the request it now shows.
						processRequest(dto, true);
					}
				});
				convertView.findViewById(R.id.verification_reminders_item_rejectBtn).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						processRequest(dto, false);
					}
				});
				return convertView;
			}
		};
		ListView listView = (ListView)findViewById(R.id.verification_reminders_listView);
		// The empty view shows when the filtered list has no requests.
		listView.setEmptyView(findViewById(R.id.verification_reminders_emptyView));
		listView.setAdapter(listAdapter);

		provider.getAlarmsData().addObserver(alarmsObserver);
		refreshRequests();
	}

	@Override
	protected void onResume()
	{
		// The loop below walks a copy of requests, so the iteration is not disturbed if the
		// observer refills requests while flags are reset.
		super.onResume();
		// 请求已被看到：清除未读数
		for(AlarmDto dto : new ArrayList<AlarmDto>(requests))
			provider.resetFlagNum(AlarmType.addFriendRequest, dto.getDataId(), 0, true);
	}

	@Override
	protected void onDestroy()
	{
		// Matches the addObserver in onCreate; without it the provider's list keeps a reference to
		// this destroyed activity and keeps calling it.
		provider.getAlarmsData().removeObserver(alarmsObserver);
		super.onDestroy();
	}

	private void refreshRequests()
	{
		// Cleared first so entries are not duplicated. The order follows the provider's list.
		requests.clear();
		for(AlarmDto dto : provider.getAlarmsData().getDataList())
		{
			if(dto.getAlarmType() == AlarmType.addFriendRequest)
				requests.add(dto);
		}
		listAdapter.notifyDataSetChanged();
	}

	// 同意或拒绝：发给服务端，成功后该请求条目被删除（同意时双方由服务端加为好友并各自收到新好友信息）
	private void processRequest(final AlarmDto dto, final boolean agree)
	{
		final CMDBody4ProcessFriendRequest body = new CMDBody4ProcessFriendRequest();
		// The command carries the local uid and the requester's uid, which is the alarm's data id.
		body.setLocalUserUid(MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo().getUser_uid());
		body.setFriendUserUid(dto.getDataId());
		new AsyncTask<Object, Integer, Integer>() {
			@Override
			protected Integer doInBackground(Object... params)
			{
				// Off the UI thread because the send blocks. Agree and reject differ only in which
				// message is sent.
				return agree ? MessageHelper.sendProcessAdd$Friend$Req_B$To$Server_AGREEMessage(VerificationRemindersActivity.this, body)
						: MessageHelper.sendProcessAdd$Friend$Req_B$To$Server_REJECTMessage(VerificationRemindersActivity.this, body);
			}

			@Override
			protected void onPostExecute(Integer code)
			{
				// The index is looked up when the send completes, because the provider's list may
				// have changed while it ran.
				if(code == 0)
					provider.removeAlarm(VerificationRemindersActivity.this, provider.getAlarmsData().getDataList().indexOf(dto), true);
				else
					WidgetUtils.showToast(VerificationRemindersActivity.this, getString(R.string.chat_message_send_error), WidgetUtils.ToastType.ERROR);
			}
		}.execute();
	}
}
