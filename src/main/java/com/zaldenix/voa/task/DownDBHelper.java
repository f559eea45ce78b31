/*
 * Opens down.db at schema version 1 and creates the filedownlog table when the database is first
 * created. Each row holds a file id, a path, a thread id and a downloaded length.
 */
package com.zaldenix.voa.task;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 旧版下载记录库 down.db：filedownlog 中是尚未下载完成的文件
 */
public class DownDBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "down.db";
    private static final int VERSION = 1;

    public DownDBHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS filedownlog (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " fileid INTEGER, downpath TEXT, threadid INTEGER, downlength INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading reruns the create statement. Because it uses IF NOT EXISTS, an existing table
        // is kept as it is and gains no columns.
        onCreate(db);
    }
}
