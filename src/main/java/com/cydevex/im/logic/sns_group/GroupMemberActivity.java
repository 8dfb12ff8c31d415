/*
 * Shows a selectable list of people for one group and reuses it for five modes picked by an
 * integer in the Intent: building a new group from friends, viewing members or (as owner) removing
 * them, inviting friends who are not yet members, choosing a new owner, and, with mode 5, picking
 * one member to mention. The mode read in initDataFromIntent drives the title, the loading branch
 * in queryData and refreshToView, and every click handler. Selection is a flag on each shared
 * GroupMemberEntity, and the adapter's notifyDataSetChanged recomputes the confirm button from it.
 * The confirm button starts SubmitCreateGroupAsyncTask or OperationsAsyncTask, which update the
 * local group cache, add a system message and close the screen.
 */
package com.cydevex.im.logic.sns_group;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cydevex.im.MyApplication;
import com.cydevex.im.R;
import com.cydevex.im.logic.chat_group.impl.GroupsProvider;
import com.cydevex.im.logic.chat_group.utils.GChatDataHelper;
import com.cydevex.im.logic.chat_root.sendlocation.utils.LocationSPUtils;
import com.cydevex.im.logic.flutter.HiFlutterBridge;
import com.cydevex.im.logic.flutter.PageRouter;
import com.cydevex.im.logic.more.avatar.AvatarHelper;
import com.cydevex.im.network.http.HttpRestHelper;
import com.cydevex.im.utils.BroadcastToolKits;
import com.cydevex.im.utils.IntentFactory;
import com.cydevex.im.utils.ToolKits;
import com.eva.android.ArrayListObservable;
import com.eva.android.DataLoadableActivity;
import com.eva.android.widget.AListAdapter2;
import com.eva.android.widget.AsyncBitmapLoader;
import com.eva.android.widget.DataLoadingAsyncTask;
import com.eva.android.widget.WidgetUtils;
import com.eva.android.widget.alert.AlertDialog;
import com.eva.epc.common.util.CommonUtils;
import com.eva.framework.dto.DataFromServer;
import com.x52im.rainbowchat.http.logic.dto.GroupEntity;
import com.x52im.rainbowchat.http.logic.dto.GroupMemberEntity;
import com.x52im.rainbowchat.http.logic.dto.RosterElementEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 群成员列表界面。
 * */
public class GroupMemberActivity extends DataLoadableActivity
{
	private static final String TAG = GroupMemberActivity.class.getSimpleName();

	// ******************* for Views STARTED
	private ViewGroup addGroupLL = null;
	/**
	 * The title bar's right button, used as the confirm or delete action; its label, colours and
	 * enabled state follow the current selection count.
	 */
	private Button btnOK = null;
	private ListView groupListView = null;
	private EditText editText;
	private GroupMemberListAdapter groupListAdapter;

	/**
	 * The list the adapter currently shows: a filtered copy while the search box has text,
	 * otherwise the same list object as staticListData2. Both hold the same entity objects, so
	 * selecting a row in a filtered view marks the entity in the full list too.
	 */
	private ArrayList<GroupMemberEntity> staticListData = null;
	/**
	 * Every loaded entry, filled with addAll in refreshToView; it is the source for the search
	 * filter and for clearing all selections in single-selection mode.
	 */
	private ArrayList<GroupMemberEntity> staticListData2 = new ArrayList<GroupMemberEntity>();
	// ******************* for Views ENDED

    public static final int USED_FOR_CREATE_GROUP = 0;
	/**
	 * Mode values compared with usedForForInit; the mention picker uses the literal 5 instead of a
	 * constant.
	 */
	public static final int USED_FOR_VIEW_OR_MANAGER_MEMBERS = 1;
	public static final int USED_FOR_INVITE_MEMBERS = 2;
	public static final int USED_FOR_TRANSFER = 3;

	/**
	 * Stays -1 until the Intent is read; -1 matches no mode branch, so no title, query or button
	 * action applies.
	 */
	private int usedForForInit = -1;
	private String gidForInit = null;
	/**
	 * The caller's statement that the local user owns the group; in the view mode it switches
	 * between managing and viewing, and it is set to false after a successful ownership transfer.
	 */
	private boolean isGroupOwnerForInit = false;
	// 是否显示多选项来（普通成员将不让操作）
	private boolean showCheckBox = true;
	// 是否单选
	private boolean singleSelection = false;


	/**
	 * The Intent parameters are positional: index 0 is the mode, 1 the group id, 2 the owner flag.
	 * Casting to int and boolean unboxes, so a null at index 0 or 2 would throw a
	 * NullPointerException.
	 */
	@Override
	protected void initDataFromIntent()
	{
		// 获取Intent传过来的参数
		ArrayList<Object> intentParams = IntentFactory.parseGroupMemberActivityIntent(this.getIntent());
        this.usedForForInit = (int)intentParams.get(0);
		this.gidForInit = (String)intentParams.get(1);
        this.isGroupOwnerForInit = (boolean)intentParams.get(2);

		Log.w(TAG, "【群成员查看】Intent传进来的参数：usedForForInit="+usedForForInit+", gidForInit="+gidForInit+", isGroupOwnerForInit="+isGroupOwnerForInit);
	}

