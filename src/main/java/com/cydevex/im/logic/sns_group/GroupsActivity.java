/*
 * Shows a list of groups headed by a fixed world-chat entry, followed by the groups in the groups
 * provider's observable list, and opens that group's chat when a row is tapped. The shown list is
 * a local copy, rebuilt on creation, on each resume and whenever the observed list changes. The
 * observer is detached in onDestroy.
 */
package com.cydevex.im.logic.sns_group;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cydevex.im.MyApplication;
import com.cydevex.im.R;
import com.cydevex.im.logic.chat_group.impl.GroupsProvider;
import com.cydevex.im.utils.IntentFactory;
import com.eva.android.ArrayListObservable;
import com.x52im.rainbowchat.http.logic.dto.GroupEntity;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * 群列表界面：世界频道及GroupsProvider中的群，点击进入群聊.
 */
public class GroupsActivity extends Activity
{
	/**
	 * Backs the ArrayAdapter directly, so refreshGroups changes this list in place and then
	 * notifies the adapter. Position 0 always holds the world-chat entry.
	 */
	private final ArrayList<GroupEntity> shownGroups = new ArrayList<>();
	private ArrayAdapter<GroupEntity> adapter = null;
	private ArrayListObservable<GroupEntity> groupsListData = null;
	private final Observer groupsObserver = new Observer()
	{
		@Override
		public void update(Observable o, Object arg)
		{
			refreshGroups();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle(R.string.groups_list_title);

		ListView listView = new ListView(this);
		adapter = new ArrayAdapter<GroupEntity>(this, android.R.layout.simple_list_item_1, shownGroups)
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				TextView tv = (TextView)super.getView(position, convertView, parent);
				GroupEntity ge = getItem(position);
				// The member count is shown in parentheses only when present; for example, name
				// Team with count 5 shows Team(5), and with a null count just Team.
				tv.setText(ge.getG_name() + (ge.getG_member_count() == null ? "" : "(" + ge.getG_member_count() + ")"));
				return tv;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Positions index shownGroups directly, including the world-chat row at 0.
				GroupEntity ge = shownGroups.get(position);
				startActivity(IntentFactory.createGroupChatIntent(GroupsActivity.this, ge.getG_id(), ge.getG_name()));
			}
		});
		setContentView(listView);

		groupsListData = MyApplication.getInstance(this).getIMClientManager().getGroupsProvider().getGroupsListData(this, false);
		// Attached before the first refresh so that later changes to the provider's list also
		// rebuild the shown list.
		groupsListData.addObserver(groupsObserver);
		refreshGroups();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// 群名、成员数可能在别的界面被改过
		refreshGroups();
	}

	@Override
	protected void onDestroy()
	{
		groupsListData.removeObserver(groupsObserver);
		super.onDestroy();
	}

	private void refreshGroups()
	{
		shownGroups.clear();
		// Re-added on every rebuild because clear() removed it.
		shownGroups.add(GroupsProvider.getDefaultWordChatEntity());
		shownGroups.addAll(groupsListData.getDataList());
		adapter.notifyDataSetChanged();
	}
}
