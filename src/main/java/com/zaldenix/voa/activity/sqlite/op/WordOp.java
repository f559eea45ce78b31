/*
 * Keeps each user's vocabulary book in the word table. saveData writes one entry with "insert or
 * replace", and findDataByUser reads all of one user's entries, newest first. The word itself sits
 * in a column named "key", which the WORD constant holds.
 */
package com.zaldenix.voa.activity.sqlite.op;

import android.database.Cursor;

import com.zaldenix.voa.activity.sqlite.db.DatabaseService;
import com.zaldenix.voa.activity.sqlite.mode.Word;

import java.util.ArrayList;

/**
 * 生词本数据库，(userid, word) 唯一，重复添加时覆盖
 */
public class WordOp extends DatabaseService {
    public final static String TABLE_NAME = "word";
    public final static String USERID = "userid";
    public final static String WORD = "key";
    public final static String AUDIO = "audioUrl";
    public final static String PRON = "pron";
    public final static String DEF = "def";
    public final static String EXAMPLES = "examples";

    public synchronized void saveData(Word word) {
        // On a conflict SQLite deletes the old row and inserts a new one, which normally gets a
        // larger rowid, so a re-added word moves to the front of findDataByUser's list.
        database.execSQL("insert or replace into " + TABLE_NAME + " (" + USERID + "," + WORD + "," + AUDIO + ","
                        + PRON + "," + DEF + "," + EXAMPLES + ") values(?,?,?,?,?,?)",
                new Object[]{word.userid, word.key, word.audioUrl, word.pron, word.def, word.examples});
        closeDatabase(null);
    }

    /**
     * @return 该用户的全部生词，最近添加的在前；没有时为空列表
     */
    public synchronized ArrayList<Word> findDataByUser(int userid) {
        ArrayList<Word> list = new ArrayList<Word>();
        // Ordering by rowid descending stands in for "latest added first", because the table keeps
        // no timestamp; the int userid is bound as a string parameter.
        Cursor cursor = database.rawQuery("select " + USERID + "," + WORD + "," + AUDIO + "," + PRON + "," + DEF + ","
                + EXAMPLES + " from " + TABLE_NAME + " where " + USERID + "=? order by rowid desc",
                new String[]{String.valueOf(userid)});
        while (cursor.moveToNext()) {
            Word w = new Word();
            w.userid = cursor.getInt(cursor.getColumnIndex(USERID));
            w.key = cursor.getString(cursor.getColumnIndex(WORD));
            w.audioUrl = cursor.getString(cursor.getColumnIndex(AUDIO));
            w.pron = cursor.getString(cursor.getColumnIndex(PRON));
            w.def = cursor.getString(cursor.getColumnIndex(DEF));
            w.examples = cursor.getString(cursor.getColumnIndex(EXAMPLES));
            list.add(w);
        }
        cursor.close();
        closeDatabase(null);
        // Unlike VoaWordOp.findDataByVoaid, this returns an empty list rather than null when the
        // user has no words.
        return list;
    }
}