	/**
	 * Refreshes the list on return, which also re-evaluates the empty placeholder and the confirm
	 * button through the adapter's override.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		groupListAdapter.notifyDataSetChanged();
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		customeTitleBarResId = R.id.groupchat_groupmember_list_view_titleBar;
		this.setContentView(R.layout.groupchat_groupmember_list);
		// The right button is made visible and sized in dp converted to pixels, so it keeps the
		// same physical size on any screen density.
		getCustomeTitleBar().getRightGeneralButton().setVisibility(View.VISIBLE);
		WidgetUtils.setMargins(getCustomeTitleBar().getRightGeneralButton(), 0, 0, ToolKits.dip2px(this, 15), 0);
		WidgetUtils.setHeight(getCustomeTitleBar().getRightGeneralButton(), ToolKits.dip2px(this, 32));

		addGroupLL = (ViewGroup)findViewById(R.id.groupchat_groupmember_list_view_addGroupLL);
		btnOK = getCustomeTitleBar().getRightGeneralButton();
        // Starts disabled; the label it gets depends on usedForForInit and isGroupOwnerForInit, so
        // these must already hold the Intent values.
        _setOkButtonEnable(false);
		groupListView = (ListView)findViewById(R.id.groupchat_groupmember_list_listView);

        editText = findViewById(R.id.search_input);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Keeps entries whose nickname contains the typed text, case-sensitive. For
                // example, "an" keeps "Dan" but not "Anna". It matches the raw nickname, not the
                // in-group name the row displays.
                if(editText.getText().length()>0) {
                    ArrayList<GroupMemberEntity> newList = new ArrayList<>();
                    for (GroupMemberEntity item : staticListData2) {
                        //当前项的内容包含了搜索框的内容
                        if (item.getNickname().contains(editText.getText())) {
                            newList.add(item);
                        }
                    }
                    //使用新的 数组替换被适配器使用的原 数据数组
                    staticListData = newList;
                }
                else {
                    // With an empty box the full list object itself is shown again, not a copy.
                    staticListData = staticListData2;
                }
                // The adapter's notifyDataSetChanged counts selections only in the shown list, so
                // the button count reflects the visible rows while a filter is active.
                groupListAdapter.setListData(staticListData);
                groupListAdapter.notifyDataSetChanged();
            }
        });

        // The adapter's createListData returns this field, so it must be non-null before the
        // adapter is created.
        if(this.staticListData == null)
			this.staticListData = new ArrayList<GroupMemberEntity>();
		this.groupListAdapter = new GroupMemberListAdapter(this);
		groupListView.setAdapter(groupListAdapter);

		// Invite and transfer keep the defaults: checkboxes shown and the button visible. Mode 5
		// hides the button but keeps showCheckBox true, so rows get ContentOnClickListener, whose
		// mode-5 branch returns the tapped name.
		if(USED_FOR_CREATE_GROUP == usedForForInit) {
			setTitle("创建群聊");
			btnOK.setVisibility(View.VISIBLE);
			showCheckBox = true;
		}
		else if(USED_FOR_VIEW_OR_MANAGER_MEMBERS == usedForForInit) {
			if(this.isGroupOwnerForInit) {
				setTitle("管理群员");
				btnOK.setVisibility(View.VISIBLE);
				showCheckBox = true;
			}
			else {
				setTitle("查看群员");
				btnOK.setVisibility(View.GONE);
				showCheckBox = false;
			}
		}
		else if(USED_FOR_INVITE_MEMBERS == usedForForInit) {
			setTitle("邀请入群");
		}
		else if(USED_FOR_TRANSFER == usedForForInit) {
			setTitle("选择新群主");
			// Transfer allows only one selected member, which getSingleSelectedUser then reads.
			singleSelection = true;
		}
		else if(5 == usedForForInit) {
			setTitle("选择提醒的人");
			btnOK.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initListeners()
	{
		this.btnOK.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if(USED_FOR_CREATE_GROUP == usedForForInit) {
					// Creating a group needs at least one selected friend; otherwise a warning
					// toast is shown and nothing is submitted.
					if(getSelectedItems().size() > 0) {
						new SubmitCreateGroupAsyncTask().execute();
					}
					else {
						WidgetUtils.showToast(GroupMemberActivity.this
								, "请选择要加入群聊的好友！"
								, WidgetUtils.ToastType.WARN);
					}
				}
				else if(USED_FOR_VIEW_OR_MANAGER_MEMBERS == usedForForInit) {
					if(isGroupOwnerForInit) {
						// Removal is only submitted by the owner and only with a non-empty
						// selection; for non-owners the button is hidden anyway.
						ArrayList<ArrayList> selectedItemsSimple = getSelectedItemsSimple();
						if(selectedItemsSimple != null && selectedItemsSimple.size() > 0)
							new OperationsAsyncTask().execute(OperationsAsyncTask.type_removeMembers, selectedItemsSimple);
					}
				}
				else if(USED_FOR_INVITE_MEMBERS == usedForForInit) {
					// Invite passes the selection without a size check; the button is disabled
					// whenever the selected count is zero.
					new OperationsAsyncTask().execute(OperationsAsyncTask.type_invite, getSelectedItemsSimple());
				}
				else if(USED_FOR_TRANSFER == usedForForInit) {
					// Transfer passes only the type; the task looks up the single selected member
					// itself.
					new OperationsAsyncTask().execute(OperationsAsyncTask.type_transfer);
				}
			}
		});
	}

	/**
	 * Returns the first selected entry in the shown list, or null if none is selected. In
	 * single-selection mode deSelectedAll ensures at most one entry is selected.
	 */
	private GroupMemberEntity getSingleSelectedUser() {
		for (GroupMemberEntity g : groupListAdapter.getListData()) {
			if (g.isSelected()) {
				return g;
			}
		}
		return null;
	}


