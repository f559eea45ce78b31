/*
 * Records which uid has agreed with which comment in the commentoncomment table, one row per pair.
 * findDataByAll answers whether a pair is already stored, and saveData inserts one. saveData
 * itself does no existence check.
 */
package com.zaldenix.voa.activity.sqlite.op;

import android.database.Cursor;
import android.util.Log;

import com.zaldenix.voa.activity.sqlite.db.DatabaseService;

/**
 * 用户评论语句赞功能数据库
 *
 */
public class CommentAgreeOp extends DatabaseService {

    public static final String TABLE_NAME = "commentoncomment";
    public static final String COMMENTID = "commentid";
    public static final String UID = "uid";

    /*
    * 检查id，sameAppId数据 是否存在
    *
     */
    public synchronized boolean findDataByAll(String id, int sameAppId) {
        String sql = "select " + COMMENTID + " , " + UID +
                " from " + TABLE_NAME + " where " +
                COMMENTID + " = ?" +
                " AND " + UID + " = ?";

        // Becomes true whenever the query returns at least one row for this comment id and uid;
        // zero rows leaves it false.
        boolean isAlreadySaved = false;
        Cursor cursor = database.rawQuery(sql, new String[]{id, String.valueOf(sameAppId)});
        Log.d("cursor count", cursor.getCount() + "");
        if (cursor == null ||
                cursor.getCount() != 0) {
            isAlreadySaved = true;
        } else {
            cursor.moveToFirst();
        }

        if (cursor != null)
            cursor.close();
        return isAlreadySaved;
    }


    public synchronized void saveData(String id, int sameAppId) {
        // A null comment id or a uid of 0 is ignored without writing anything.
        if (id == null
                || sameAppId == 0) {
            return;
        }

        database.execSQL("insert into " + TABLE_NAME + " (" +
                        COMMENTID + "," + UID + ") " +
                        "values(?,?)",
                new Object[]{id, sameAppId});

        closeDatabase(null);
    }


}
