/*
 * Caches test questions for articles in the test table, each with a voaid, index, optional test
 * type, question text, four answer options and the answer. clearAll empties the table, and
 * saveData appends a list in one transaction. The two finders split an article's questions by
 * whether testtype is null: one returns all untyped rows, the other a random sample of typed rows.
 * Both finders map rows through fillIn and return an empty list, never null, when nothing matches.
 */
package com.zaldenix.voa.activity.sqlite.op;

import android.database.Cursor;

import com.zaldenix.voa.activity.sqlite.db.DatabaseService;
import com.zaldenix.voa.activity.sqlite.mode.VoaExam;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户测试数据库
 *
 */
public class VoaExamOp extends DatabaseService {
    public final static String TABLE_NAME = "test";
    public final static String VOAID = "voaid";
    public final static String TESTTYPE = "testtype";
    public final static String QUESTION = "question";
    public final static String ANSWER = "answer";
    public final static String INDEXID = "indexId";

    public final static String ANSWER1 = "answer1";
    public final static String ANSWER2 = "answer2";
    public final static String ANSWER3 = "answer3";
    public final static String ANSWER4 = "answer4";

    public synchronized void clearAll() {
        String sql = "delete from " + TABLE_NAME;
        // Deletes every row, since there is no where clause, typed and untyped questions alike.
        database.execSQL(sql);
        closeDatabase(null);
    }

    public synchronized void saveData(List<VoaExam> voaExams) {
        if (voaExams != null && voaExams.size() != 0) {
            database.beginTransaction();
            for (int i = 0; i < voaExams.size(); i++) {
                VoaExam tempVoaExam = voaExams.get(i);
                // No duplicate check, so saving the same questions twice gives two copies of each;
                // calling clearAll first replaces them instead of adding to them.
                database.execSQL("insert into " + TABLE_NAME + " (" +
                                VOAID + "," + INDEXID + "," + TESTTYPE + "," + QUESTION + "," + ANSWER1 +
                                "," + ANSWER2 + "," + ANSWER3 + "," + ANSWER4 + "," + ANSWER + ") " +
                                "values(?,?,?,?,?,?,?,?,?)",
                        new Object[]{tempVoaExam.voaid, tempVoaExam.indexId,
                                tempVoaExam.testType, tempVoaExam.question, tempVoaExam.answer1,
                                tempVoaExam.answer2, tempVoaExam.answer3, tempVoaExam.answer4, tempVoaExam.answer});
            }
            database.setTransactionSuccessful();
            database.endTransaction();
            closeDatabase(null);
        }
    }

    public List<VoaExam> findDataByVoaId(int voaId) {
        String sql = "select " + VOAID + "," + INDEXID + "," + TESTTYPE + "," + QUESTION + "," + ANSWER1 + "," + ANSWER2 + "," + ANSWER3 + "," + ANSWER4 + "," + ANSWER + " from " + TABLE_NAME + " where " + VOAID + "=? and " + TESTTYPE + " is null"; // BBC 题没有题型，与同一文章的 VOA 题分开
        List<VoaExam> voaExamList = new ArrayList<VoaExam>();
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(voaId)});


        // Each public method ends with closeDatabase(null) from DatabaseService, except saveData
        // when its list is null or empty.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            voaExamList.add(fillIn(cursor));
            cursor.moveToNext();
        }
        if (cursor != null)
            cursor.close();
        closeDatabase(null);
        return voaExamList;
    }

    public List<VoaExam> findRandomDataByVoaIdWithLimit(int voaId, int count) {
        // The count is joined into the SQL text rather than bound. Order by random() shuffles the
        // matches and limit cuts them, so asking for 5 when only 3 typed rows exist returns those
        // 3 in random order, and a count of 0 returns none.
        String sql = "select " + VOAID + "," + INDEXID + "," + TESTTYPE + "," + QUESTION + "," + ANSWER1 + "," + ANSWER2 + "," + ANSWER3 + "," + ANSWER4 + "," + ANSWER + " from " + TABLE_NAME + " where " + VOAID + " = ? and " + TESTTYPE + " is not null order by random() limit " + count; // 不含 BBC 题
        List<VoaExam> voaExamList = new ArrayList<VoaExam>();
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(voaId)});


        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            voaExamList.add(fillIn(cursor));
            cursor.moveToNext();
        }
        if (cursor != null)
            cursor.close();
        closeDatabase(null);
        return voaExamList;
    }

    /**
     * Looks up each column by name, so the order of the select list in either finder does not
     * matter.
     */
    private VoaExam fillIn(Cursor cursor) {
        VoaExam ve = new VoaExam();
        ve.voaid = cursor.getInt(cursor.getColumnIndex(VOAID));
        ve.indexId = cursor.getInt(cursor.getColumnIndex(INDEXID));
        ve.testType = cursor.getString(cursor.getColumnIndex(TESTTYPE));
        ve.question = cursor.getString(cursor.getColumnIndex(QUESTION));
        ve.answer1 = cursor.getString(cursor.getColumnIndex(ANSWER1));
        ve.answer2 = cursor.getString(cursor.getColumnIndex(ANSWER2));
        ve.answer3 = cursor.getString(cursor.getColumnIndex(ANSWER3));
        ve.answer4 = cursor.getString(cursor.getColumnIndex(ANSWER4));
        ve.answer = cursor.getString(cursor.getColumnIndex(ANSWER));
        return ve;
    }
}