	/**
	 * Packs each selected entry as a list of [group id, user uid, nickname]. The invite branch
	 * reads index 1 and parses it with Integer.valueOf, so invited uids must be numeric strings.
	 */
	private ArrayList<ArrayList> getSelectedItemsSimple() {
		ArrayList<ArrayList> result = new ArrayList<>();

		for (GroupMemberEntity g : groupListAdapter.getListData())
		{
			if(g.isSelected()) {
				ArrayList<String> _data = new ArrayList<>();

				_data.add(g.getG_id());
				_data.add(g.getUser_uid());
				_data.add(g.getNickname());

				result.add(_data);
			}
		}

		return result;
	}

	/**
	 * Returns the selected entity objects themselves, from the shown list only, in list order.
	 */
	private ArrayList<GroupMemberEntity> getSelectedItems() {
		ArrayList<GroupMemberEntity> result = new ArrayList<GroupMemberEntity>();

		for (GroupMemberEntity g : groupListAdapter.getListData())
		{
			if(g.isSelected()) {
				result.add(g);
			}
		}

		return result;
	}

	public int getSelectedCount() {
		int i = 0;
		for (GroupMemberEntity g : groupListAdapter.getListData())
		{
			if(g.isSelected()) {
				i++;
			}
		}

		return i;
	}

	/**
	 * The disabled look uses a transparent background and half-transparent white text; the owner
	 * in manage mode sees "删除", every other mode sees "确定".
	 */
	private void _resetOkButton() {
		btnOK.setBackgroundResource(R.drawable.common_btn_red_2018_transparent);
		btnOK.setTextColor(getResources().getColor(R.color.white_50transparent));
		btnOK.setEnabled(false);

		if(USED_FOR_VIEW_OR_MANAGER_MEMBERS == usedForForInit && isGroupOwnerForInit) {
			btnOK.setText("删除");
		}
		else {
			btnOK.setText("确定");
		}
	}

	private void _setOkButtonEnable(boolean enable) {
		if(enable) {
			btnOK.setBackgroundResource(R.drawable.common_btn_red_2018);
			btnOK.setTextColor(getResources().getColor(R.color.white));
			btnOK.setEnabled(true);
		}
		else {
			_resetOkButton();
		}
	}

	/**
	 * The count goes into the label: selecting 3 members as owner in manage mode gives "删除(3)",
	 * other modes give "确定(3)". Transfer shows plain "确定" because only one member can be picked. A
	 * count of 0 resets to the disabled state.
	 */
	private void setOkButtonForSelected(int count) {
		if(count > 0) {
			_setOkButtonEnable(true);

			if(USED_FOR_VIEW_OR_MANAGER_MEMBERS == usedForForInit && isGroupOwnerForInit) {
				btnOK.setText("删除("+count+")");
			}
			else if(USED_FOR_TRANSFER == usedForForInit) {
				btnOK.setText("确定");
			}
			else {
				btnOK.setText("确定("+count+")");
			}
		}
        else {
            _setOkButtonEnable(false);
        }
	}

	/**
	 * Create mode builds the list from the local friend roster, with no network call, and always
	 * reports success. The other modes fetch the member list of gidForInit from the server. The
	 * invite branch leaves the friend-minus-member difference to refreshToView. A mode without a
	 * branch returns an empty DataFromServer.
	 */
	@Override
	protected DataFromServer queryData(String... params)
	{
		DataFromServer dfc = new DataFromServer();

		if(USED_FOR_CREATE_GROUP == usedForForInit) {
			dfc.setSuccess(true);
			ArrayList<GroupMemberEntity> friendsList = new ArrayList<>();

			// 获得好友列表
			ArrayListObservable<RosterElementEntity> refsAry = MyApplication.getInstance(this).getIMClientManager()
					.getFriendsListProvider().getRosterData(this, false);
			// A null or empty roster yields an empty list rather than a failure.
			if(refsAry != null && refsAry.getDataList().size() > 0) {
				for(RosterElementEntity ree : refsAry.getDataList()) {
					GroupMemberEntity f = constructFromRosterElement(ree);

					if(f != null)
						friendsList.add(f);
				}
			}

			dfc.setReturnValue(friendsList);
		}
		else if(USED_FOR_VIEW_OR_MANAGER_MEMBERS == usedForForInit || 5 == usedForForInit) {
			dfc = HttpRestHelper.submitGetGroupMembersListFromServer(this.gidForInit);
		}
		else if(USED_FOR_INVITE_MEMBERS == usedForForInit) {
			// 查找可以被邀请到群的好友列表，也就是查找出群成员列表中还不存在的好友列表
			dfc = HttpRestHelper.submitGetGroupMembersListFromServer(this.gidForInit);
		}
		else if(USED_FOR_TRANSFER == usedForForInit) {
			dfc = HttpRestHelper.submitGetGroupMembersListFromServer(this.gidForInit);
		}

		return dfc;
	}

