/*
 * Stores one-to-one chat messages of a local account in the chat_msg SQLite table and turns rows
 * back into Message objects. Every read, update and delete is scoped by the owning account
 * (_acount_uid) and the peer uid, with values quoted through sqlValue before they are joined into
 * the WHERE text. Callers get the table through getInstance and must call TableRoot.open() first,
 * because the query, insert, update and delete helpers use the MyDataBase handle that open()
 * assigns. The fifteen-day window used by findHistory and deleteOldHistory is measured on
 * _update_time, which SQLite fills when a row is inserted.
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
 * 记录用户的聊天历史记录。
 *
 */
public class ChatHistoryTable
        extends TableRoot {
    public static final String TABLE_NAME = "chat_msg";

    private static final String COLUMN_KEY_ID = "_id";
    /**
     * Column for the owning local account; every WHERE clause built in this class starts with it,
     * so rows of different accounts never mix in results.
     */
    private static final String COLUMN_KEY_ACOUNT$UID = "_acount_uid";
    public static final String COLUMN_KEY_UID = "_uid";
    public static final String COLUMN_KEY_SENDER_ID = "senderId";
    public static final String COLUMN_KEY_SENDER_DISPLAY_NAME = "senderDisplayName";
    public static final String COLUMN_KEY_DATE = "date";
    public static final String COLUMN_KEY_MSG$TYPE = "msgType";
    public static final String COLUMN_FINGER$PRINT$OF$PROTOCAL = "finger_print_of_protocal";
    public static final String COLUMN_KEY_TEXT = "text";
    public static final String COLUMN_KEY_UPDATE$TIME = "_update_time";

    /**
     * Executed by MyDataBase.createAllTables; _update_time gets the local insert time from its
     * SQLite default and is never written by the inserts or updates below, so age-based conditions
     * measure time since insert.
     */
    public static final String DB_CREATE = "CREATE TABLE " + TABLE_NAME + " ( " +
            COLUMN_KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            COLUMN_KEY_ACOUNT$UID + " TEXT  ," +
            COLUMN_KEY_UID + " TEXT  ," +
            COLUMN_KEY_SENDER_ID + " TEXT," +
            COLUMN_KEY_SENDER_DISPLAY_NAME + " TEXT," +
            COLUMN_KEY_DATE + " INTEGER," +
            COLUMN_KEY_MSG$TYPE + " TEXT," +
            COLUMN_FINGER$PRINT$OF$PROTOCAL + " TEXT," +
            COLUMN_KEY_TEXT + " TEXT," +
            COLUMN_KEY_UPDATE$TIME + " TIMESTAMP default (datetime('now', 'localtime'))" +
            ")";

    /**
     * 聊天历史表实例（单例）。
     *
     */
    private static ChatHistoryTable instance = null;

    /**
     * 单例模式：聊天历史表实例。应该通过此方法获得一个唯一的实例。
     *
     * @param context 上下文
     * @return 返回此单例模式对应的聊天历史表实例
     */
    public static ChatHistoryTable getInstance(Context context) {
        // The Context passed on the first call is kept for the life of the instance; contexts
        // passed later are ignored.
        if (instance == null) instance = new ChatHistoryTable(context);
        return instance;
    }

    /**
     * 聊天历史表私有构造方法，确保不可用new()的方式创建实例。
     *
     * @param context 上下文
     */
    private ChatHistoryTable(Context context) {
        // Only stores the context; the database handle stays unset until open() is called.
        super(context);
    }

    /**
     * 查询本地数据库中指定(用户和指定uid之间)的聊天历史表。
     *
     * @param account 当前用户的账号ID
     * @param where   附加的查询条件sql语句，如果不为null则能够查询到更精细化的数据
     * @return 返回查询到的游标结果集，如果没有什么数据，则没有行数据返回
     */
    private Cursor queryHistoryImpl(String account, String where) {
        // The account filter always comes first and the caller's condition is joined with "and";
        // findHistory passes its ORDER BY inside that condition, so it ends up last in the WHERE
        // text.
        return super.query(
                new String[]{
                        COLUMN_KEY_SENDER_ID, COLUMN_KEY_SENDER_DISPLAY_NAME, COLUMN_KEY_DATE, COLUMN_KEY_TEXT, COLUMN_FINGER$PRINT$OF$PROTOCAL, COLUMN_KEY_MSG$TYPE
                },
                COLUMN_KEY_ACOUNT$UID + "=" + sqlValue(account) + (where == null ? "" : " and " + where)
        );
    }

    /**
     * 查询本地数据库中指定(用户和指定uid之间)的聊天历史表。
     * <p>
     * 条件中限定了过去15天内的时间范围，即_update_time>datetime(当前时间,'-15 day')，结果按date倒序排列。
     *
     * @param account 当前用户的账号ID
     * @param uid     聊天目标的用户uid
     * @return 返回查询到的聊天消息列表，如果没有消息则返回零长度集合而非null
     */
    public ArrayList<Message> findHistory(String account, String uid) {
        ArrayList<Message> msgHistory = new ArrayList<Message>();

        // Example: for uid "42" the condition becomes _uid='42' and
        // _update_time>datetime(<ToolKits.getDate()>,'-15 day') order by date desc, so the newest
        // message of the last fifteen days comes first.
        Cursor cursor = queryHistoryImpl(account,
                COLUMN_KEY_UID + "=" + sqlValue(uid)
                        + " and " + COLUMN_KEY_UPDATE$TIME + ">datetime('" + ToolKits.getDate() + "','-15 day') "
                        + " order by " + COLUMN_KEY_DATE + " desc"
        );
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            Message msg = new Message();
            // Indexes 0 to 5 follow the column order given in queryHistoryImpl; reordering that
            // array means changing these reads too.
            msg.setSenderId(cursor.getString(0));
            msg.setSenderDisplayName(cursor.getString(1));
            msg.setDate(cursor.getLong(2));
            msg.setText(cursor.getString(3));
            msg.setFingerPrintOfProtocal(cursor.getString(4));
            // The type is stored as text by insertHistory, so it is converted back to an int here,
            // passing -1 as the fallback argument.
            msg.setMsgType(CommonUtils.getIntValue(cursor.getString(5), -1));

            // 从本地库恢复的消息使用固定的发送状态和下载状态
            msg.setSendStatus(1);
            msg.setSendStatusSecondary(Message.SEND_STATUS_SECONDARY_NONE);
            msg.getDownloadStatus().setStatus(Message.DownloadStatus.NONE);

            msgHistory.add(msg);
            cursor.moveToNext();
        }
        // The cursor never leaves this method, so it is closed here once all rows are copied.
        cursor.close();

        return msgHistory;
    }

    /**
     * 插入本地数据库聊天记录数据。
     * <b>&sect;【强制约定】</b>必须保证Message对象的text字段仅能是String或null类型.
     *
     * @param account 当前用户的账号ID
     * @param msg     聊天消息实体
     * @return 返回新插入行的ID，失败时返回-1
     */
    public long insertHistory(String account, String uid, Message msg) {
        // 此处必须确保存进数据库的消息实体text字段是String类型或null
        if (msg == null || (msg.getText() != null && !(msg.getText() instanceof String))) {
            // A null message or non-String text yields -1, the same value SQLiteDatabase.insert
            // returns on failure, so callers see both as a failed insert.
            Log.w(ChatHistoryTable.class.getSimpleName(), "未知的text类型：" + (msg == null ? null : msg.getText()));
            return -1;
        }

        // The message type is saved as its decimal text, for example type 2 becomes "2".
        return this.insertHistory(account, uid,
                msg.getSenderId(), msg.getSenderDisplayName(),
                msg.getDate(), msg.getText(),
                String.valueOf(msg.getMsgType()),
                msg.getFingerPrintOfProtocal());
    }

    /**
     * Only the text column is rewritten; rows are matched by account, peer uid and date, so every
     * stored message sharing that date value is updated together, and _update_time keeps its
     * insert value.
     */
    public long updateHistory(String account, String uid, Message msg) {
        ContentValues initialValues = new ContentValues();
        // 仅更新消息的text字段
        initialValues.put(COLUMN_KEY_TEXT, msg.getText());

        String where = COLUMN_KEY_ACOUNT$UID + "=" + sqlValue(account) + " and "
                + COLUMN_KEY_UID + "=" + sqlValue(uid)
                + " and " + COLUMN_KEY_DATE + "='" + msg.getDate() + "'";

        Log.d("更新红包=", "updateHistory: " + where + "<==initialValues==>" + initialValues);
        // Returns the number of rows changed, 0 when no message with that date exists.
        return super.update(TABLE_NAME, initialValues, where);
    }

    /**
     * 插入本地数据库聊天记录数据。
     *
     * @param account         当前用户的账号ID
     * @param senderId
     * @param senderDisplayName
     * @param date
     * @param text
     * @return 返回新插入行的ID，失败时返回-1
     */
    private long insertHistory(String account, String uid,
                               String senderId, String senderDisplayName,
                               long date,
                               String text, String msgType, String fingerPrintOfPrtocal) {
        // _id and _update_time are left out so SQLite assigns the autoincrement id and the local
        // insert time.
        ContentValues initialValues = new ContentValues();
        initialValues.put(COLUMN_KEY_ACOUNT$UID, account);
        initialValues.put(COLUMN_KEY_UID, uid);

        initialValues.put(COLUMN_KEY_SENDER_ID, senderId);
        initialValues.put(COLUMN_KEY_SENDER_DISPLAY_NAME, senderDisplayName);
        initialValues.put(COLUMN_KEY_DATE, date);
        initialValues.put(COLUMN_KEY_TEXT, text);
        initialValues.put(COLUMN_KEY_MSG$TYPE, msgType);
        initialValues.put(COLUMN_FINGER$PRINT$OF$PROTOCAL, fingerPrintOfPrtocal);

        return super.insert(TABLE_NAME, null, initialValues);
    }

    /**
     * 删除指定用户15天之前的聊天历史记录。
     *
     * @param account 当前用户的账号ID
     * @param uid
     * @return 删除的行数
     */
    public long deleteOldHistory(String account, String uid) {
        // Uses <= on the same fifteen-day boundary where findHistory uses >, so a row exactly on
        // the boundary is deleted here and excluded there.
        return super.delete(TABLE_NAME, COLUMN_KEY_ACOUNT$UID + "=" + sqlValue(account) + " and "
                + COLUMN_KEY_UID + "=" + sqlValue(uid)
                + " and " + COLUMN_KEY_UPDATE$TIME + "<=datetime('" + ToolKits.getDate() + "','-15 day')"
        );
    }

    /**
     * 删除指定用户的全部聊天历史记录。
     *
     * @param account 当前用户的账号ID
     * @param uid
     * @return 删除的行数
     */
    public long deleteHistory(String account, String uid) {
        // Deletes all rows for this account and peer, whatever their age.
        return super.delete(TABLE_NAME, COLUMN_KEY_ACOUNT$UID + "=" + sqlValue(account) + " and "
                + COLUMN_KEY_UID + "=" + sqlValue(uid)
        );
    }

    /**
     * 删除指定用户的某一条聊天历史记录。
     *
     * @param account 当前用户的账号ID
     * @param uid
     * @param date
     * @return 删除的行数
     */
    public long deleteOneItemHistory(String account, String uid, long date) {
        // Matches by date value, like updateHistory, so several messages with an identical date
        // are all removed.
        return super.delete(TABLE_NAME, COLUMN_KEY_ACOUNT$UID + "=" + sqlValue(account) + " and "
                + COLUMN_KEY_UID + "=" + sqlValue(uid)
                + " and " + COLUMN_KEY_DATE + "='" + date + "'"
        );
    }


    /**
     * 删除指定用户发来的、text与给定值相同的聊天历史记录（仅限_update_time不早于ToolKits.getDate(120)的记录）。
     *
     * @param account 当前用户的账号id
     * @param uid
     * @param text
     */
    public void deleteOneItemHistoryByFinger(String account, String uid, String text) {
        // Rows are matched on the text column, not the fingerprint column; the sender must equal
        // the peer uid, so only messages received from that peer go, and only those whose
        // _update_time is at or after datetime(ToolKits.getDate(120)).
        super.delete(TABLE_NAME, COLUMN_KEY_ACOUNT$UID + "=" + sqlValue(account) + " and "
                        + COLUMN_KEY_UID + "=" + sqlValue(uid)
                        + " and " + COLUMN_KEY_SENDER_ID + "=" + sqlValue(uid)
                        + " and " + COLUMN_KEY_TEXT + "=" + sqlValue(text)
                        + " and " + COLUMN_KEY_UPDATE$TIME + ">=datetime('" + ToolKits.getDate(120) + "')"
        );
    }

    /**
     * 删除指定用户_update_time不晚于ToolKits.getDate(timeS)的聊天历史记录。
     *
     * @param account
     * @param uid
     * @param timeS   秒s
     */
    public void deleteOldHistoryByTimeS(String account, String uid, long timeS) {
        // timeS is passed to ToolKits.getDate and the result wrapped in datetime(); rows of this
        // account and peer whose _update_time is at or before that moment are deleted.
        super.delete(TABLE_NAME, COLUMN_KEY_ACOUNT$UID + "=" + sqlValue(account) + " and "
                        + COLUMN_KEY_UID + "=" + sqlValue(uid)
                        + " and " + COLUMN_KEY_UPDATE$TIME + "<=datetime('" + ToolKits.getDate(timeS) + "')"
        );
    }

    @Override
    public String getTableName() {
        // The name TableRoot.query and deleteDatas operate on.
        return TABLE_NAME;
    }

}
