/*
 * Keeps chat history in memory per chat id, loading each id's history from SQLite on first access.
 * putMessage appends a message to that cached list, decides whether it shows a time header,
 * records it in a ghost map of unacknowledged sends when it carries a protocol fingerprint, and
 * saves it to SQLite. Acknowledgement and timeout callbacks remove ghost entries by fingerprint.
 * Other methods search, delete, trim by age or rewrite the status JSON of cached messages; their
 * database work opens a history table, makes one call and closes it, and is skipped when no user
 * is logged in.
 */
package com.cydevex.im.logic.chat_friend.impl;

import android.content.Context;
import android.util.Log;

import com.cydevex.im.MyApplication;
import com.cydevex.im.logic.chat_root.meta.Message;
import com.cydevex.im.logic.chat_root.meta.RedPkgMeta;
import com.cydevex.im.sqlite.ChatHistoryTable;
import com.cydevex.im.sqlite.GroupChatHistoryTable;
import com.cydevex.im.utils.NewMsgType;
import com.cydevex.im.utils.ToolKits;
import com.eva.android.ArrayListObservable;
import com.google.gson.Gson;
import com.x52im.rainbowchat.http.logic.dto.RosterElementEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessagesProvider {
	private static final String TAG = "MessagesProvider";

	/**
	 * Cache keyed by chat id (user id in private chat, group id in group chat); a key is filled on
	 * the first getMessages and is only ever emptied here, never removed.
	 */
	protected HashMap<String, ArrayListObservable<Message>> allFriendsMessages = new HashMap<>();

	/**
	 * 已发出但尚未收到对方应答的消息（ghost列表），key为消息指纹。
	 */
	private HashMap<String, Message> allFriendsMessagesGhostForNoReceived = new HashMap<String, Message>();

	/**
	 * 添加一条聊天消息到数据模型中和数据库中。
	 * 
	 * @param context
	 *            上下文对象
	 * @param dataId
	 *            （在群聊），表示消息所属群id；（在私聊时）表示消息所属用户id
	 * @param sme
	 *            聊天消息数据实体
	 */
	public void putMessage(Context context, String dataId, Message sme) {
		// 获取目标用户（或者群组）的聊天历史记录
		ArrayListObservable<Message> data = getMessages(context, dataId);
		if (data != null) {
			// 对本条消息进行是否要显示“显示日期在聊天顶部”判断
			Message lastCME = null;
			// The time-header decision compares only with the current last message in memory,
			// taken before the new one is appended.
			int count = data.getDataList().size();
			if (count > 0)
				lastCME = data.get(count - 1);
			MessagesProvider.setMessageShowTopTime(sme, lastCME);

			// 将消息数据加到了实时数据中
			data.add(sme);
		}

		// Each message with a fingerprint is tracked as awaiting an acknowledgement until
		// friendReceivedMessage or sendToFriendFaild removes it; messages without one are not
		// tracked.
		if (sme.getFingerPrintOfProtocal() != null) {
			allFriendsMessagesGhostForNoReceived.put(sme.getFingerPrintOfProtocal(),sme);
			Log.w(TAG, "【QoS------------A0】fingerPrint=" + sme.getFingerPrintOfProtocal()+ "已发出，正在放入ghost列表中哦." + allFriendsMessagesGhostForNoReceived.size());
		}

		// 保存到sqlite
		saveToSqlite(context, dataId, sme);
	}

	/**
	 * 获得指定用户或群信息的聊天消息数据。如果聊天历史数据还没有初始化，则本方法会把聊天历史从sqlite库中加载出来。
	 * 
	 * @param dataId
	 *            （在群聊），表示消息所属群id；（在私聊时）表示消息所属用户id
	 * @return 该用户（或群）的聊天消息数据记录
	 */
	public ArrayListObservable<Message> getMessages(Context context, String dataId) {
		// 本地无该人的聊天历史记录缓存
		if (allFriendsMessages.get(dataId) == null) {
			// 从sqlite库中加载聊天历史记录出来
			ArrayListObservable<Message> data = new ArrayListObservable<>();
			// 加载数据
			loadChatMessageHistory(context, data, dataId);
			// 放到本地数据模型中
			allFriendsMessages.put(dataId, data);
		}
		// 返回实时数据结构
		return allFriendsMessages.get(dataId);
	}

	/**
	 * 在与某人的聊天记录中查找包含关键字的文本消息。
	 * 
	 * @param uid
	 *            某人
	 * @param conditiontext
	 *            待查询的关键字
	 * @return 聊天消息记录结果集
	 */
	public List<Map> getMessagesByText(Context context, String uid,
									   String conditiontext) {
		// Loads the history from SQLite if this uid is not cached yet, so a search can fill the
		// cache.
		ArrayListObservable<Message> allMessage = getMessages(context, uid);
		List<Map> hashList = new ArrayList<>();
		if (allMessage != null && allMessage.getDataList().size() > 0) {
			for (int i = 0; i < allMessage.getDataList().size(); i++) {
				Message message = allMessage.getDataList().get(i);
				// Only text-type messages with non-null text match, by plain case-sensitive
				// substring; "index" holds the message's position in the in-memory list.
				if (message.getMsgType() == NewMsgType.TYPE_TEXT && message.getText() != null && message.getText().contains(conditiontext)) {
					Map map = new HashMap();
					map.put("name", message.getSenderDisplayName());
					map.put("desc", message.getText());
					map.put("index",i);
					map.put("time",message.getDate());
					hashList.add(map);
				}
			}
		}
		return hashList;
	}

	/**
	 * 清除本地内存中指定uid的用户聊天记录。
	 * 
	 * @param uid
	 *            用户的uid号
	 * @param deleteRecordsInDB
	 *            true表示删除的同时也删除该用户在数据库中的聊天记录
	 */
	public void removeMessages(Context context, String uid, boolean deleteRecordsInDB) {
		ArrayListObservable<Message> data = allFriendsMessages.get(uid);
		if (data != null) {
			// The emptied list stays in the map, so a later getMessages returns this empty list
			// instead of reloading from SQLite.
			data.clear();
		}

		if (deleteRecordsInDB) {
			this.deleteChatMessageHistory(context, uid);
		}
	}

	public void removeOneItemMessages(Context context, String uid, Message sme, boolean deleteRecordsInDB) {
		ArrayListObservable<Message> data = allFriendsMessages.get(uid);
		if (data != null) {
				// Memory removal is by object, while the database row is removed by the message's
				// date, so rows are matched by timestamp.
				data.remove(sme, true);

		}

		if (deleteRecordsInDB)
			this.deleteChatMessageOneItemHistory(context, uid, sme.getDate());
	}

	public void updateItemMessages(Context context, String uid, Message sme) {
		ArrayListObservable<Message> data = allFriendsMessages.get(uid);
		if (data != null) {
			data.getDataList().forEach(temp -> {
				// Cached messages are matched by identical text; sme's own text is rewritten
				// inside the loop, so any later element is compared against the JSON carrying
				// status "1".
				if (temp.getText().equals(sme.getText())) {
					RedPkgMeta meta = RedPkgMeta.fromJSON(sme.getText());
					meta.setStatus("1");//操作状态
					sme.setText(new Gson().toJson(meta));
					// Always goes through the private-chat table, whatever kind of id uid is.
					updateChatMessage(context, uid, sme);
				}
			});
		}
	}

	public void updateItemMessages(Context context, String uid, long time, String state) {
		ArrayListObservable<Message> data = allFriendsMessages.get(uid);
		if (data != null) {
			data.getDataList().forEach(temp -> {
				// Matches by exact millisecond date, and here the cached message itself is
				// rewritten, unlike the other overload, which rewrites sme.
				if (temp.getDate() == time) {
					RedPkgMeta meta = RedPkgMeta.fromJSON(temp.getText());
					meta.setStatus(state);//操作状态
					temp.setText(new Gson().toJson(meta));
					// Ids longer than 8 characters go through the group-chat table, others through
					// the private-chat table: a 9-character id uses GroupChatHistoryTable, an
					// 8-character one ChatHistoryTable.
					if (uid.length() > 8){
						updateGChatMessage(context, uid, temp);
					} else {
						updateChatMessage(context, uid, temp);
					}

				}
			});
		}
	}

	protected void updateGChatMessage(Context context, String uid, Message sme) {
		// 当前登录用户基本信息
		RosterElementEntity self = MyApplication.getInstance(context)
				.getIMClientManager().getLocalUserInfo();
		if (self == null)
			return;
		if(uid == null)
			return;
		// The outer try catches exceptions thrown by close in the finally block, which are
		// dropped; failures inside open or updateHistory are logged.
		try {
			GroupChatHistoryTable table = null;
			try {
				table = GroupChatHistoryTable
						.getInstance(context);
				table.open();
				table.updateHistory(self.getUser_uid(), uid, sme);
			} catch (Exception e) {
				Log.w(TAG, e);
			} finally {
				if (table != null)
					table.close();
			}
		} catch (Exception e) {
			// 关闭数据库失败时忽略
		}
	}
	protected void updateChatMessage(Context context, String uid, Message sme) {
		// 当前登录用户基本信息
		RosterElementEntity self = MyApplication.getInstance(context)
				.getIMClientManager().getLocalUserInfo();
		if (self == null)
			return;
		if(uid == null)
			return;
		try {
			ChatHistoryTable table = null;
			try {
				table = ChatHistoryTable
						.getInstance(context);
				table.open();
				table.updateHistory(self.getUser_uid(), uid, sme);
			} catch (Exception e) {
				Log.w(TAG, e);
			} finally {
				if (table != null)
					table.close();
			}
		} catch (Exception e) {
			// 关闭数据库失败时忽略
		}
	}


	public void removeOneMessages(Context context, String uid, String text,
								  boolean deleteRecordsInDB) {
		// The database delete runs first, using text as the fingerprint, and it runs even when
		// nothing is cached for uid.
		if (deleteRecordsInDB)
			deleteChatMessageOneItemHistoryByFinger(context, uid, text);

		ArrayListObservable<Message> data = allFriendsMessages.get(uid);
		if (data != null) {
			// 遍历副本，以便在遍历过程中从数据模型中删除
			new ArrayList<Message>(data.getDataList()).forEach(message -> {
				// Only messages dated within the last 120,000 ms of ToolKits.getTimeStamp() and
				// with exactly equal text are removed; an older identical message stays in memory.
				if (message.getDate() > ToolKits.getTimeStamp() - 1000 * 120 && message.getText().equals(text)) {
					data.remove(message, true);
				}
			});
		}
	}

	public void removeMessagesByTime(Context context, String uid, long second) {
		ArrayListObservable<Message> data = allFriendsMessages.get(uid);
		if (data != null) {
			// An empty cached list returns here and skips the database trim below, while an
			// uncached uid still reaches it.
			if (data.getDataList().size() == 0) {
				return;
			}
			// Any exception in the loop is swallowed, and the database trim below still runs.
			try {
				// 遍历副本，以便在遍历过程中从数据模型中删除
				new ArrayList<Message>(data.getDataList()).forEach(message -> {
					// second is converted to milliseconds: second = 3600 removes messages dated
					// more than 3,600,000 ms before now.
					if (message.getDate() < ToolKits.getTimeStamp() - 1000 * second) {
						data.remove(message, true);
					}
				});
			} catch (Exception e) {
			}
		}

		this.deleteChatMessageHistoryByTime(context, uid, second);
	}

	public void notifyAllObserver() {

		for (String uid : allFriendsMessages.keySet()) {
			ArrayListObservable<Message> data = allFriendsMessages.get(uid);
			if (data != null) {
				// Sends one unknow-type notification with a null element to every cached list,
				// including lists emptied by removeMessages.
				data.notifyObservers(new ArrayListObservable.UpdateDataToObserver<>(ArrayListObservable.UpdateTypeToObserver.unknow, null));
			}
		}
	}

	public static void setMessageShowTopTime(Message sme, Message smeBefore) {
		if (sme != null) {
			if (smeBefore != null) {
				// Example: previous message at t and this one at t + 121,000 ms gives 121,000 >
				// 120,000, so the header is shown; at exactly t + 120,000 it is not. The flag is
				// only set to true here, never cleared.
				long tDst = sme.getDate() - smeBefore.getDate();// 注：本值是单位为毫秒的
				// 将本条消息与上一条消息间隔超过2分钟就显示一次时间
				if (tDst > 2 * 60 * 1000L)
				{
					sme.setShowTopTime(true);
				}
			}
			// 第一条记录，直接要求显示时间
			else {
				// With no earlier message, as for the oldest loaded message of a chat, the header
				// is always shown.
				sme.setShowTopTime(true);
			}
		}
	}

	/**
	 * 将单条聊天消息数据写入到数据库（安全模式）。
	 * 
	 * @param context
	 *            上下文对象
	 * @param dataId
	 *            （在群聊），表示消息所属群id；（在私聊时）表示消息所属用户id
	 * @param sme
	 *            消息数据对象
	 */
	protected void saveToSqlite(Context context, String dataId, Message sme) {
		// 当前登录用户基本信息
		RosterElementEntity self = MyApplication.getInstance(context)
				.getIMClientManager().getLocalUserInfo();
		if (self == null)
			return;
		// Always writes through the private-chat table, whatever kind of id dataId is; failures
		// are logged, and the message already added to memory stays there.
		ChatHistoryTable table = null;
		try {
			table = ChatHistoryTable.getInstance(context);
			table.open();
			table.insertHistory(self.getUser_uid(), dataId, sme);
		} catch (Exception e) {
			Log.w(TAG, e);
		} finally {
			if (table != null) {
				try {
					table.close();
				} catch (Exception e) {
					// 关闭数据库失败时忽略
				}
			}
		}
	}

	/**
	 * 根据用户id（在群聊，表示群id；在单聊时表示用户id）从sqlite中加载聊天记录。
	 * 加载前会先删除已超过存储期限的老消息。
	 * 
	 * @param context
	 * @param _output_desList
	 *            聊天记录加载后放在此list中
	 * @param dataId
	 *            用户id
	 */
	protected void loadChatMessageHistory(Context context, ArrayListObservable<Message> _output_desList,
										  String dataId)
	{
		if (_output_desList == null)
			return;

		RosterElementEntity self = MyApplication.getInstance(context)
				.getIMClientManager().getLocalUserInfo();
		if (self == null)
			return;

		ChatHistoryTable table = null;

		ArrayList<Message> result = null;
		try {
			table = ChatHistoryTable.getInstance(context);

			table.open();
			// 删除已超过存储期限的老消息
			long rowAffected = table.deleteOldHistory(self.getUser_uid(), dataId);
			Log.i(TAG,"删除与uid:"+dataId+"的超出存储期限的老聊天消息完成，影响的行数为："+rowAffected);

			result  = table.findHistory(self.getUser_uid(), dataId);

			if (result != null && result.size() > 0) {
				// Walks from the end: the element at i + 1 serves as the preceding message, so the
				// last element of result gets the header unconditionally and each earlier element
				// is compared against the one after it.
				for (int i = result.size() - 1; i >= 0; i--) {
					Message sme = result.get(i);
					Message smeBefore = i == result.size() - 1 ? null : result.get(i + 1);
					MessagesProvider.setMessageShowTopTime(sme, smeBefore);
				}

				// Prepending each element in turn reverses the order: for result [m0, m1, m2] the
				// list becomes [m2, m1, m0], so the message treated as earliest above ends up
				// first. When called from getMessages the list is not yet in the cache.
				for(Message temp:result)
				{
					_output_desList.add(0, temp, false);
				}

				Log.i(TAG, "与uid:"+dataId+"本地历史记录读取完成，读取的行数为：" + result.size());
			} else {
				Log.i(TAG, "与uid:"+dataId+"本地历史记录读取完成，但没有数据记录.");
			}
		} catch (Exception e) {
			Log.w(TAG, e);
		} finally {
			if (table != null) {
				try {
					table.close();
				} catch (Exception e) {
					// 关闭数据库失败时忽略
				}
			}
		}
	}

	/**
	 * 删除指定聊天目标的所有历史聊天记录数据（安全模式）。
	 * 
	 * @param context
	 *            上下文对象
	 * @param dataId
	 *            （在群聊），表示消息所属群id；（在私聊时）表示消息所属用户id
	 */
	protected void deleteChatMessageHistory(Context context, String dataId) {
		// 当前登录用户基本信息
		RosterElementEntity self = MyApplication.getInstance(context)
				.getIMClientManager().getLocalUserInfo();
		if (self == null)
			return;
		// A null id is rejected before the table is opened.
		if(dataId == null)
			return;

		try {
			ChatHistoryTable table = null;
			try {
				table = ChatHistoryTable
						.getInstance(context);
				table.open();
				table.deleteHistory(self.getUser_uid(), dataId);
			} catch (Exception e) {
				Log.w(TAG, e);
			} finally {
				if (table != null)
					table.close();
			}
		} catch (Exception e) {
			// 关闭数据库失败时忽略
		}
	}

	protected void deleteChatMessageOneItemHistory(Context context,
										 String dataId,  long time) {
		// 当前登录用户基本信息
		RosterElementEntity self = MyApplication.getInstance(context)
				.getIMClientManager().getLocalUserInfo();
		if (self == null)
			return;
		if(dataId == null)
			return;

		try {
			ChatHistoryTable table = null;
			try {
				table = ChatHistoryTable
						.getInstance(context);
				table.open();
				// The row is chosen by the message's millisecond date together with the local
				// user's uid and dataId.
				table.deleteOneItemHistory(self.getUser_uid(), dataId, time);
			} catch (Exception e) {
				Log.w(TAG, e);
			} finally {
				if (table != null)
					table.close();
			}
		} catch (Exception e) {
			// 关闭数据库失败时忽略
		}
	}

	/**
	 * Also called by removeMessagesByTime after the in-memory trim; it runs whether or not
	 * anything is cached for dataId.
	 */
	public void deleteChatMessageHistoryByTime(Context context,
											   String dataId,long second) {

		// 当前登录用户基本信息
		RosterElementEntity self = MyApplication.getInstance(context)
				.getIMClientManager().getLocalUserInfo();
		if (self == null)
			return;
		if(dataId == null)
			return;

		try {
			ChatHistoryTable table = null;
			try {
				table = ChatHistoryTable
						.getInstance(context);
				table.open();
				table.deleteOldHistoryByTimeS(self.getUser_uid(), dataId,second);
			} catch (Exception e) {
				Log.w(TAG, e);
			} finally {
				if (table != null)
					table.close();
			}
		} catch (Exception e) {
			// 关闭数据库失败时忽略
		}

	}

	protected void deleteChatMessageOneItemHistoryByFinger(Context context,
														   String dataId, String finger) {
		// 当前登录用户基本信息
		RosterElementEntity self = MyApplication.getInstance(context)
				.getIMClientManager().getLocalUserInfo();
		if (self == null)
			return;
		if(dataId == null)
			return;

		try {
			ChatHistoryTable table = null;
			try {
				table = ChatHistoryTable
						.getInstance(context);
				table.open();
				table.deleteOneItemHistoryByFinger(self.getUser_uid(), dataId, finger);
			} catch (Exception e) {
				Log.w(TAG, e);
			} finally {
				if (table != null)
					table.close();
			}
		} catch (Exception e) {
			// 关闭数据库失败时忽略
		}
	}


	/**
	 * 对方已收到指定消息（收到应答），将该消息从ghost列表中移除。
	 * 
	 * @param fingerPrint
	 *            消息指纹
	 */
	public void friendReceivedMessage(String fingerPrint) {
		if (fingerPrint != null) {
			// Removing an absent fingerprint does nothing and logs nothing, so a repeated
			// acknowledgement has no effect.
			Message m = allFriendsMessagesGhostForNoReceived.remove(fingerPrint);
			if (m != null)
				Log.w(TAG, "【QoS------------R1】fingerPrint=" + fingerPrint
						+ "已收到应答，已从ghost中删除！" + allFriendsMessagesGhostForNoReceived.size());
		}
	}

	public HashMap<String, Message> getAllFriendsMessagesGhostForNoReceived() {
		// Returns the live map, not a copy, so changes made by the caller affect the tracking
		// here.
		return allFriendsMessagesGhostForNoReceived;
	}

	public void sendToFriendFaild(String fingerPrint) {
		if (fingerPrint != null) {
			// 超时未收到应答：仅从ghost列表中移除该消息
			allFriendsMessagesGhostForNoReceived.remove(fingerPrint);
			Log.w(TAG, "【QoS------------R2】fingerPrint=" + fingerPrint
					+ "未收到应答且超时了，已从ghost中删除！" + allFriendsMessagesGhostForNoReceived.size());
		}
	}
}