	@Override
	protected void refreshToView(Object returnValue)
	{
		if(USED_FOR_CREATE_GROUP == usedForForInit) {
			// In create mode the return value is already the built friend list, so it is used as
			// is.
			staticListData = (ArrayList<GroupMemberEntity>) returnValue;
			staticListData2.addAll(staticListData);
		}
		else if(USED_FOR_VIEW_OR_MANAGER_MEMBERS == usedForForInit || 5 == usedForForInit) {
			if(returnValue != null) {
				// The server string is parsed into member entities; a null return leaves the list
				// unchanged.
				staticListData = HttpRestHelper.parseGetGroupMembersListFromServer((String)returnValue);
				staticListData2.addAll(staticListData);
			}
		}
		else if(USED_FOR_INVITE_MEMBERS == usedForForInit) {
			// Keeps friends who are not members. Example: members with uids "3" and "7". Friend
			// "7" mismatches at i=0, matches at i=1 and is skipped. Friend "9" mismatches at i=0
			// and at i=1, and because i=1 is the last index it is added.
			ArrayList<GroupMemberEntity> friendsList = new ArrayList<GroupMemberEntity>();
			if(returnValue != null) {
				// 解析出群成员列表中的详细用户信息
				ArrayList<GroupMemberEntity> groupMemberArrayList = HttpRestHelper.parseGetGroupMembersListFromServer((String)returnValue);

				// 查找可以被邀请到群的好友列表，也就是查找出群成员列表中还不存在的好友列表
				ArrayListObservable<RosterElementEntity> refsAry = MyApplication.getInstance(this).getIMClientManager()
						.getFriendsListProvider().getRosterData(this, false);
				for(RosterElementEntity friend : refsAry.getDataList()) {
					for(int i = 0; i < groupMemberArrayList.size(); i++) {
						GroupMemberEntity gme = groupMemberArrayList.get(i);
						boolean isMatched = friend.getUser_uid().equals(gme.getUser_uid());
						if(isMatched) {
							Log.i(TAG, "[i="+i+"]A正在匹配friend.getUser_uid()="+friend.getUser_uid()+"，"
									+"member.getUser_uid()="+gme.getUser_uid()+"， 匹配了吗？"+isMatched+"");
							break;
						} else {
							Log.i(TAG, "[i="+i+"]B正在匹配friend.getUser_uid()="+friend.getUser_uid()+"，"
									+"member.getUser_uid()="+gme.getUser_uid()+"， 匹配了吗？"+isMatched+"");
							if(i == (groupMemberArrayList.size()-1)) {
								GroupMemberEntity f = constructFromRosterElement(friend);
								if(f != null)
									friendsList.add(f);
							}
						}
					}
				}
			}

			staticListData = friendsList;
			staticListData2.addAll(friendsList);
		}
		else if(USED_FOR_TRANSFER == usedForForInit) {
			// Drops the local user from the candidates so the owner cannot transfer ownership to
			// themselves. With no local user or an empty list, the earlier empty list stays shown.
			RosterElementEntity localUser = MyApplication.getInstance(this)
					.getIMClientManager().getLocalUserInfo();
			if (localUser != null) {
				// 解析出群成员列表中的详细用户信息
				ArrayList<GroupMemberEntity> groupMemberArrayList = HttpRestHelper.parseGetGroupMembersListFromServer((String) returnValue);
				if(groupMemberArrayList.size() > 0) {
					int indexOfLocalUser = -1;
					for(int i = 0; i < groupMemberArrayList.size(); i++) {
						if(localUser.getUser_uid().equals(groupMemberArrayList.get(i).getUser_uid())) {
							indexOfLocalUser = i;
							break;
						}
					}

					// 从群成员列表中一出掉自已
					if (indexOfLocalUser != -1)
						groupMemberArrayList.remove(indexOfLocalUser);
					staticListData = groupMemberArrayList;
					staticListData2.addAll(groupMemberArrayList);
				}

			}
		}

		// Hands the new list to the adapter; the override then toggles the empty placeholder and
		// the button.
		groupListAdapter.setListData(staticListData);
		groupListAdapter.notifyDataSetChanged();
	}

	/**
	 * Builds an unselected member entity for the current group from a roster entry; a null entry
	 * gives null, which the callers skip.
	 */
	private GroupMemberEntity constructFromRosterElement(RosterElementEntity ree) {
		if(ree != null) {
			GroupMemberEntity f = new GroupMemberEntity();
			f.setG_id(gidForInit);
			f.setUser_uid(ree.getUser_uid());
			f.setNickname(ree.getNickname());
			f.setSelected(false);
			f.setUserAvatarFileName(ree.getUserAvatarFileName());
			return f;
		}
		else
			return null;
	}

	// 异步创建群
	private class SubmitCreateGroupAsyncTask extends DataLoadingAsyncTask<String, Integer, DataFromServer>
	{
		/**
		 * Captured once in the constructor, before execution, and reused by doInBackground and
		 * constructMembersForCreateGroup.
		 */
		private RosterElementEntity localUser = null;

		public SubmitCreateGroupAsyncTask()
		{
			super(GroupMemberActivity.this, GroupMemberActivity.this.$$(R.string.general_submitting));

			localUser = (MyApplication.getInstance(GroupMemberActivity.this)).getIMClientManager().getLocalUserInfo();
		}

		@Override
		protected DataFromServer doInBackground(String... params)
		{
			// The request carries the selected friends plus the local user (see
			// constructMembersForCreateGroup(true)).
			return HttpRestHelper.submitCreateGroupToServer(localUser.getUser_uid()
					, GroupsProvider.getMyNickNameInGroupEx(context, GroupMemberActivity.this.gidForInit)
					, this.constructMembersForCreateGroup(true));
		}

