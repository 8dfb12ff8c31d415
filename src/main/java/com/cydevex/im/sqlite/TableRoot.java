package com.cydevex.im.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Vector;

/**
 * 所有本地SQLite数据表类的Root抽象父类。
 */
public abstract class TableRoot {
	/**
	 * 本地数据库操作实例。
	 */
	protected MyDataBase db;
	/**
	 * 本地SQLite数据库操作所必须之上下文。
	 */
	protected Context context;

	/**
	 * 构造方法（带参数）。
	 *
	 * @param context 本地SQLite操作之上下文对象
	 */
	public TableRoot(Context context)
	{
		this.context = context;
	}

	/**
	 * 把值转成可直接拼入SQL语句的带引号的字符串字面量（null按"null"处理）。
	 *
	 * @param value 原始值
	 * @return 转义后的SQL字符串字面量
	 */
	protected static String sqlValue(String value)
	{
		// A null value becomes the quoted text 'null', not SQL NULL, so it never matches rows that
		// hold NULL. Quotes are doubled, for example a'b becomes 'a''b'.
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * 批量插入数据的方法。将直接拿本地数据库句柄手工操作。
	 *
	 * @param rows
	 */
	public void insertRows(Vector<Vector> rows)
	{
		// open() must have been called first, or db is null.
		SQLiteDatabase _db = db.getDb(true);
		_db.beginTransaction();
		try {
			for(Vector vector : rows)
				this.insertRow(vector);
			_db.setTransactionSuccessful();
		} finally {
			_db.endTransaction();
		}

	}

	/**
	 * 清空本表的全部数据。
	 *
	 * @return 删除成功返回true,否则返回false
	 */
	public boolean deleteDatas()
	{
		SQLiteDatabase _db = db.getDb(true);
		// Returns false when the table was already empty, even though nothing failed.
		return _db.delete(this.getTableName(), null, null)>0;
	}

	/**
	 * 打开本地SQLite数据库操作对象。
	 * <p>
	 * 每次调用都会增加数据库的引用计数，使用完成后应调用close()及时释放资源。
	 *
	 * @throws SQLException 如果打开本地SQLite数据库连接失败将抛出本异常
	 */
	public void open() throws SQLException
	{
		// Each call adds one reference to the shared database. Pair it with close().
		db = MyDataBase.open(this.context);
	}

	/**
	 * 关闭本地SQLite数据库操作对象。
	 */
	public void close()
	{
		if(this.db != null)
			this.db.close();
	}

	/**
	 * 本地SQLite数据查询方法。
	 *
	 * @param columns SQL语句的字段名（即select中要查询的field部分）
	 * @param where	SQL语句的where条件
	 * @return 返回查询到的数据结果集
	 */
	public Cursor query(String[] columns, String where){
		// The caller owns the returned cursor and must close it.
		SQLiteDatabase _db = db.getDb(false);
		return _db.query(getTableName(), columns, where, null, null, null, null);
	}

	/**
	 * 本地SQLite数据插入方法。
	 *
	 * @param tableName 要插入的表名
	 * @param nullColumnHack
	 * @param initialValues 要插入的数据集
	 * @return 返回新插入行的ID，失败时返回-1
	 */
	public long insert(String tableName , String nullColumnHack , ContentValues initialValues){
		SQLiteDatabase _db = db.getDb(true);
		return _db.insert(tableName , nullColumnHack , initialValues);
	}

	/**
	 * 本地SQLite数据删除方法。
	 *
	 * @param tableName 要删除的表名
	 * @param where 删除的where条件
	 * @return 返回删除操作所影响的数据行数
	 */
	public long delete(String tableName , String where){
		SQLiteDatabase _db = db.getDb(true);
		// A null where deletes every row of the table.
		return _db.delete(tableName , where , null);
	}

	/**
	 * 本地SQLite数据更新的方法。
	 *
	 * @param tableName 要更新的表名
	 * @param updateItems 要更新的字段值
	 * @param where 更新的where条件
	 * @return 返回更新操作所影响的数据行数
	 */
	public long update(String tableName , ContentValues updateItems , String where){
		SQLiteDatabase _db = db.getDb(true);
		return _db.update(tableName ,updateItems , where , null);
	}

	/**
	 * 本地SQLite数据插入一行数据的方法。
	 *
	 * @param o
	 * @return 当前操作所影响的行数
	 */
	public long insertRow(Vector o){
		return -1;
	}

	/**
	 * 返回当前操作的表名称。
	 *
	 * @return
	 */
	public abstract String getTableName();
}
