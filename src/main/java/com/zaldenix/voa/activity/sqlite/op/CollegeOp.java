/*
 * Stores and reads rows of the CollegeInfo table, each holding a college id, type, name and uid
 * copied to and from College objects. saveData writes a whole list inside one transaction. The two
 * finders run a select, walk the cursor from the first row to past-the-last, and build one College
 * per row. Every method uses the database handle inherited from DatabaseService and calls
 * closeDatabase(null) when done, except saveData on a null or empty list, which returns without
 * touching the database.
 */
package com.zaldenix.voa.activity.sqlite.op;

import android.database.Cursor;

import com.zaldenix.voa.activity.sqlite.db.DatabaseService;
import com.zaldenix.voa.activity.sqlite.mode.College;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择学校，专业，班级
 *
 */
public class CollegeOp extends DatabaseService {
    public final static String TABLE_NAME = "CollegeInfo";
    public final static String COLLEGEID = "CollegeId";
    public final static String COLLEGETYPE = "CollegeType";
    public final static String COLLEGENAME = "CollegeName";
    public final static String UID = "uid";


// 保存专业等级班级信息

    public synchronized void saveData(List<College> colleges) {

        // Null or empty input does nothing; the transaction and closeDatabase are reached only
        // when there is at least one row.
        if (colleges != null && colleges.size() != 0) {
            database.beginTransaction();
            for (int i = 0; i < colleges.size(); i++) {
                College tempCollege = colleges.get(i);
                // Values are bound in the same order as the column list, so a College with
                // collegeId 3 and uid 7 is stored as CollegeId=3, uid=7. Rows are appended with no
                // duplicate check.
                database.execSQL("insert into " + TABLE_NAME + " (" +
                                COLLEGEID + "," + COLLEGETYPE + "," + COLLEGENAME + "," + UID + ") " +
                                "values(?,?,?,?)",
                        new Object[]{tempCollege.collegeId,
                                tempCollege.collegeType, tempCollege.collegeName,
                                tempCollege.uid});
            }
            // Setting success before endTransaction commits all the inserts together rather than
            // one by one.
            database.setTransactionSuccessful();
            database.endTransaction();
            closeDatabase(null);
        }
    }

    public List<College> findDataByCollegeId(int collegeId) {
        String sql = "select " + COLLEGEID + "," + COLLEGETYPE + "," + COLLEGENAME + "," + UID + " from " + TABLE_NAME + " where " + COLLEGEID + "=?";
        List<College> collegeList = new ArrayList<College>();
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(collegeId)});
        College tempCollege = null;

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            tempCollege = new College();
            // Indexes 0 to 3 follow the order of the select list above, so reordering the columns
            // in sql means reordering these reads.
            tempCollege.collegeId = cursor.getInt(0);
            tempCollege.collegeType = cursor.getInt(1);
            tempCollege.collegeName = cursor.getString(2);
            tempCollege.uid = cursor.getInt(3);
            collegeList.add(tempCollege);
            cursor.moveToNext();
        }

        if (cursor != null)
            cursor.close();
        closeDatabase(null);
        // Turns an empty result into null, so callers must check for null rather than test
        // isEmpty.
        if (collegeList.size() == 0) {
            collegeList = null;
        }
        return collegeList;
    }



    /**
     * Reads every row with no filter or ordering. As in findDataByCollegeId, an empty table gives
     * null.
     */
    public synchronized List<College> findDataByAll() {
        String sql = "select " + COLLEGEID + "," + COLLEGETYPE + "," + COLLEGENAME + "," + UID + " from " + TABLE_NAME;
        List<College> collegeList = new ArrayList<College>();

        Cursor cursor = database.rawQuery(sql, new String[]{});
        College tempCollege = null;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            tempCollege = new College();
            tempCollege.collegeId = cursor.getInt(0);
            tempCollege.collegeType = cursor.getInt(1);
            tempCollege.collegeName = cursor.getString(2);
            tempCollege.uid = cursor.getInt(3);
            collegeList.add(tempCollege);
            cursor.moveToNext();
        }
        if (cursor != null) {
            cursor.close();
        }
        closeDatabase(null);
        if (collegeList.size() == 0) {
            collegeList = null;
        }
        return collegeList;
    }


}
