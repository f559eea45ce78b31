/*
 * Keeps a local queue of test answer records in the TestRecord table, each tagged with an
 * uploadFlag that stays 0 until the record is marked uploaded. saveTestRecords adds records not
 * yet present, findAllTestRecords reads back those still at 0, the uploadSuccess overloads set the
 * flag to 1, and clearTestRecords deletes rows already at 1. Most methods identify a record by
 * uid, BeginTime and TestNumber, but the single-record uploadSuccess matches on BeginTime and
 * TestNumber alone.
 */
package com.zaldenix.voa.activity.sqlite.op;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.zaldenix.voa.activity.sqlite.db.DatabaseService;
import com.zaldenix.voa.activity.sqlite.mode.TestRecord;
import com.zaldenix.voa.util.DateFormatUtil;

import java.util.ArrayList;
import java.util.List;

public class TestRecordOp extends DatabaseService {
    private final static String TABLE_NAME = "TestRecord";
    private final static String UID = "uid";
    private static final String BEGINTIME = "BeginTime";
    private static final String LESSONID = "LessonId";
    private static final String TESTNUMBER = "TestNumber";
    private static final String TESTTIME = "TestTime";
    private static final String USERANSWER = "UserAnswer";
    private static final String RIGHTANSWER = "RightAnswer";
    private static final String ANSWERRESULT = "AnswerResult";
    private static final String UPLOADFLAG = "uploadFlag";

    private final static String TAG = TestRecordOp.class.getSimpleName();


    /**
     * 保存尚不存在的测试记录，标记为未上传
     */
    public void saveTestRecords(List<TestRecord> records) {
        if (records != null && records.size() != 0) {
            database.beginTransaction();
            for (int i = 0; i < records.size(); i++) {
                TestRecord tr = records.get(i);

                // Looks up the uid, BeginTime and TestNumber key first, so saving the same batch
                // twice adds no second copy. The check runs inside the transaction, so a key
                // repeated within one list is also inserted only once.
                Cursor cursor = database.rawQuery("select * from " + TABLE_NAME + " where uid = ? and BeginTime = ? and TestNumber = ?",
                        new String[]{String.valueOf(tr.uid), tr.BeginTime, String.valueOf(tr.TestNumber)});

                if (cursor.getCount() == 0) {
                    // New rows always get uploadFlag 0, which queues them for findAllTestRecords.
                    database.execSQL("insert into " + TABLE_NAME + " (" +
                                    UID + "," + BEGINTIME + "," + LESSONID + "," + TESTNUMBER + ","
                                    + TESTTIME + "," + USERANSWER + "," + RIGHTANSWER + "," + ANSWERRESULT
                                    + "," + UPLOADFLAG + ") " +
                                    "values(?,?,?,?,?,?,?,?,?)",
                            new Object[]{tr.uid, tr.BeginTime, tr.LessonId,
                                    tr.TestNumber, tr.TestTime, tr.UserAnswer,
                                    tr.RightAnswer, tr.AnswerResult, 0});
                }
                cursor.close();
            }
            database.setTransactionSuccessful();
            database.endTransaction();
        }
        // Runs even when the list is null or empty, unlike the transaction above.
        closeDatabase(null);
    }

    /**
     * @return，返回所有没有上传到云端的测试记录，
     */
    public ArrayList<TestRecord> findAllTestRecords() {
        ArrayList<TestRecord> trList = new ArrayList<TestRecord>();
        // Reads only rows with uploadFlag 0; the flag itself is not selected because every
        // returned row has it at 0. An empty result gives an empty list, not null.
        Cursor cursor = database.query(TABLE_NAME, new String[]{UID, BEGINTIME, LESSONID, TESTNUMBER,
                        TESTTIME, USERANSWER, RIGHTANSWER, ANSWERRESULT}, UPLOADFLAG + " = 0",
                null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            trList.add(fillIn(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return trList;
    }

    /**
     * @param BeginTime
     * @param TestNumber，通过BeginTime
     *                              TestNumber唯一确定
     */
    public void uploadSuccess(String BeginTime, int TestNumber) {
        // BeginTime goes through DateFormatUtil.transformWithoutSub before matching, so the row
        // must hold the converted form, not the caller's string as given. With no uid in the where
        // clause, the rows of every uid with that time and test number are marked.
        String time = DateFormatUtil.transformWithoutSub(BeginTime);
        ContentValues values = new ContentValues();
        values.put(UPLOADFLAG, 1);
        String whereClause = "BeginTime=? and TestNumber=?";

        database.update(TABLE_NAME, values, whereClause,
                new String[]{time, TestNumber + ""});
    }

    /**
     * @param trs，本地所有的测试记录，
     *                    将其通通更新为已经上传的状态
     */
    public void uploadSuccess(ArrayList<TestRecord> trs) {
        ContentValues values = new ContentValues();
        values.put(UPLOADFLAG, 1);
        // All the updates share one transaction and take effect together when endTransaction
        // commits. An empty list commits with nothing changed.
        database.beginTransaction();
        for (int i = 0, iend = trs.size(); i < iend; i++) {
            TestRecord tr = trs.get(i);
            String where = "uid = ? and BeginTime = ? and TestNumber = ?";
            database.update(TABLE_NAME, values,
                    where, new String[]{String.valueOf(tr.uid), tr.BeginTime, String.valueOf(tr.TestNumber)});
        }
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    public void deleteTestRecords(List<TestRecord> trs) {
        database.beginTransaction();
        // If any delete throws, setTransactionSuccessful is skipped and endTransaction in finally
        // rolls back every delete in the batch. The exception is only logged, so the caller is not
        // told.
        try {
            for (int i = 0, iend = trs.size(); i < iend; i++) {
                TestRecord tr = trs.get(i);
                String where = "uid = ? and BeginTime = ? and TestNumber = ?";
                database.delete(TABLE_NAME, where,
                        new String[]{String.valueOf(tr.uid), tr.BeginTime, String.valueOf(tr.TestNumber)});
            }
            database.setTransactionSuccessful();
            Log.i(TAG, "delete old test records success!");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "deleteTestRecords transaction failed!");
        } finally {
            database.endTransaction();
        }

    }

    public void clearTestRecords() {
        // Removes only uploaded rows; records still waiting with flag 0 are kept.
        String where = UPLOADFLAG + "=1";
        database.delete(TABLE_NAME, where, null);
    }


    /**
     * Reads by column name, so it works with any select that includes these eight columns, in any
     * order.
     */
    private TestRecord fillIn(Cursor cursor) {
        TestRecord tr = new TestRecord();
        tr.uid = cursor.getInt(cursor.getColumnIndex(UID));
        tr.BeginTime = cursor.getString(cursor.getColumnIndex(BEGINTIME));
        tr.LessonId = cursor.getInt(cursor.getColumnIndex(LESSONID));
        tr.TestNumber = cursor.getInt(cursor.getColumnIndex(TESTNUMBER));
        tr.TestTime = cursor.getString(cursor.getColumnIndex(TESTTIME));
        tr.UserAnswer = cursor.getString(cursor.getColumnIndex(USERANSWER));
        tr.RightAnswer = cursor.getString(cursor.getColumnIndex(RIGHTANSWER));
        tr.AnswerResult = cursor.getInt(cursor.getColumnIndex(ANSWERRESULT));
        return tr;
    }
}
