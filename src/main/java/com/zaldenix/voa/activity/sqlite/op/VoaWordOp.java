/*
 * Stores and reads the per-article word list in the voaword table. saveData inserts a batch of
 * words in one transaction, updateData fills in audio, pronunciation and example for one word
 * after a dictionary lookup, and findDataByVoaid reads an article's words back in indexId order.
 * Every method is synchronized on the instance, so calls on one object never interleave, and each
 * finishes with the inherited closeDatabase(null).
 */
package com.zaldenix.voa.activity.sqlite.op;

import android.database.Cursor;

import com.zaldenix.voa.activity.sqlite.db.DatabaseService;
import com.zaldenix.voa.activity.sqlite.mode.VoaWord;

import java.util.ArrayList;
import java.util.List;

/**
 * 文章生词数据库
 */
public class VoaWordOp extends DatabaseService {
    public final static String TABLE_NAME = "voaword";
    public final static String VOAID = "voaid";
    public final static String INDEXID = "indexId";
    public final static String WORD = "word";
    public final static String DEF = "def";
    public final static String AUDIO = "audio";
    public final static String PRON = "pron";
    public final static String EXAMPLE = "example";

    public synchronized void saveData(List<VoaWord> words) {
        // A null or empty list returns at once: no transaction is opened and closeDatabase is not
        // called.
        if (words != null && words.size() != 0) {
            // One transaction covers the whole batch, so if any insert throws,
            // setTransactionSuccessful is skipped and endTransaction rolls back every row of this
            // call.
            database.beginTransaction();
            try {
                for (VoaWord w : words) {
                    // A plain insert, not "insert or replace", so a row that breaks a table
                    // constraint throws and the whole batch is rolled back.
                    database.execSQL("insert into " + TABLE_NAME + " (" + VOAID + "," + INDEXID + ","
                                    + WORD + "," + DEF + "," + AUDIO + "," + PRON + "," + EXAMPLE + ") values(?,?,?,?,?,?,?)",
                            new Object[]{w.voaid, w.indexId, w.word, w.def, w.audio, w.pron, w.example});
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            closeDatabase(null);
        }
    }

    /**
     * 查词典后保存单词的音频、音标和例句
     */
    public synchronized void updateData(VoaWord w) {
        // Rows are matched on voaid and word, not indexId, so a word listed twice in one article
        // gets both rows updated; a word with no row is silently left alone.
        database.execSQL("update " + TABLE_NAME + " set " + AUDIO + "=?," + PRON + "=?," + EXAMPLE + "=? where "
                        + VOAID + "=? and " + WORD + "=?",
                new Object[]{w.audio, w.pron, w.example, w.voaid, w.word});
        closeDatabase(null);
    }

    /**
     * @return 该文章的生词，按 indexId 排序；没有记录时返回 null
     */
    public synchronized List<VoaWord> findDataByVoaid(String voaid) {
        List<VoaWord> list = new ArrayList<VoaWord>();
        Cursor cursor = database.rawQuery("select " + VOAID + "," + INDEXID + "," + WORD + "," + DEF + ","
                + AUDIO + "," + PRON + "," + EXAMPLE + " from " + TABLE_NAME + " where " + VOAID
                + "=? order by " + INDEXID, new String[]{voaid});
        while (cursor.moveToNext()) {
            VoaWord w = new VoaWord();
            w.voaid = cursor.getString(cursor.getColumnIndex(VOAID));
            w.indexId = cursor.getInt(cursor.getColumnIndex(INDEXID));
            w.word = cursor.getString(cursor.getColumnIndex(WORD));
            w.def = cursor.getString(cursor.getColumnIndex(DEF));
            w.audio = cursor.getString(cursor.getColumnIndex(AUDIO));
            w.pron = cursor.getString(cursor.getColumnIndex(PRON));
            w.example = cursor.getString(cursor.getColumnIndex(EXAMPLE));
            list.add(w);
        }
        cursor.close();
        closeDatabase(null);
        // An empty result comes back as null, not as an empty list, so callers must check for
        // null.
        return list.size() == 0 ? null : list;
    }
}
