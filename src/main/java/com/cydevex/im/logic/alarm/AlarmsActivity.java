/*
 * Shows the recent-chat list held by the shared AlarmsProvider. onCreate loads the provider's rows
 * for the current user, binds an adapter to the provider's data list and registers an Observer so
 * each provider change redraws the list. Tapping a row opens the matching chat or verification
 * screen by alarm type; other types only have their unread count cleared. onDestroy removes the
 * observer, pairing with the addObserver in onCreate so the long-lived provider stops calling into
 * this Activity.
 */
package com.cydevex.im.logic.alarm;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cydevex.im.MyApplication;
import com.cydevex.im.R;
import com.cydevex.im.logic.alarm.meta.AlarmDto;
import com.cydevex.im.utils.IntentFactory;
import com.eva.android.widget.AListAdapter2;
import com.eva.epc.common.util.CommonUtils;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * 主界面第一个标签页：最近聊天/消息提醒列表（置顶的及最新的在前），点击打开该条目对应的聊天界面。
 */
public class AlarmsActivity extends Activity
{
	private AlarmsProvider provider;
	private AListAdapter2<AlarmDto> listAdapter;

	/**
	 * Runs on every provider sortAndNotify, so adds, removals, flag changes and re-sorting all
	 * redraw the list.
	 */
	private Observer alarmsObserver = new Observer() {
		@Override
		public void update(Observable o, Object arg)
		{
			listAdapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarms_activity);

		provider = MyApplication.getInstance(this).getIMClientManager().getAlarmsProvider();
		// Runs before the adapter is built so the data it reads already holds this user's rows. A
		// repeat call for the same uid returns without touching the database.
		provider.loadDatasOnce();
		listAdapter = new AListAdapter2<AlarmDto>(this, R.layout.alarms_activity_item) {
			@Override
			protected ArrayList<AlarmDto> createListData()
			{
				return provider.getAlarmsData().getDataList();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				// Rows are recycled: a view is inflated only when none is offered for reuse. Every
				// field below is set again so nothing from the previous row remains.
				if(convertView == null)
					convertView = layoutInflater.inflate(itemResId, parent, false);
				AlarmDto dto = getItem(position);
				((TextView)convertView.findViewById(R.id.alarms_activity_item_titleView)).setText(dto.getTitle());
				((TextView)convertView.findViewById(R.id.alarms_activity_item_contentView)).setText(dto.getAlarmContent());
				((TextView)convertView.findViewById(R.id.alarms_activity_item_dateView)).setText(dto.getDateHuman());
				TextView flagView = (TextView)convertView.findViewById(R.id.alarms_activity_item_flagView);
				flagView.setText(dto.getFlagNum());
				// The badge shows only when the unread count parses to more than zero. For
				// example, "3" shows the badge with 3, and "0" hides it.
				flagView.setVisibility(CommonUtils.getIntValue(dto.getFlagNum()) > 0 ? View.VISIBLE : View.GONE);
				// The pinned marker is visible only for always-top rows.
				convertView.findViewById(R.id.alarms_activity_item_topView).setVisibility(dto.isAlwaysTop() ? View.VISIBLE : View.GONE);
				return convertView;
			}
		};
		ListView listView = (ListView)findViewById(R.id.alarms_activity_listView);
		// The empty view is shown while the provider's list has no rows.
		listView.setEmptyView(findViewById(R.id.alarms_activity_emptyView));
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				openAlarm(listAdapter.getItem(position));
			}
		});

		provider.getAlarmsData().addObserver(alarmsObserver);
	}

	// 打开条目对应的界面（聊天界面打开时会自己清除未读数）
	private void openAlarm(AlarmDto dto)
	{
		// Friend, temp and group chat rows open their chat screen for dataId, titled with the row
		// title. Friend-request rows open the verification screen. Any other type has no screen
		// here, so its unread count is set to 0 and saved.
		switch (dto.getAlarmType())
		{
			case AlarmType.reviceMessage:
				startActivity(IntentFactory.createChatIntent(this, dto.getDataId(), dto.getTitle()));
				break;
			case AlarmType.tempChatMessage:
				startActivity(IntentFactory.createTempChatIntent(this, dto.getDataId(), dto.getTitle()));
				break;
			case AlarmType.groupChatMessage:
				startActivity(IntentFactory.createGroupChatIntent(this, dto.getDataId(), dto.getTitle()));
				break;
			case AlarmType.addFriendRequest:
				startActivity(IntentFactory.createVerificationRemindersActivityIntent(this));
				break;
			default:
				provider.resetFlagNum(dto.getAlarmType(), dto.getDataId(), 0, true);
				break;
		}
	}

	@Override
	protected void onDestroy()
	{
		// Removes the observer added in onCreate; without this the shared provider would keep
		// notifying this destroyed Activity's adapter.
		provider.getAlarmsData().removeObserver(alarmsObserver);
		super.onDestroy();
	}
}
