/*
 * Copies finished audio downloads from an older download database into the DLManager completed
 * list, on a background thread. It reads the ids of unfinished downloads from down.db and scans
 * audioDir for files named temp_audio_<id>.<ext>. For each id that is not unfinished, it builds a
 * completed DLTaskInfo from the matching Voa record and the file's size. It then inserts all of
 * these tasks in one call.
 */
package com.zaldenix.voa.task;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import com.zaldenix.dlex.bizs.DLManager;
import com.zaldenix.dlex.bizs.DLTaskInfo;
import com.zaldenix.voa.activity.sqlite.mode.Voa;
import com.zaldenix.voa.activity.sqlite.op.VoaOp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 异步任务查找下载过的文件，写入下载时的数据库
 */
public class UpdateDownloadDBTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = UpdateDownloadDBTask.class.getSimpleName();
    private VoaOp vop;
    private Context context;
    private String audioDir;
    private String patht;

    public UpdateDownloadDBTask(Context context, String audioDir, String urlt) {
        this.context = context;
        this.audioDir = audioDir;
        this.patht = urlt;
        vop = new VoaOp();
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // Nothing happens unless the old database file exists, so when there is no down.db the
            // task ends without doing anything.
            File oldDownloadDB = context.getDatabasePath("down.db");
            if (oldDownloadDB.exists()) {
                List<DLTaskInfo> completeTasks = new ArrayList<>();
                List<Integer> unfinishIds = new ArrayList<>();
                List<Integer> completeIds = new ArrayList<>();
                DownDBHelper dbHelper = new DownDBHelper(context);
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // 获取未下载完成列表里的id，需要过滤掉
                Cursor cursor = db.query(true, "filedownlog", new String[]{"fileid"}, null, null, null, null, null, null);
                // The query is distinct, so each id appears once. An empty table leaves
                // unfinishIds empty, and then every matching file counts as complete.
                if (cursor.moveToFirst()) {
                    do {
                        unfinishIds.add(cursor.getInt(0));
                    } while (cursor.moveToNext());
                }
                cursor.close();
                db.close();

                Log.e(TAG, "unfinish ids :" + unfinishIds.toString());
                // 获取下载完成列表filename，创建DLTaskInfo对象加入下载完成列表
                Pattern p = Pattern.compile("temp_audio_([0-9]+)\\..+");
                File[] files = new File(audioDir).listFiles();
                // listFiles returns null when audioDir is not a readable directory, and in that
                // case nothing is inserted.
                if (files != null) {
                    for (File file : files) {
                        String name = file.getName();
                        Matcher m = p.matcher(name);
                        if (m.find()) {
                            int voaid = Integer.parseInt(m.group(1));
                            if (!unfinishIds.contains(voaid)) {
                                completeIds.add(voaid);
                                Voa voa = vop.findDataById(voaid);
                                DLTaskInfo task = new DLTaskInfo();
                                task.tag = voa.getDownloadTag();
                                task.initalizeUrl(voa.getAudioUrl(false));
                                task.filePath = audioDir;
                                task.fileName = name;
                                task.state = DLTaskInfo.STATE_COMPLETED;
                                // Total and current bytes both take the file length, which marks
                                // the transfer as fully done.
                                task.totalBytes = (int) file.length();
                                task.currentBytes = (int) file.length();
                                task.category = Voa.getDownloadCategory();
                                completeTasks.add(task);
                            }
                        }
                    }
                    Log.e(TAG, "complete file ids : " + completeIds.toString());
                    // This is called once with the whole list, even when the list is empty.
                    DLManager.getInstance(context).insertCompleteTasks(completeTasks);
                }
            }
        } catch (Exception e) {
            // Any exception is printed and swallowed. Tasks gathered before it are not inserted,
            // because insertion comes after the loop.
            e.printStackTrace();
        }
        return null;
    }
}
