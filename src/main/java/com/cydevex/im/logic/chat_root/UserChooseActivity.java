/*
 * Lists the user's friends, leaving out the uid given at index 2 of the intent data. Each row
 * shows "nickname (uid)". Tapping a row ends the activity with RESULT_OK and a ContactMeta built
 * from that friend in the "selected_user" extra, which TempChattingActivity reads for request code
 * 1010.
 */
package com.cydevex.im.logic.chat_root;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cydevex.im.MyApplication;
import com.cydevex.im.R;
import com.cydevex.im.logic.chat_root.meta.ContactMeta;
import com.cydevex.im.utils.IntentFactory;
import com.eva.android.widget.BaseActivity;
import com.x52im.rainbowchat.http.logic.dto.RosterElementEntity;

import java.util.ArrayList;

/**
 * 选择一位好友（发送名片用）：结果以ContactMeta放在extra "selected_user"中返回。
 */
public class UserChooseActivity extends BaseActivity
{
	private ArrayList<RosterElementEntity> friends = new ArrayList<RosterElementEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_choose_list);

		// 名片的接收方本人不在可选之列
		String toUid = (String) IntentFactory.parseUserChooseActivityIntent(getIntent()).get(2);
		// names and friends are filled in step, so a list position in the adapter indexes the same
		// friend.
		ArrayList<String> names = new ArrayList<String>();
		for(RosterElementEntity re : MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider()
				.getRosterData(this, false).getDataList())
		{
			if(!re.getUser_uid().equals(toUid))
			{
				friends.add(re);
				names.add(re.getNickname() + " (" + re.getUser_uid() + ")");
			}
		}

		ListView listView = (ListView) findViewById(R.id.user_choose_listView);
		listView.setEmptyView(findViewById(R.id.user_choose_emptyView));
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				RosterElementEntity re = friends.get(position);
				// Only the uid and nickname are returned, and the activity finishes right away.
				setResult(Activity.RESULT_OK, new Intent().putExtra("selected_user", new ContactMeta(re.getUser_uid(), re.getNickname())));
				finish();
			}
		});
	}
}
