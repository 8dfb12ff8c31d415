/*
 * Keeps group chat messages of a local account in the groupchat_msg table, one row per message
 * keyed by account and group id, with the sender stored on each row. Rows are written by
 * insertHistory, rewritten in full by updateHistory, read back newest-first for the last fifteen
 * days by findHistory, and removed by the delete methods, all with values quoted via sqlValue.
 * Access goes through getInstance, and TableRoot.open() has to run before any of these calls since
 * they use the database handle it sets. Age is judged on _update_time, filled by SQLite when a row
 * is inserted.
 */
package com.cydevex.im.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.cydevex.im.logic.chat_root.meta.Message;
import com.cydevex.im.utils.ToolKits;
import com.eva.epc.common.util.CommonUtils;

import java.util.ArrayList;

/**
 * 记录用户的群聊聊天历史记录。
 *
 */
public class GroupChatHistoryTable
        extends TableRoot {
    public static final String TABLE_NAME = "groupchat_msg";

    private static final String COLUMN_KEY_ID = "_id";
    /**
     * Local account owning the row; the query, the update and every delete here filter on it
     * first.
     */
    private static final String COLUMN_KEY_ACOUNT$UID = "_acount_uid";

    /**
     * 存放的是gid
     */
    public static final String COLUMN_KEY_GID = "_gid";

    //fromuid
    public static final String COLUMN_KEY_UID = "senderId";
    public static final String COLUMN_KEY_SENDER_DISPLAY_NAME = "senderDisplayName";
    public static final String COLUMN_KEY_DATE = "date";
    public static final String COLUMN_KEY_MSG$TYPE = "msgType";
    public static final String COLUMN_FINGER$PRINT$OF$PROTOCAL = "finger_print_of_protocal";
    public static final String COLUMN_KEY_TEXT = "text";
    public static final String COLUMN_KEY_UPDATE$TIME = "_update_time";

    /**
     * Run by MyDataBase.createAllTables beside the one-to-one table; there is no peer uid column
     * here, the group id in _gid names the conversation and senderId names who sent each message.
     */
    public static final String DB_CREATE = "CREATE TABLE " + TABLE_NAME + " ( " +
            COLUMN_KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            COLUMN_KEY_ACOUNT$UID + " TEXT  ," +
            COLUMN_KEY_GID + " TEXT ," +
            COLUMN_KEY_UID + " TEXT ," +
            COLUMN_KEY_SENDER_DISPLAY_NAME + " TEXT," +
            COLUMN_KEY_DATE + " INTEGER," +
            COLUMN_KEY_MSG$TYPE + " TEXT," +
            COLUMN_FINGER$PRINT$OF$PROTOCAL + " TEXT," +
            COLUMN_KEY_TEXT + " TEXT," +
            COLUMN_KEY_UPDATE$TIME + " TIMESTAMP default (datetime('now', 'localtime'))" +      // 以此字段判断数据是否是过期的，以便清除
            ")";

    /**
     * 聊天历史表实例（单例）。
     *
     */
    private static GroupChatHistoryTable instance = null;

    /**
     * 单例模式：聊天历史表实例。应该通过此方法获得一个唯一的实例。
     *
     * @param context 上下文
     * @return 返回此单例模式对应的聊天历史表实例
     */
    public static GroupChatHistoryTable getInstance(Context context) {
        // Created lazily on the first call; the Context given then is the one used from then on.
        if (instance == null) instance = new GroupChatHistoryTable(context);
        return instance;
    }

    /**
     * 聊天历史表私有构造方法，确保不可用new()的方式创建实例。
     *
     * @param context 上下文
     */
    private GroupChatHistoryTable(Context context) {
        // Keeps only the context; db is assigned later by open().
        super(context);
    }

    /**
     * 查询本地数据库中指定(用户和指定群之间)的聊天历史表。
     *
     * @param account 当前用户的账号ID
     * @param where   附加的查询条件sql语句，如果不为null则能够查询到更精细化的数据
     * @return 返回查询到的游标结果集，如果没有什么数据，则没有行数据返回
     */
    private Cursor queryHistoryImpl(String account, String where) {
        // Adds the caller's condition after the account filter; findHistory's ORDER BY travels
        // inside that condition and so sits at the tail of the WHERE text.
        return super.query(
                new String[]{
                        COLUMN_KEY_UID, COLUMN_KEY_SENDER_DISPLAY_NAME, COLUMN_KEY_DATE, COLUMN_KEY_TEXT, COLUMN_FINGER$PRINT$OF$PROTOCAL, COLUMN_KEY_MSG$TYPE
                },
                COLUMN_KEY_ACOUNT$UID + "=" + sqlValue(account) + (where == null ? "" : " and " + where)
        );
    }

    /**
     * 查询本地数据库中指定(用户和指定群之间)的聊天历史表。
     * <p>
     * 条件中限定了过去15天内的时间范围，即_update_time>datetime(当前时间,'-15 day')，结果按date倒序排列。
     *
     * @param account 当前用户的账号ID
     * @param gid     聊天目标的群id
     * @return 返回查询到的聊天消息列表，如果没有消息则返回零长度集合而非null
     */
    public ArrayList<Message> findHistory(String account, String gid) {
        ArrayList<Message> msgHistory = new ArrayList<Message>();

        // For gid "g1" this selects rows with _gid='g1' newer than fifteen days before
        // ToolKits.getDate(), newest date first; each row's sender comes from the senderId column.
        Cursor cursor = queryHistoryImpl(account,                  // 当前用户的id
                COLUMN_KEY_GID + "=" + sqlValue(gid)
                        + " and " + COLUMN_KEY_UPDATE$TIME + ">datetime('" + ToolKits.getDate() + "','-15 day') "  // 此行的条件为查询过去15天内的数据
                        + " order by " + COLUMN_KEY_DATE + " desc"
        );
        // An empty result makes isAfterLast true at once, so the method returns an empty list,
        // never null.
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            Message msg = new Message();
            // Read positions 0 to 5 must match the projection order in queryHistoryImpl.
            msg.setSenderId(cursor.getString(0));
            msg.setSenderDisplayName(cursor.getString(1));
            msg.setDate(cursor.getLong(2));
            msg.setText(cursor.getString(3));
            msg.setFingerPrintOfProtocal(cursor.getString(4));
            // The type column holds text, so it is parsed back into an int with -1 passed as the
            // default.
            msg.setMsgType(CommonUtils.getIntValue(cursor.getString(5), -1));

            // 从本地库恢复的消息使用固定的发送状态和下载状态
            msg.setSendStatus(1);
            msg.setSendStatusSecondary(Message.SEND_STATUS_SECONDARY_NONE);
            msg.getDownloadStatus().setStatus(Message.DownloadStatus.NONE);

            msgHistory.add(msg);
            cursor.moveToNext();
        }
        // Closed before returning because the cursor is not handed to callers.
        cursor.close();

        return msgHistory;
    }

    /**
     * 插入本地数据库聊天记录数据。
     * <b>&sect;【强制约定】</b>必须保证Message对象的text字段仅能是String或null类型.
     *
     * @param account 当前用户的账号ID
     * @param chm     聊天消息实体
     * @return 返回新插入行的ID，失败时返回-1
     */
    public long insertHistory(String account, String gid, Message chm) {
        // 此处必须确保存进数据库的消息实体text字段是String类型或null
        if (chm == null || (chm.getText() != null && !(chm.getText() instanceof String))) {
            // Returns -1 without touching the database when the message is null or its text is not
            // a String.
            Log.w(GroupChatHistoryTable.class.getSimpleName(), "未知的text类型：" + (chm == null ? null : chm.getText()));
            return -1;
        }

        // The gid argument is stored in _gid, and the message's own sender id goes into senderId.
        return this.insertHistory(account, gid,
                chm.getSenderId(), chm.getSenderDisplayName(),
                chm.getDate(), chm.getText(),
                String.valueOf(chm.getMsgType()),
                chm.getFingerPrintOfProtocal());
    }

    /**
     * Rewrites every data column of the rows matching account, group and date, not just the text;
     * matching by date means all messages sharing one date value receive the same content.
     */
    public long updateHistory(String account, String gid, Message msg) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(COLUMN_KEY_ACOUNT$UID, account);
        initialValues.put(COLUMN_KEY_GID, gid);

        initialValues.put(COLUMN_KEY_UID, msg.getSenderId());
        initialValues.put(COLUMN_KEY_SENDER_DISPLAY_NAME, msg.getSenderDisplayName());
        initialValues.put(COLUMN_KEY_DATE, msg.getDate());
        initialValues.put(COLUMN_KEY_TEXT, msg.getText());
        // The column has TEXT affinity, so SQLite stores a numeric value put here as text, the
        // same form insertHistory writes.
        initialValues.put(COLUMN_KEY_MSG$TYPE, msg.getMsgType());
        initialValues.put(COLUMN_FINGER$PRINT$OF$PROTOCAL, msg.getFingerPrintOfProtocal());


        // _update_time is not among the values, so an update does not restart the row's
        // fifteen-day age.
        return super.update(TABLE_NAME, initialValues,
                COLUMN_KEY_ACOUNT$UID + "=" + sqlValue(account) + " and "
                        + COLUMN_KEY_GID + "=" + sqlValue(gid)
                        + " and " + COLUMN_KEY_DATE + "='" + msg.getDate() + "'"
        );
    }

    /**
     * 插入本地数据库聊天记录数据。
     *
     * @param account           当前用户的账号ID
     * @param senderId
     * @param senderDisplayName
     * @param date
     * @param text
     * @return 返回新插入行的ID，失败时返回-1
     */
    private long insertHistory(String account, String gid,
                               String senderId, String senderDisplayName,
                               long date,
                               String text, String msgType, String fingerPrintOfPrtocal) {
        // _id and _update_time are omitted so SQLite fills in the next id and the local insert
        // time.
        ContentValues initialValues = new ContentValues();
        initialValues.put(COLUMN_KEY_ACOUNT$UID, account);
        initialValues.put(COLUMN_KEY_GID, gid);

        initialValues.put(COLUMN_KEY_UID, senderId);
        initialValues.put(COLUMN_KEY_SENDER_DISPLAY_NAME, senderDisplayName);
        initialValues.put(COLUMN_KEY_DATE, date);
        initialValues.put(COLUMN_KEY_TEXT, text);
        initialValues.put(COLUMN_KEY_MSG$TYPE, msgType);
        initialValues.put(COLUMN_FINGER$PRINT$OF$PROTOCAL, fingerPrintOfPrtocal);

        return super.insert(TABLE_NAME, null, initialValues);
    }

    /**
     * 删除指定群15天之前的聊天历史记录。
     *
     * @param account 当前用户的账号ID
     * @param gid
     * @return 删除的行数
     */
    public long deleteOldHistory(String account, String gid) {
        // Uses <= on the same fifteen-day boundary where findHistory uses >, so for one
        // ToolKits.getDate() value the two never select the same row.
        return super.delete(TABLE_NAME, COLUMN_KEY_ACOUNT$UID + "=" + sqlValue(account) + " and "
                + COLUMN_KEY_GID + "=" + sqlValue(gid)
                + " and " + COLUMN_KEY_UPDATE$TIME + "<=datetime('" + ToolKits.getDate() + "','-15 day')"
        );
    }

    /**
     * 删除指定群的全部聊天历史记录。
     *
     * @param account 当前用户的账号ID
     * @param gid
     * @return 删除的行数
     */
    public long deleteHistory(String account, String gid) {
        // Clears this account's whole conversation with the group, with no age limit.
        return super.delete(TABLE_NAME, COLUMN_KEY_ACOUNT$UID + "=" + sqlValue(account) + " and "
                + COLUMN_KEY_GID + "=" + sqlValue(gid)
        );
    }

    /**
     * 删除指定群的某一条聊天历史记录。
     *
     * @param account 当前用户的账号ID
     * @param gid
     * @param date
     * @return 删除的行数
     */
    public long deleteOneItemHistory(String account, String gid, long date) {
        // Deletes by exact date; the INTEGER column's affinity converts the quoted literal, so
        // '123' matches 123.
        return super.delete(TABLE_NAME, COLUMN_KEY_ACOUNT$UID + "=" + sqlValue(account) + " and "
                + COLUMN_KEY_GID + "=" + sqlValue(gid)
                + " and " + COLUMN_KEY_DATE + "='" + date + "'"
        );
    }


    /**
     * 删除指定群中指定发送者发出的、text与给定值相同的聊天历史记录（仅限_update_time不早于ToolKits.getDate(120)的记录）。
     *
     * @param account
     * @param gid
     * @param senderId
     * @param text
     */
    public void deleteOneItemHistoryByFinger(String account, String gid, String senderId, String text) {
        // Matching uses the text and the given sender within the group; the fingerprint column is
        // not consulted, and only rows with _update_time at or after
        // datetime(ToolKits.getDate(120)) qualify.
        super.delete(TABLE_NAME, COLUMN_KEY_ACOUNT$UID + "=" + sqlValue(account) + " and "
                        + COLUMN_KEY_GID + "=" + sqlValue(gid)
                        + " and " + COLUMN_KEY_UID + "=" + sqlValue(senderId)
                        + " and " + COLUMN_KEY_TEXT + "=" + sqlValue(text)
                        + " and " + COLUMN_KEY_UPDATE$TIME + ">=datetime('" + ToolKits.getDate(120) + "')"
        );
    }


    @Override
    public String getTableName() {
        // Supplies the table name to TableRoot.query and deleteDatas.
        return TABLE_NAME;
    }

}
