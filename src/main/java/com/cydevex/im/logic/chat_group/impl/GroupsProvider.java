/*
 * Holds the local user's group list in a single observable list that observers watch, with lookups
 * by g_id done as linear scans. A refresh fetches the list over HTTP, either blocking or through
 * RefreshGroupsAsyncTask, and both paths end in putGroups. putGroups replaces the contents and
 * sends one synthetic add notification. Static helpers build the world channel entry, check group
 * ownership and resolve the nickname shown for the local user in a group.
 */
package com.cydevex.im.logic.chat_group.impl;

import android.content.Context;
import android.util.Log;

import com.cydevex.im.MyApplication;
import com.cydevex.im.network.http.HttpRestHelper;
import com.cydevex.im.network.http.async.RefreshGroupsAsyncTask;
import com.cydevex.im.utils.ToolKits;
import com.eva.android.ArrayListObservable;
import com.eva.epc.common.util.CommonUtils;
import com.eva.framework.dto.DataFromServer;
import com.x52im.rainbowchat.http.logic.dto.GroupEntity;
import com.x52im.rainbowchat.http.logic.dto.RosterElementEntity;

import java.util.ArrayList;
import java.util.Optional;

public class GroupsProvider
{
	private static final String TAG = GroupsProvider.class.getSimpleName();

	/** 群列表中的数据对象 */
	private ArrayListObservable<GroupEntity> groupsListData = new ArrayListObservable<>();

	/**
	 * 更新群资料
	 * @param gBase
	 */
	public void updateGroup(GroupEntity gBase)
	{
		if(gBase != null)
		{
			GroupEntity g = this.getGroupInfoByGid(gBase.getG_id());
			if(g != null)
				g.update(gBase);
		}
	}

	/**
	 * 更新群名称
	 * @param groupUID
	 * @param newName
	 */
	public void updateGroup(String groupUID, String newName)
	{
		if(groupUID != null)
		{
			GroupEntity g = this.getGroupInfoByGid(groupUID);
			if(g != null)
				g.setG_name(newName);
		}
	}

	/**
	 * 将指定的元素添加到此列表中的指定位置。如果列表中已有该群，则添加到其原有的索引位置，参数index无效
	 * @param index
	 * @param element
	 */
	public void putGroup(int index, GroupEntity element)
	{
		// When the id is already listed, the old entry is replaced at its index and the index
		// argument is ignored. element must not be null.
		int oldIndex = this.getIndex(element.getG_id());
		// The old entry is removed without notification and the new one is inserted at the same
		// slot. Given [A, B, C], putGroup(0, B') gives [A, B', C]. A new id is inserted at index
		// instead.
		if(oldIndex != -1 && this.remove(oldIndex, false))
			groupsListData.add(oldIndex, element);
		else
			groupsListData.add(index, element);
	}

	public void putGroup(GroupEntity element)
	{
		// Groups that are not already listed go to the top of the list.
		this.putGroup(0, element);
	}

	/**
	 * 将指定的群列表数据放入本地列表，并通知观察者
	 * @param groupsList 群数据列表
	 */
	public void putGroups(ArrayList<GroupEntity> groupsList)
	{
		// Per-item notification is suppressed here; the block below sends one add notification
		// carrying the last element instead. An empty incoming list triggers no notification.
		groupsListData.putDataList(groupsList, false);

		// 模拟执行notifyDataSetChanged()事件，以便监听器感知到自己所观察的数据发生了更新
		if(groupsListData.getDataList().size() > 0)
		{
			GroupEntity element = groupsListData.get(groupsListData.getDataList().size()-1);
			ArrayListObservable.UpdateDataToObserver<GroupEntity> updateDataToObserver = new ArrayListObservable.UpdateDataToObserver<>(ArrayListObservable.UpdateTypeToObserver.add, element);
			groupsListData.notifyObservers(updateDataToObserver);
		}
	}

	/**
	 *  移除此列表中指定位置上的元素。将所有的后续元素向左移动（将其索引减 1）。
	 * @param index
	 * @return
	 */
	public boolean remove(int index)
	{
		return remove(index, true);
	}

	public boolean remove(int index, boolean needNoticeUpdateToObserver)
	{
		// An out-of-range index returns false and leaves the list unchanged; the result is true
		// only when a non-null element was removed.
		if(checkIndexValid(index))
			return groupsListData.remove(index, needNoticeUpdateToObserver) != null;
		return false;
	}

	public boolean remove(String uid)
	{
		return remove(uid, true);
	}

	public boolean remove(String uid, boolean needNoticeUpdateToObserver)
	{
		// An unknown uid gives -1, which checkIndexValid rejects, so the call returns false.
		int index = this.getIndex(uid);
		return this.remove(index, needNoticeUpdateToObserver);
	}

	public boolean isInGroupList(String groupID)
	{
		if(groupsListData != null)
		{
			Optional<GroupEntity> optionalGroupEntity = groupsListData.getDataList().stream()
					.filter(e -> e.getG_id().equals(groupID)).findFirst();

			return optionalGroupEntity.isPresent();
		}
		return false;
	}

	/**
	 * 通过群id获得群资料
	 * @param groupId
	 * @return 返回null表示没有找到该对象
	 */
	public GroupEntity getGroupInfoByGid(String groupId)
	{
		if(groupsListData != null)
		{
			Optional<GroupEntity> optionalGroupEntity = groupsListData.getDataList().stream()
					.filter(e -> e.getG_id().equals(groupId)).findFirst();

			return optionalGroupEntity.isPresent() ? optionalGroupEntity.get() : null;
		}
		return null;
	}