		@Override
		protected void onPostExecuteImpl(Object returnValue)
		{
			// A null return shows nothing; a return that does not parse into a group shows an
			// error dialog and keeps the screen open.
			if(returnValue != null)
			{
                GroupEntity ge = HttpRestHelper.parseCreateGroupFromServer((String) returnValue);
				if(ge == null) {
					new AlertDialog.Builder(GroupMemberActivity.this)
							.setTitle(R.string.general_error)
							.setMessage("建群失败，请稍后再试！")
							.setPositiveButton(R.string.general_ok, null)
							.setNegativeButton(R.string.general_cancel,null).show();
				}
				else {
					(MyApplication.getInstance(GroupMemberActivity.this)).getIMClientManager()
							.getGroupsProvider().putGroup(ge);

					// On success the new group is cached, a system message is added, the chat
					// screen opens, and this screen finishes with RESULT_OK.
					WidgetUtils.showToast(GroupMemberActivity.this
							, "建群成功了！", WidgetUtils.ToastType.OK);

					// 在界面上添加一条“建群成功”的提示信息
					GChatDataHelper.addSystenInfo_inviteMembersSucessForLocalUser(GroupMemberActivity.this
							, constructMembersForCreateGroup(false), ge.getG_id(), ge.getG_name());

					// 打开群聊界面
					startActivity(IntentFactory.createGroupChatIntent(GroupMemberActivity.this, ge.getG_id(), ge.getG_name()));

					GroupMemberActivity.this.setResult(Activity.RESULT_OK);
					GroupMemberActivity.this.finish();

				}
			}
		}

		/**
		 * Called twice: with true for the request, so the creator is added as a member, and with
		 * false for the system message, which lists only the invited friends. Each call starts
		 * from a fresh getSelectedItems list, so the creator entry added for the request does not
		 * carry into the second call. The creator is added only when the local user is known and
		 * at least one friend is selected.
		 */
		private ArrayList<GroupMemberEntity> constructMembersForCreateGroup(boolean includeLocalUser) {
			ArrayList<GroupMemberEntity> result = getSelectedItems();

			if(includeLocalUser)
			{
				if(this.localUser != null && result.size() > 0)
				{
					GroupMemberEntity ent = new GroupMemberEntity();
					ent.setNickname(GroupsProvider.getMyNickNameInGroupEx(context, gidForInit));
					ent.setUser_uid(this.localUser.getUser_uid());
					ent.setUserAvatarFileName(this.localUser.getUserAvatarFileName());

					result.add(ent);
				}
			}

			return result;
		}
	}

	// 异步删除成员 or 邀请成员互联网操作
	protected class OperationsAsyncTask extends DataLoadingAsyncTask<Object, Integer, DataFromServer>
	{
		/**
		 * Operation codes passed as the first execute parameter.
		 */
		private static final int type_removeMembers = 1;
		private static final int type_invite = 2;
		private static final int type_transfer = 3;

		/**
		 * Set in doInBackground and read in onPostExecuteImpl to choose the result handling; the
		 * initial 0 matches no operation.
		 */
		private int sysActionConst = 0;
		private Object[] params = null;
		private RosterElementEntity localUser = null;

		public OperationsAsyncTask()
		{
			super(GroupMemberActivity.this, GroupMemberActivity.this.$$(R.string.general_submitting));

			localUser = (MyApplication.getInstance(GroupMemberActivity.this)).getIMClientManager().getLocalUserInfo();
		}

