/*
 * Shares one SQLiteOpenHelper for the app's local database through a reference-counted singleton:
 * each open() raises a counter and returns the shared object, and close() lowers it, closing the
 * helper only when the count reaches zero. The helper creates the chat, alarm and group chat
 * tables on first use and drops and recreates all of them when the stored version is older.
 */
package com.cydevex.im.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 本地SQLite数据库管理类。
 * 可通过本类的create*及drop*方法在应用中实现各数据表的创建及升级。
 *
 */
public class MyDataBase {
    public final static String TAG = "MyDataBase";

    /**
     * 本SQLite数据库名称。
     */
    private static final String DB_NAME = "rainbowchat_pro.db";

    /**
     * 数据库版本号.
     */
    private static final int DB_VERSION = 10;

    /**
     * Shared by open and close under the class lock; set back to null once the last reference is
     * closed.
     */
    private static MyDataBase sInstance;
    private DatabaseHelper mOpenHelper = null;

    /**
     * 本实例当前被open()的引用计数，计数减到0时才真正关闭数据库。
     */
    private static int current;

    private MyDataBase(Context context) {
        this.mOpenHelper = new DatabaseHelper(context);
    }

    /*
     * 打开数据库连接（单例），并增加引用计数。
     */
    public static synchronized MyDataBase open(Context context) {
        if (sInstance == null)
            sInstance = new MyDataBase(context);
        // Each open() needs one matching close(); for example two tables opened give a count of 2,
        // and the database closes only after the second close().
        current++;
        return sInstance;
    }

    /**
     * 关闭本SQLite数据库操作的句柄。
     */
    public void close() {
        // Under the same lock as open(), as the count and the singleton are shared between threads.
        synchronized (MyDataBase.class) {
            // A count already at 0 drops to -1 and still enters this block; the finally resets it
            // to 0 either way, so extra closes never leave a negative count.
            if (--current <= 0) {
                try {
                    if (sInstance != null) {
                        this.mOpenHelper.close();
                        // Clearing the singleton makes the next open() build a new helper instead
                        // of reusing the closed one.
                        sInstance = null;
                    }
                } catch (Exception e) {
                    Log.w(TAG, e);
                } finally {
                    current = 0;
                }
            }
        }
    }

    /**
     * 获取 SQLiteOpenHelper 对象。
     */
    public SQLiteOpenHelper getSQLiteOpenHelper() {
        return mOpenHelper;
    }

    /**
     * 获取可读/写模式的 SQLiteDatabase 对象。
     *
     * @param isWriteDb 是否获取可写模式的Database对象
     */
    public SQLiteDatabase getDb(boolean isWriteDb) {
        // The first call on a new helper opens the file, which runs onCreate or onUpgrade as
        // SQLiteOpenHelper requires.
        return isWriteDb ? this.mOpenHelper.getWritableDatabase() : this.mOpenHelper.getReadableDatabase();
    }

    /**
     * 本类的内部类,继承SQLiteOpenHelper
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.d(TAG, "Create Database.");
            createAllTables(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.d(TAG, "Upgrade Database.");
            // Any version increase drops all three tables before onCreate rebuilds them, so stored
            // chat history and alarms are discarded.
            dropAllTables(db, oldVersion, newVersion);
            onCreate(db);
        }
    }

    /**
     * 创建本SQLite数据库所需的所有"表"。
     *
     * @param db SQLiteDatabase对象
     */
    public static void createAllTables(SQLiteDatabase db) {
        Log.d(TAG, "新建数据库表结构.");

        db.execSQL(ChatHistoryTable.DB_CREATE);
        // alarms_history is created from inline SQL; its name must match the one dropAllTables
        // drops.
        db.execSQL("CREATE TABLE alarms_history ( _id INTEGER PRIMARY KEY AUTOINCREMENT,_acount_uid TEXT  ,alarmType TEXT,dataId TEXT  ,title TEXT,alarm_content TEXT,date INTEGER,flag_num TEXT,extra_string1 TEXT,is_always_top TEXT,_update_time TIMESTAMP default (datetime('now', 'localtime')))");
        db.execSQL(GroupChatHistoryTable.DB_CREATE);
    }

    /**
     * 删除本SQLite数据库已经存在的"表"。
     *
     * @param db
     */
    public static void dropAllTables(SQLiteDatabase db, int oldVer, int newVer) {
        Log.d(TAG, "开始删除之前的数据库表结构.");

        db.execSQL("DROP TABLE IF EXISTS " + ChatHistoryTable.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS alarms_history");
        db.execSQL("DROP TABLE IF EXISTS " + GroupChatHistoryTable.TABLE_NAME);
    }
}