	/**
	 * 根据群id获得其在群列表中的索引，如未能找到则返回-1
	 * @param groupUID
	 * @return 群所在的索引值或-1
	 */
	public int getIndex(String groupUID)
	{
		if(groupsListData != null)
		{
			for(int i = 0; i < groupsListData.getDataList().size(); i++)
			{
				if(groupsListData.get(i).getG_id().equals(groupUID))
					return i;
			}
		}
		return -1;
	}

	public int getIndex(GroupEntity element)
	{
		return this.getIndex(element.getG_id());
	}

	public boolean checkIndexValid(int index)
	{
		// Valid indices run from 0 to size-1; with size 3, indices 0 to 2 pass and 3 fails. On an
		// empty list every index fails.
		return index >= 0 && index <= groupsListData.getDataList().size()-1;
	}

	/**
	 * 获得当前群列表中数据行数
	 * @return row数量
	 */
	public int size()
	{
		return groupsListData.getDataList().size();
	}

	// 注意：该方法由于涉及要联网，所以不得放到UI线程中执行
	/**
	 * 同步执行更新群数据（通过http）
	 * @param context
	 * @return 刷新结果状况
	 */
	public boolean refreshGroupsListSync(Context context)
	{
		DataFromServer dfs = GroupsProvider.getGroupsListFromServer(context);
		boolean isRefreshSuccess = (dfs != null && dfs.isSuccess());
		if(isRefreshSuccess)
		{
			// 转换为实体对象列表
			ArrayList<GroupEntity> relatedGroups = HttpRestHelper.parseGetGroupsListFromServer((String) dfs.getReturnValue());
			// 更新到本地对象
			this.putGroups(relatedGroups);
		}

		return isRefreshSuccess;
	}

	/**
	 * 异步在后台子线程中执行群列表刷新（通过http）
	 * @param context
	 */
	public void refreshGroupsListAsync(Context context)
	{
		// Returns at once; the list changes only when the task calls postData with the fetched
		// groups.
		RefreshGroupsAsyncTask refreshGroupsAsyncTask = new RefreshGroupsAsyncTask(context)
		{
			@Override
			protected void postData(ArrayList<GroupEntity> groupsList)
			{
				GroupsProvider.this.putGroups(groupsList);
			}
		};
		refreshGroupsAsyncTask.execute();
	}

	/**
	 * 获得当前群列表数据
	 * @param context
	 * @param refreshRightnow true表示立即刷新数据，否则不刷新，并立即返回以前的缓存数据
	 * @return 列表数据对象
	 */
	public ArrayListObservable<GroupEntity> getGroupsListData(Context context, boolean refreshRightnow)
	{
		if(refreshRightnow)
		{
			this.refreshGroupsListSync(context);
		}
		return groupsListData;
	}

	/** 创建世界频道特殊群（id为-1） */
	public static GroupEntity getDefaultWordChatEntity()
	{
		GroupEntity entry = new GroupEntity();
		entry.setG_id("-1");
		entry.setG_name("世界频道");

		return entry;
	}

	/**
	 * 同步执行获取群数据（通过http）
	 * @param context
	 * @return 获得群列表数据的业务类
	 */
	public static DataFromServer getGroupsListFromServer(Context context)
	{
		RosterElementEntity ownUserInfo = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
		if(ownUserInfo == null)
		{
			ToolKits.fetalErrorAlert(context);
			return DataFromServer.createDefaultFailed();
		}

		return HttpRestHelper.submitGetGroupsListFromServer(ownUserInfo.getUser_uid());
	}

	/**
	 * True only when the local user's uid equals ownerUid; a null ownerUid gives false.
	 */
	public static boolean isGroupOwner(String ownerUid){
		return (MyApplication.getInstance2().getIMClientManager().getLocalUserInfo().getUser_uid().equals(ownerUid));
	}

	/**
	 * An unknown group falls back to the local user's own nickname. Any exception is logged and
	 * null is returned, so unlike getMyNickNameInGroup this method can return null.
	 */
	public static String getMyNickNameInGroupEx(Context context, String groupUid) {
		try {
			GroupEntity gData = MyApplication.getInstance2().getIMClientManager().getGroupsProvider().getGroupInfoByGid(groupUid);
			if(gData != null)
				return getMyNickNameInGroup(context, gData.getNickname_ingroup());
			else
				return getMyNickNameInGroup(context, null);
		} catch (Exception e) {
			Log.w(TAG, e);
		}
		return null;
	}

	/**
	 * 获得本人昵称。判断逻辑：优先获取群内昵称，如果群内昵称为空则取本人的昵称
	 * @param context
	 * @param groupNickName 本人用户在群里的昵称
	 * @return 返回的昵称绝对不会为null
	 */
	public static String getMyNickNameInGroup(Context context,  String groupNickName)
	{
		if(!CommonUtils.isStringEmpty(groupNickName, true))
			return groupNickName;
		else
		{
			RosterElementEntity localUserInfo = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
			return localUserInfo != null ? localUserInfo.getNickname() : "";
		}
	}
	/**
	 * Returns nicknameInGroup unless it is empty, otherwise nickname: ("A", "") gives "A", and
	 * ("A", "B") gives "B".
	 */
	public static String getMickNameInGroup(String nickname,String nicknameInGroup){
		if(CommonUtils.isStringEmpty(nicknameInGroup,true)){
			return nickname;
		}
		return nicknameInGroup;
	}
}
