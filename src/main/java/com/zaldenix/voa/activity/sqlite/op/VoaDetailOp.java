package com.zaldenix.voa.activity.sqlite.op;

import android.database.Cursor;

import com.zaldenix.voa.activity.sqlite.db.DatabaseService;
import com.zaldenix.voa.activity.sqlite.mode.VoaDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * 文章原文（句子）数据库
 */
public class VoaDetailOp extends DatabaseService {
    public final static String TABLE_NAME = "voadetail";
    public final static String VOAID = "voaid";
    public final static String PARAID = "paraid";
    public final static String IDINDEX = "idindex";
    public final static String SENTENCE = "sentence";
    public final static String SENTENCE_CN = "sentence_cn";
    public final static String STARTTIME = "startTime";
    public final static String ENDTIME = "endTime";
    public final static String IMGPATH = "imgpath";
    public final static String IMGWORDS = "imgwords";

    /**
     * Replaces the sentences of each voa id in the list, so a second save of the same article
     * does not double its lines.
     */
    public synchronized void saveData(List<VoaDetail> details) {
        if (details != null && details.size() != 0) {
            database.beginTransaction();
            try {
                List<Integer> cleared = new ArrayList<Integer>();
                for (VoaDetail detail : details) {
                    if (!cleared.contains(detail.voaid)) {
                        database.execSQL("delete from " + TABLE_NAME + " where " + VOAID + " = ?",
                                new Object[]{detail.voaid});
                        cleared.add(detail.voaid);
                    }
                    database.execSQL("insert into " + TABLE_NAME + " (" + VOAID + "," + PARAID + ","
                                    + IDINDEX + "," + SENTENCE + "," + SENTENCE_CN + "," + STARTTIME + ","
                                    + ENDTIME + "," + IMGPATH + "," + IMGWORDS + ") values(?,?,?,?,?,?,?,?,?)",
                            new Object[]{detail.voaid, detail.paraid, detail.idindex, detail.sentence,
                                    detail.sentence_cn, detail.startTime, detail.endTime, detail.imgpath,
                                    detail.imgwords});
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            closeDatabase(null);
        }
    }

    /**
     * Sentences of one article in time order; an empty list when there are none.
     */
    public synchronized List<VoaDetail> findDataByVoaId(int voaid) {
        List<VoaDetail> details = new ArrayList<VoaDetail>();
        Cursor cursor = database.rawQuery("select " + VOAID + "," + PARAID + "," + IDINDEX + ","
                + SENTENCE + "," + SENTENCE_CN + "," + STARTTIME + "," + ENDTIME + "," + IMGPATH + ","
                + IMGWORDS + " from " + TABLE_NAME + " where " + VOAID + " = ? order by "
                + STARTTIME + ", rowid", new String[]{String.valueOf(voaid)});
        while (cursor.moveToNext()) {
            VoaDetail detail = new VoaDetail();
            detail.voaid = cursor.getInt(0);
            detail.paraid = cursor.getString(1);
            detail.idindex = cursor.getString(2);
            detail.sentence = cursor.getString(3);
            detail.sentence_cn = cursor.getString(4);
            detail.startTime = cursor.getDouble(5);
            detail.endTime = cursor.getDouble(6);
            detail.imgpath = cursor.getString(7);
            detail.imgwords = cursor.getString(8);
            details.add(detail);
        }
        cursor.close();
        closeDatabase(null);
        return details;
    }
}