		@Override
		protected DataFromServer doInBackground(Object... params)
		{
			this.params = params;
			sysActionConst = (Integer) params[0];

			// 删除群成员（群主操作）
			if(type_removeMembers == sysActionConst)
			{
				// params[1] is the [gid, uid, nickname] list from getSelectedItemsSimple; with no
				// local user this falls through to the failure result.
				if(localUser != null) {
					return HttpRestHelper.submitDeleteOrQuitGroupToServer(localUser.getUser_uid()
							, GroupsProvider.getMyNickNameInGroupEx(context, gidForInit)
							, gidForInit
							, (ArrayList)params[1]);
				}
			}
			// 邀请群成员入群
			else if(type_invite == sysActionConst)
			{

				// A stored value of "1" for this group means joining requires approval, which
				// changes the message and the follow-up steps.
				final boolean isInvitation = LocationSPUtils.getString(context,"__group_message_isInvitation__" + gidForInit).equals("1");

				// The payload holds the group id and the selected uids as Integers; it is passed
				// through the bridge event rather than through an HTTP call made here.
				Map<String,Object> param = new HashMap();
				param.put("gid",gidForInit);
				List<Integer> selectedUsersID = new ArrayList<>();

				ArrayList<ArrayList> objs = (ArrayList<ArrayList>)params[1];
				for (ArrayList al : objs) {
					selectedUsersID.add(Integer.valueOf((String) al.get(1)));
				}

				param.put("user",selectedUsersID);

				// doInBackground runs off the UI thread, so firing the event, showing the dialog
				// and finishing are posted to the main looper.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						HiFlutterBridge.getInstance().fire("GroupInvitation",param);

						// With approval required, only a dialog is shown and the screen closes
						// when it is confirmed, with no local count change. Otherwise the screen
						// closes and submitInviteAfter updates the count and adds the system
						// message.
						if(isInvitation){
							AlertDialog ad = new AlertDialog.Builder(context)
									.setTitle("提示")
									.setMessage("邀请成功!群主已经开启入群申请审核,等待群主确认~")
									.setPositiveButton("确定", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialogInterface, int i) {
											dialogInterface.dismiss();
											GroupMemberActivity.this.finish();
										}
									})
									.create();
							ad.show();
						}else{
							GroupMemberActivity.this.finish();
							submitInviteAfter();
						}
					}
				});

				// Success is returned at once, without waiting for any outcome of the posted work.
				DataFromServer resultForPost = new DataFromServer();
				resultForPost.setSuccess(true);
				return resultForPost;

			}
			// 转让群主
			else if(type_transfer == sysActionConst)
			{
				// Transfer needs both a selected member and the group in the local cache;
				// otherwise it falls through to the failure result.
				GroupMemberEntity gme = getSingleSelectedUser();

				GroupEntity ge = (MyApplication.getInstance(context)).getIMClientManager().getGroupsProvider().getGroupInfoByGid(gidForInit);
				Log.i(TAG, "【转让群主-DEBUG-A】gme="+gme+", ge="+ge
						+", GroupsProvider.sie="+(MyApplication.getInstance(context)).getIMClientManager().getGroupsProvider().size());
				if(gme != null && ge != null) {
					Log.e(TAG, "【转让群主-DEBUG-B】HTTP请求已经提交了！！！");

					// The new owner is identified by uid and named with the same in-group display
					// name the row shows.
					return HttpRestHelper.submitTransferGroupToServer(
							localUser.getUser_uid(), gme.getUser_uid(), GroupsProvider.getMickNameInGroup(gme.getNickname(), gme.getNickname_ingroup()), gidForInit);
				}
			}

			// Shared failure result for a missing local user, group or selection, and for an
			// unknown operation code.
			DataFromServer resultForPost = new DataFromServer();
			resultForPost.setSuccess(false);
			return resultForPost;

		}

		/**
		 * Adds the invited count to the cached member count, adds the "invite succeeded" system
		 * message and asks for the group avatar cache to be reset.
		 */
		private void submitInviteAfter() {
			// 更新此群的成员数量
			ArrayList<GroupMemberEntity> result = getSelectedItems();
			updateCurrentGroupMemberGroupAfterSubmit(gidForInit, result.size());

			// 在界面上添加一条“邀请成功”的提示信息
			GroupEntity ge = (MyApplication.getInstance(GroupMemberActivity.this)).getIMClientManager().getGroupsProvider().getGroupInfoByGid(gidForInit);
			if(ge != null) {
				GChatDataHelper.addSystenInfo_inviteMembersSucessForLocalUser(GroupMemberActivity.this
						, result , gidForInit, ge.getG_name());

				BroadcastToolKits.resetGroupAvatarCache_SEND(GroupMemberActivity.this, gidForInit);
			}
		}

		@Override
		protected void onPostExecuteImpl(Object returnValue)
		{
			// The result is treated as a status string, where "1" means success. Invite gets no
			// failure toast here because its posted work handles its own outcome.
			String resultStatus = (String)returnValue;
			boolean updateSucess = "1".equals(resultStatus);

			if(updateSucess) {
				WidgetUtils.showToast(GroupMemberActivity.this, $$(R.string.user_info_update_success), WidgetUtils.ToastType.OK);
			}
			// 邀请的结果由它投递的工作自己处理
			else if(type_invite != sysActionConst) {
				WidgetUtils.showToast(GroupMemberActivity.this, $$(R.string.general_faild), WidgetUtils.ToastType.WARN);
			}

			Log.e(TAG, "【转让群主-DEBUG-C】进onPostExecuteImpl里了，updateSucess="+updateSucess
					+"， result="+returnValue);

			if(updateSucess) {
				// 删除群成员
				if(type_removeMembers == sysActionConst)
				{
					// Removal lowers the cached member count by the number of selected entries and
					// adds the matching system message.
					ArrayList<GroupMemberEntity> result = getSelectedItems();
					// 更新此群的成员数量
					updateCurrentGroupMemberGroupAfterSubmit(gidForInit, -result.size());

					GroupEntity ge = (MyApplication.getInstance(GroupMemberActivity.this)).getIMClientManager().getGroupsProvider().getGroupInfoByGid(gidForInit);
					if(ge != null) {
						GChatDataHelper.addSystenInfo_removeMembersSucessForLocalUser(GroupMemberActivity.this
								, result, gidForInit, ge.getG_name());

						BroadcastToolKits.resetGroupAvatarCache_SEND(GroupMemberActivity.this, gidForInit);
					}
				}
				// 转让群主
				else if(type_transfer == sysActionConst)
				{
					GroupMemberEntity gme = getSingleSelectedUser();
					Log.e(TAG, "【转让群主-DEBUG-D】transferTo="+gme);
					if (gme != null)
					{
						GroupEntity ge = (MyApplication.getInstance(GroupMemberActivity.this)).getIMClientManager().getGroupsProvider().getGroupInfoByGid(gidForInit);
						Log.e(TAG, "【转让群主-DEBUG-E】ge="+ge);
						if (ge != null)
						{
							// 转让群主成功即更新本地的群主信息
							ge.setG_owner_user_uid(gme.getUser_uid());
							ge.setG_owner_name(GroupsProvider.getMickNameInGroup(gme.getNickname(), gme.getNickname_ingroup()));
							isGroupOwnerForInit = false;

							GChatDataHelper.addSystenInfo_transferSucessForLocalUser(GroupMemberActivity.this
									, ge.getG_owner_name(), gidForInit, ge.getG_name());

							// 通知调用者
							Intent intent = new Intent();
							// The updated group is returned to the caller; this setResult replaces
							// any result set earlier.
							intent.putExtra("__updatedGroupInfo__", ge);
							GroupMemberActivity.this.setResult(RESULT_OK, intent);

							activityFinish();

							Log.e(TAG, "【转让群主-DEBUG-F】activityFinish了！");
						}
					}
				}
				// 邀请成员
				else if(type_invite == sysActionConst)
				{
					// 更新此群的成员数量
					ArrayList<GroupMemberEntity> result = getSelectedItems();
					updateCurrentGroupMemberGroupAfterSubmit(gidForInit, result.size());

					GroupEntity ge = (MyApplication.getInstance(GroupMemberActivity.this)).getIMClientManager().getGroupsProvider().getGroupInfoByGid(gidForInit);
					if(ge != null) {
						GChatDataHelper.addSystenInfo_inviteMembersSucessForLocalUser(GroupMemberActivity.this
								, result , gidForInit, ge.getG_name());

						BroadcastToolKits.resetGroupAvatarCache_SEND(GroupMemberActivity.this, gidForInit);
					}
				}
			}
			else {
				// 转让群主
				if(type_transfer == sysActionConst)
				{
					if("3".equals(resultStatus)) {
						GroupMemberEntity gme = getSingleSelectedUser();
						if (gme != null) {
							GroupsProvider.getMickNameInGroup(gme.getNickname(), gme.getNickname_ingroup());
						}
					}
				}
			}

			// Every outcome closes the screen; the invite's posted work closes it itself (after the
			// approval dialog when one shows).
			if(type_invite != sysActionConst)
				activityFinish();
		}

		/**
		 * Adjusts the cached member count by addMemCount, reading the stored count with 1 as the
		 * fallback passed to getIntValue, and never lets it go below 1. Example: "5" with -2 gives
		 * "3"; "2" with -4 gives -2, which is clamped to "1". The new count is returned to the
		 * caller under "__currentGroupMemberCount__".
		 */
		private void updateCurrentGroupMemberGroupAfterSubmit(String gid, int addMemCount)  {
			GroupEntity ge = (MyApplication.getInstance(GroupMemberActivity.this)).getIMClientManager().getGroupsProvider().getGroupInfoByGid(gid);
			if(ge != null) {
				// 成员数量不小于1
				long curGroupMemberCount = CommonUtils.getIntValue(ge.getG_member_count(), 1) + addMemCount;
				if(curGroupMemberCount < 1)
					curGroupMemberCount = 1;
				String g_member_count_str = String.valueOf(curGroupMemberCount);
				ge.setG_member_count(g_member_count_str);

				// 通知调用者
				Intent intent = new Intent();
				intent.putExtra("__currentGroupMemberCount__", g_member_count_str);
				GroupMemberActivity.this.setResult(RESULT_OK, intent);
			}
		}

		private void activityFinish() {
			GroupMemberActivity.this.finish();
		}
	}

	/**
	 * Binds each row's name, avatar, owner and "me" badges and checkbox. Click listeners are kept
	 * in view tags and re-pointed at the row's entity on every bind.
	 */
	private class GroupMemberListAdapter extends AListAdapter2<GroupMemberEntity>
	{
		private AsyncBitmapLoader asyncLoader = null;

		public GroupMemberListAdapter(Activity context)
		{
			super(context, R.layout.groupchat_groupmember_list_item);

			// Avatars are loaded asynchronously and stored under the user avatar directory.
			this.asyncLoader = new AsyncBitmapLoader(AvatarHelper.getUserAvatarSavedDir(context) + "/");
		}

		@Override
		protected ArrayList<GroupMemberEntity> createListData()
		{
			// Supplies the activity's current list as the adapter data.
			return staticListData;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Listeners are created only when a row is first inflated; recycled rows reuse the
			// tagged listeners. showCheckBox does not change once the list is shown, so the tag
			// always matches the cast used further down.
			boolean firstLoad = (convertView == null);
			GroupMemberEntity gme = listData.get(position);

			if(firstLoad)
				convertView = layoutInflater.inflate(itemResId, null);

			//获取相应的组件
			ViewGroup contentLL = (ViewGroup) convertView.findViewById(R.id.groupchat_groupmember_list_item_contentLL);
			TextView nameView = (TextView) convertView.findViewById(R.id.groupchat_groupmember_list_item_nameView);
			CheckBox selectCb = (CheckBox) convertView.findViewById(R.id.groupchat_groupmember_list_item_selectCb);
			ImageView iv = (ImageView) convertView.findViewById(R.id.groupchat_groupmember_list_item_imageView);
			// 群主标志（即身份标识之一）
			TextView ownerFlagView = (TextView) convertView.findViewById(R.id.groupchat_groupmember_list_item_ownerFlagView);
			// 我 标志（即身份标识之一）
			TextView myselfFlagView = (TextView) convertView.findViewById(R.id.groupchat_groupmember_list_item_myselfFlagView);

			// In manage mode the owner's own row hides its checkbox, so the owner cannot select
			// themselves for removal.
			if(showCheckBox) {
				if (isGroupOwnerCanNotDeleteHimself(gme)) {
					selectCb.setVisibility(View.GONE);
				} else {
					selectCb.setVisibility(View.VISIBLE);
				}
			}
			else {
				selectCb.setVisibility(View.GONE);
			}

			// The owner badge compares the row uid with the owner uid in the cached group info;
			// without cached info no badge is shown.
			GroupEntity ge = (MyApplication.getInstance(context)).getIMClientManager().getGroupsProvider().getGroupInfoByGid(gidForInit);
			if(ge != null && gme.getUser_uid().equals(ge.getG_owner_user_uid()))
				ownerFlagView.setVisibility(View.VISIBLE);
			else
				ownerFlagView.setVisibility(View.GONE);
			myselfFlagView.setVisibility(isMyself(gme) ? View.VISIBLE : View.GONE);

			// 首次创建条目时设置点击监听，并存入tag以便复用时更新数据
			if(firstLoad)
			{
				if(showCheckBox) {
					ContentOnClickListener coc = new ContentOnClickListener();
					contentLL.setOnClickListener(coc);
					contentLL.setTag(coc);
				}
				else {
					HeadIconOnClickListener coc = new HeadIconOnClickListener();
					// 只能响应头像被点击的事件而已
					contentLL.setOnClickListener(coc);
					contentLL.setTag(coc);
				}

				HeadIconOnClickListener hioc = new HeadIconOnClickListener();
				iv.setOnClickListener(hioc);
				iv.setTag(hioc);
			}

			nameView.setText(GroupsProvider.getMickNameInGroup(gme.getNickname(), gme.getNickname_ingroup()));
			selectCb.setChecked(gme.isSelected());

			// Avatars load at 90x90. A non-null return is set immediately, and a later
			// asynchronous load sets the image and refreshes the list. Rows without an avatar file
			// name skip loading.
			if (!CommonUtils.isStringEmpty(gme.getUserAvatarFileName(), true)) {
				Bitmap bm = asyncLoader.loadBitmap(iv
						, AvatarHelper.getUserAvatarDownloadURL(context, gme.getUser_uid())
						, gme.getUserAvatarFileName()
						, new AsyncBitmapLoader.ImageCallBack() {
					@Override
					public void imageLoad(ImageView imageView, Bitmap imageBitmap) {
						imageView.setImageBitmap(imageBitmap);
						notifyDataSetChanged();
					}
				}, 90, 90);

				if (bm != null)
					iv.setImageBitmap(bm);
			}

			if(showCheckBox)
				((ContentOnClickListener)contentLL.getTag()).setContentData(gme);
			else
				((HeadIconOnClickListener)contentLL.getTag()).setContentData(gme);

			((HeadIconOnClickListener)iv.getTag()).setContentData(gme);

			return convertView;
		}

		/**
		 * True only for the owner's own row in manage mode; that row gets no checkbox and ignores
		 * taps.
		 */
		private boolean isGroupOwnerCanNotDeleteHimself(GroupMemberEntity gme) {
			return USED_FOR_VIEW_OR_MANAGER_MEMBERS == usedForForInit
					&& isGroupOwnerForInit
					&& isMyself(gme);
		}

		private boolean isMyself(GroupMemberEntity gme) {
			RosterElementEntity localUser = (MyApplication.getInstance(GroupMemberActivity.this)).getIMClientManager().getLocalUserInfo();
			return (localUser != null) && (gme != null) && gme.getUser_uid().equals(localUser.getUser_uid());
		}

		/**
		 * Besides the base refresh, it swaps between the empty placeholder and the list and
		 * recomputes the confirm button. This runs on every selection toggle, filter change and
		 * avatar load.
		 */
		@Override
		public void notifyDataSetChanged()
		{
			super.notifyDataSetChanged();

			// 好友列表为空提示
			if(getListData().size() > 0)
			{
				addGroupLL.setVisibility(View.GONE);

				groupListView.setVisibility(View.VISIBLE);
			}
			else
			{
				addGroupLL.setVisibility(View.VISIBLE);

				groupListView.setVisibility(View.GONE);
			}

			// update ok button
			setOkButtonForSelected(getSelectedCount());
		}

		/**
		 * Opens the member page on the Flutter side, passing the row's uid as both id and
		 * friendUID.
		 */
		private class HeadIconOnClickListener implements View.OnClickListener {
			private GroupMemberEntity contentData = null;

			public void setContentData(GroupMemberEntity contentData)
			{
				this.contentData = contentData;
			}

			@Override
			public void onClick(View paramView)
			{
				PageRouter.toFlutter("GroupMembersPage?id="+contentData.getUser_uid()+"&friendUID=" +contentData.getUser_uid());
			}
		}

		private class ContentOnClickListener implements View.OnClickListener
		{
			private GroupMemberEntity contentData = null;

			public void setContentData(GroupMemberEntity contentData)
			{
				this.contentData = contentData;
			}

			@Override
			public void onClick(View paramView)
			{
				if(this.contentData != null)
				{
					// Mode 5 returns the tapped nickname with result code 1007 and closes, without
					// changing any selection.
					if (5 == usedForForInit) {
						Intent intent = new Intent();
						intent.putExtra("name",contentData.getNickname());
						setResult(1007,intent);
						finish();
					}
					else if(!isGroupOwnerCanNotDeleteHimself(contentData)) {
						// Multi-select toggles the tapped row. Single-select clears every entry
						// and then selects the tapped one, so at most one stays selected.
						if(!singleSelection)
							contentData.setSelected(!contentData.isSelected());
						else {
							// 单选：确定时找被选的那个就行
							deSelectedAll();
							contentData.setSelected(true);
						}
						notifyDataSetChanged();
					}
				}
			}

			/**
			 * Iterates the full list, not the shown one, so entries hidden by the search filter
			 * are deselected too.
			 */
			private void deSelectedAll() {
				// 搜索隐藏的成员也要取消选中
				for (GroupMemberEntity gme : staticListData2) {
					gme.setSelected(false);
				}
			}
		}
	}
}
