/*
 * Keeps the recent-chat list in memory as an observable list and mirrors each row to the SQLite
 * table alarms_history, keyed by local user uid, alarm type and data id. Most public changes first
 * call loadDatasOnce, which loads the current user's rows once per uid. They then work through
 * find, putAlarm, save or delete, and end in sortAndNotify, which sorts pinned rows first and
 * newest first and notifies observers such as the list screen. The add methods differ only in the
 * type, id, title, time and unread increment they hand to putAlarm.
 */
package com.cydevex.im.logic.alarm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cydevex.im.MyApplication;
import com.cydevex.im.R;
import com.cydevex.im.logic.alarm.meta.AlarmDto;
import com.cydevex.im.logic.chat_root.meta.MessageExt;
import com.cydevex.im.sqlite.MyDataBase;
import com.cydevex.im.utils.NewMsgType;
import com.eva.android.ArrayListObservable;
import com.eva.epc.common.util.CommonUtils;
import com.x52im.rainbowchat.http.logic.dto.RosterElementEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 首页“最近聊天/消息提醒”列表的数据模型：每个会话（好友、临时聊天、群聊、加好友请求、系统消息）一行，
 * 保存在本地表alarms_history中（按本地用户区分），列表按“置顶优先、时间倒序”排列。
 */
public class AlarmsProvider
{
	private static final String TABLE_NAME = "alarms_history";
	/**
	 * A row is unique per account, type and data id. save and delete use this same clause, so
	 * in-memory and stored rows line up.
	 */
	private static final String WHERE_KEY = "_acount_uid=? and alarmType=? and dataId=?";

	private Context context;
	/**
	 * One list instance for the provider's lifetime. loadDatasOnce refills it rather than
	 * replacing it, so observers registered on it stay attached.
	 */
	private ArrayListObservable<AlarmDto> alarmsData = new ArrayListObservable<AlarmDto>();
	/** 当前内存中的数据属于哪个本地用户（null表示尚未加载过） */
	private String loadedForUid = null;

	public AlarmsProvider(Context context)
	{
		this.context = context;
	}

	public ArrayListObservable<AlarmDto> getAlarmsData()
	{
		return alarmsData;
	}

	// 本地用户uid（未登录时为""）
	private String accountUid()
	{
		// Reads the user at call time, so rows saved after a login or logout go to the account
		// current then.
		RosterElementEntity localUser = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
		return localUser == null ? "" : localUser.getUser_uid();
	}

	/**
	 * 从本地数据库加载本地用户的全部条目（对同一用户只加载一次）。
	 */
	public void loadDatasOnce()
	{
		String account = accountUid();
		// Compares with the uid last loaded. For example, after logout accountUid gives "" while
		// loadedForUid still holds the old uid, so the list is reloaded for "".
		if(account.equals(loadedForUid))
			return;
		// Recorded before the query runs, so a query that throws still counts as loaded for this
		// uid.
		loadedForUid = account;

		ArrayList<AlarmDto> rows = new ArrayList<AlarmDto>();
		MyDataBase db = MyDataBase.open(context);
		try
		{
			Cursor c = db.getDb(false).rawQuery("select alarmType,dataId,title,alarm_content,date,flag_num,extra_string1,is_always_top from "
					+ TABLE_NAME + " where _acount_uid=?", new String[]{account});
			while(c.moveToNext())
			{
				AlarmDto dto = new AlarmDto();
				// The type is read as text and converted by getIntValue, with AlarmType.undefine
				// as the fallback.
				dto.setAlarmType(CommonUtils.getIntValue(c.getString(0), AlarmType.undefine));
				dto.setDataId(c.getString(1));
				dto.setTitle(c.getString(2));
				dto.setAlarmContent(c.getString(3));
				dto.setDate(c.getLong(4));
				dto.setFlagNum(c.getString(5));
				dto.setExtraString1(c.getString(6));
				// save writes pinned as the text "1" or "0". Anything other than "1", including
				// null, reads as not pinned.
				dto.setAlwaysTop("1".equals(c.getString(7)));
				rows.add(dto);
			}
			c.close();
		}
		finally
		{
			db.close();
		}
		// The same list object is filled in place after all rows are read, so observers get a
		// single refresh through sortAndNotify.
		alarmsData.getDataList().clear();
		alarmsData.getDataList().addAll(rows);
		sortAndNotify();
	}

	//------------------------------------------------------------------------ 各类条目的添加/更新

	/**
	 * 好友聊天消息条目。
	 *
	 * @param flagNum 增加的未读数（1：新的未读消息，0：不变）
	 */
	public void addChatMessageAlarm(Context ctx, String uid, String nickname, String avatarFileName, String contentPreview, int flagNum)
	{
		// Date 0 makes putAlarm stamp the current time. The avatar file name is kept in
		// extraString1.
		putAlarm(AlarmType.reviceMessage, uid, nickname, contentPreview, 0, flagNum, avatarFileName);
	}

