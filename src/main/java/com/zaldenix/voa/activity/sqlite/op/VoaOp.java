package com.zaldenix.voa.activity.sqlite.op;

import android.content.ContentValues;
import android.database.Cursor;

import com.zaldenix.voa.activity.sqlite.db.DatabaseService;
import com.zaldenix.voa.activity.sqlite.mode.Voa;

import java.util.ArrayList;
import java.util.List;

/**
 * 文章表。列表均按 voaid 由新到旧排列，查询结果不为 null
 */
public class VoaOp extends DatabaseService {
    public static final String TABLE_NAME = "voa";
    private static final String COLUMNS = "voaid,title,title_cn,desccn,category,sound,url,pic,creattime,"
            + "readcount,hotflg,favourite,isRead";

    /** 第 page 页（从 0 起）的 count 篇文章 */
    public synchronized List<Voa> findDataByPage(int count, int page) {
        return query("select " + COLUMNS + " from " + TABLE_NAME + " order by voaid desc limit ? offset ?",
                String.valueOf(count), String.valueOf(count * page));
    }

    public synchronized List<Voa> findDataByCategory(int count, int category) {
        return query("select " + COLUMNS + " from " + TABLE_NAME + " where category = ? order by voaid desc limit ?",
                String.valueOf(category), String.valueOf(count));
    }

    /** voaid 小于 maxId 的 count 篇（更早的文章） */
    public synchronized List<Voa> findOlderArticles(int maxId, int count) {
        return query("select " + COLUMNS + " from " + TABLE_NAME + " where voaid < ? order by voaid desc limit ?",
                String.valueOf(maxId), String.valueOf(count));
    }

    public synchronized List<Voa> findOlderArticlesByCategory(int maxId, int count, int category) {
        return query("select " + COLUMNS + " from " + TABLE_NAME
                        + " where voaid < ? and category = ? order by voaid desc limit ?",
                String.valueOf(maxId), String.valueOf(category), String.valueOf(count));
    }

    public synchronized Voa findDataById(int voaid) {
        List<Voa> list = query("select " + COLUMNS + " from " + TABLE_NAME + " where voaid = ?",
                String.valueOf(voaid));
        return list.size() == 0 ? null : list.get(0);
    }

    /**
     * 按 voaid 插入或更新服务器给出的列，本地的收藏与已读不变
     */
    public synchronized void saveOrUpdateData(List<Voa> voas) {
        if (voas == null || voas.size() == 0) {
            return;
        }
        database.beginTransaction();
        try {
            for (Voa voa : voas) {
                ContentValues values = serverValues(voa);
                int n = database.update(TABLE_NAME, values, "voaid = ?", new String[]{String.valueOf(voa.voaid)});
                if (n == 0) {
                    values.put("voaid", voa.voaid);
                    database.insert(TABLE_NAME, null, values);
                }
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * 只插入库中还没有的文章（搜索结果），已有的行不动
     */
    public synchronized void saveData(List<Voa> voas) {
        if (voas == null || voas.size() == 0) {
            return;
        }
        database.beginTransaction();
        try {
            for (Voa voa : voas) {
                ContentValues values = serverValues(voa);
                values.put("voaid", voa.voaid);
                database.insertWithOnConflict(TABLE_NAME, null, values,
                        android.database.sqlite.SQLiteDatabase.CONFLICT_IGNORE);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public synchronized void updateDataByCollection(int voaid) {
        database.execSQL("update " + TABLE_NAME + " set favourite = 1 where voaid = ?", new Object[]{voaid});
    }

    public synchronized void deleteDataByCollection(int voaid) {
        database.execSQL("update " + TABLE_NAME + " set favourite = 0 where voaid = ?", new Object[]{voaid});
    }

    private ContentValues serverValues(Voa voa) {
        ContentValues values = new ContentValues();
        values.put("title", voa.title);
        values.put("title_cn", voa.title_cn);
        values.put("desccn", voa.desccn);
        values.put("category", voa.category);
        values.put("sound", voa.sound);
        values.put("url", voa.url);
        values.put("pic", voa.pic);
        values.put("creattime", voa.creattime);
        values.put("readcount", voa.readcount);
        values.put("hotflg", voa.hotflg);
        return values;
    }

    private List<Voa> query(String sql, String... args) {
        List<Voa> list = new ArrayList<Voa>();
        Cursor cursor = database.rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                Voa voa = new Voa();
                voa.voaid = cursor.getInt(0);
                voa.title = cursor.getString(1);
                voa.title_cn = cursor.getString(2);
                voa.desccn = cursor.getString(3);
                voa.category = cursor.getInt(4);
                voa.sound = cursor.getString(5);
                voa.url = cursor.getString(6);
                voa.pic = cursor.getString(7);
                voa.creattime = cursor.getString(8);
                voa.readcount = cursor.getInt(9);
                voa.hotflg = cursor.getString(10);
                voa.favourite = cursor.getInt(11) == 1;
                voa.isRead = cursor.getLong(12);
                list.add(voa);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