	/**
	 * 本地用户发出好友消息成功后更新对应条目（已读回执等控制类消息不更新）。
	 */
	public static void addChatMsgAlarmForLocal(Context ctx, String uid, String nickname, String avatarFileName, String messageBody, int msgType)
	{
		// Read receipts and message type 99 leave the recent-chat row unchanged.
		if(msgType == NewMsgType.TYPE_READ || msgType == 99)
			return;
		// Passes an unread increment of 0 because the local user's own message is not unread; only
		// the preview text and time change.
		MyApplication.getInstance(ctx).getIMClientManager().getAlarmsProvider().addChatMessageAlarm(ctx, uid, nickname, avatarFileName
				, MessageExt.parseMessageContentPreview(ctx, messageBody, msgType), 0);
	}

	/**
	 * 临时聊天消息条目。
	 *
	 * @param time 消息时间（<=0时取当前时间）
	 * @param unread 增加的未读数
	 */
	public void addATempChatMsgAlarm(Context ctx, int msgType, String fromUid, String nickName, String avatarFileName, String content, long time, int unread)
	{
		// A time of 0 or less becomes the current time in putAlarm.
		putAlarm(AlarmType.tempChatMessage, fromUid, nickName, MessageExt.parseMessageContentPreview(ctx, content, msgType), time, unread, avatarFileName);
	}

	/**
	 * 本地用户发出临时聊天消息成功后更新对应条目。
	 */
	public static void addATempChatMsgAlarmForLocal(Context ctx, int msgType, String uid, String nickName, String avatarFileName, String content)
	{
		// Time 0 and unread 0: the row is stamped with the current time and its unread count stays
		// as it was.
		MyApplication.getInstance(ctx).getIMClientManager().getAlarmsProvider().addATempChatMsgAlarm(ctx, msgType, uid, nickName, avatarFileName, content, 0, 0);
	}

	/**
	 * 群聊消息条目。
	 */
	public void addAGroupChatMsgAlarm(Context ctx, String gid, String gname, String contentPreview, long time, int unread)
	{
		// Group rows pass a null extraString1, so any earlier value is kept.
		putAlarm(AlarmType.groupChatMessage, gid, gname, contentPreview, time, unread, null);
	}

	/**
	 * 收到的加好友请求（实时或离线）：每个请求者一行，内容为对方的留言。
	 */
	public void addAFriendReqAlarm(Context ctx, RosterElementEntity requester)
	{
		// The increment is 1 only when no row exists yet for this requester. A repeated request
		// from the same uid updates text and time but does not raise the count.
		putAlarm(AlarmType.addFriendRequest, requester.getUser_uid(), requester.getNickname(), requester.getDesc(), 0
				, find(AlarmType.addFriendRequest, requester.getUser_uid()) == null ? 1 : 0, null);
	}

	/**
	 * 自己发出的加好友请求被对方拒绝。
	 */
	public void addAFriendBeRejectAlarm(Context ctx, RosterElementEntity whoRejected)
	{
		// Every rejection adds 1 to the unread count. The content is a fixed string resource.
		putAlarm(AlarmType.addFriendBeReject, whoRejected.getUser_uid(), whoRejected.getNickname(), ctx.getString(R.string.alarms_friend_be_reject), 0, 1, null);
	}

	/**
	 * 系统定义的条目（每种类型一行）。
	 */
	public void addSystemDefineAlarm(int alarmType, String title, String subTitle)
	{
		// dataId is the type number as text, which keeps one row per system type. The increment is
		// 0, so these calls never raise the count.
		putAlarm(alarmType, String.valueOf(alarmType), title, subTitle, 0, 0, null);
	}

	//------------------------------------------------------------------------ 条目操作

	/**
	 * 设置某条目的未读数。
	 */
	public void resetFlagNum(int alarmType, String dataId, int num, boolean saveToDb)
	{
		// Loads first so a reset right after login still finds the row. An unknown type and id
		// changes nothing and does not notify.
		loadDatasOnce();
		AlarmDto dto = find(alarmType, dataId);
		if(dto != null)
		{
			// With saveToDb false only memory changes, and the next reload from the table brings
			// back the stored count.
			dto.setFlagNum(String.valueOf(num));
			if(saveToDb)
				save(dto);
			sortAndNotify();
		}
	}

	public void setAlwaysTop(Context ctx, boolean alwaysTop, AlarmDto dto)
	{
		dto.setAlwaysTop(alwaysTop);
		save(dto);
		sortAndNotify();
	}

	public void setupReadOrUnread(Context ctx, AlarmDto dto, boolean read)
	{
		// Read sets the count to "0" and unread sets it to "1", whatever it was before.
		dto.setFlagNum(read ? "0" : "1");
		save(dto);
		sortAndNotify();
	}

	public void removeAlarm(Context ctx, int index, boolean removeFromDb)
	{
		// index is a position in the sorted list as displayed. An index outside the list makes
		// ArrayList.remove throw.
		AlarmDto dto = alarmsData.getDataList().remove(index);
		// With removeFromDb false the row is gone only until the next reload for this user.
		if(removeFromDb)
			delete(dto);
		sortAndNotify();
	}

	/**
	 * 删除数据id为dataId的全部条目。
	 */
	public void removeById(Context ctx, String dataId)
	{
		loadDatasOnce();
		// Loops over a copy so removing from the live list inside the loop does not throw
		// ConcurrentModificationException. Rows of every type with this id are removed.
		for(AlarmDto dto : new ArrayList<AlarmDto>(alarmsData.getDataList()))
		{
			if(dataId.equals(dto.getDataId()))
			{
				alarmsData.getDataList().remove(dto);
				delete(dto);
			}
		}
		sortAndNotify();
	}

	//------------------------------------------------------------------------ 内部实现

	private AlarmDto find(int alarmType, String dataId)
	{
		for(AlarmDto dto : alarmsData.getDataList())
		{
			// equals is called on the argument, so callers must pass a non-null dataId.
			if(dto.getAlarmType() == alarmType && dataId.equals(dto.getDataId()))
				return dto;
		}
		return null;
	}

	// 新增或更新一个条目（title为null时保留原标题），并保存到数据库
	private void putAlarm(int alarmType, String dataId, String title, String content, long time, int addFlagNum, String extraString1)
	{
		loadDatasOnce();
		AlarmDto dto = find(alarmType, dataId);
		// New rows start at "0" so the increment below gives their first count; for example, a
		// first unread friend message gives "1".
		if(dto == null)
		{
			dto = new AlarmDto();
			dto.setAlarmType(alarmType);
			dto.setDataId(dataId);
			dto.setFlagNum("0");
			alarmsData.getDataList().add(dto);
		}
		if(title != null)
			dto.setTitle(title);
		dto.setAlarmContent(content);
		dto.setDate(time <= 0 ? System.currentTimeMillis() : time);
		// Worked example: a stored "2" plus addFlagNum 1 gives "3". The count is kept as text both
		// in memory and in the table.
		dto.setFlagNum(String.valueOf(CommonUtils.getIntValue(dto.getFlagNum()) + addFlagNum));
		if(extraString1 != null)
			dto.setExtraString1(extraString1);
		// Each put writes to the database at once, opening and closing it for this single row.
		save(dto);
		sortAndNotify();
	}

	private void save(AlarmDto dto)
	{
		ContentValues values = new ContentValues();
		values.put("title", dto.getTitle());
		values.put("alarm_content", dto.getAlarmContent());
		values.put("date", dto.getDate());
		values.put("flag_num", dto.getFlagNum());
		values.put("extra_string1", dto.getExtraString1());
		values.put("is_always_top", dto.isAlwaysTop() ? "1" : "0");
		// The account is read now, at save time, not when the row was loaded.
		String[] key = new String[]{accountUid(), String.valueOf(dto.getAlarmType()), dto.getDataId()};

		MyDataBase db = MyDataBase.open(context);
		try
		{
			SQLiteDatabase sdb = db.getDb(true);
			// Tries an update first. Only when no row matched (0 changed) are the key columns
			// added and a new row inserted, which gives an upsert on account, type and id.
			if(sdb.update(TABLE_NAME, values, WHERE_KEY, key) == 0)
			{
				values.put("_acount_uid", key[0]);
				values.put("alarmType", key[1]);
				values.put("dataId", key[2]);
				sdb.insert(TABLE_NAME, null, values);
			}
		}
		finally
		{
			db.close();
		}
	}

	private void delete(AlarmDto dto)
	{
		MyDataBase db = MyDataBase.open(context);
		try
		{
			db.getDb(true).delete(TABLE_NAME, WHERE_KEY, new String[]{accountUid(), String.valueOf(dto.getAlarmType()), dto.getDataId()});
		}
		finally
		{
			db.close();
		}
	}

	// 置顶的在前，其余按时间倒序；然后通知观察者
	private void sortAndNotify()
	{
		// Pinned rows come before unpinned ones, then larger dates first. For example, pinned rows
		// dated 5 and 9 and an unpinned row dated 12 sort as 9, 5, 12. Collections.sort is stable,
		// so equal dates keep their current order.
		Collections.sort(alarmsData.getDataList(), new Comparator<AlarmDto>() {
			@Override
			public int compare(AlarmDto a, AlarmDto b)
			{
				if(a.isAlwaysTop() != b.isAlwaysTop())
					return a.isAlwaysTop() ? -1 : 1;
				return Long.compare(b.getDate(), a.getDate());
			}
		});
		// The update type unknow with null data tells observers only that something changed, so
		// they redraw the whole list.
		alarmsData.notifyObservers(new ArrayListObservable.UpdateDataToObserver<AlarmDto>(ArrayListObservable.UpdateTypeToObserver.unknow, null));
	}
}
