/*
 * Runs resumable HTTP downloads for tasks keyed by tag, keeping them in memory and in an SQLite
 * table. addDownloadTask and resumeTask pass a task to enqueue, which marks it waiting, saves it
 * and hands download to a pool of two daemon threads. download connects, appends to the file and
 * saves the task at each milestone. Every listener callback goes through post onto the main
 * looper. stopTask only raises a flag that the worker polls, so the stopped state arrives later
 * from that thread. Public instance methods lock the manager; TaskStore locks itself.
 */
package com.zaldenix.dlex.bizs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;

import com.zaldenix.dlex.interfaces.IDListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 下载管理：任务按 tag 保存在自己的数据库中，最多两个同时下载，其余等待；
 * 回调在主线程执行，停止后可从已下载处继续（HTTP Range）
 */
public class DLManager {
    /**
     * Sizes the thread pool, so further tasks wait in the pool's queue until a thread frees up.
     */
    private static final int MAX_RUNNING = 2;
    private static final int BUFFER_SIZE = 8192;
    private static final long PROGRESS_INTERVAL_MS = 200;

    private static DLManager sInstance;

    private final Context mContext;
    /**
     * Insertion order is kept, so category queries list tasks in the order they were loaded or
     * added.
     */
    private final Map<String, DLTaskInfo> mTasks = new LinkedHashMap<>();
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(MAX_RUNNING, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "dlex-download");
            t.setDaemon(true);
            return t;
        }
    });
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final TaskStore mStore;

    private DLManager(Context context) {
        mContext = context;
        mStore = new TaskStore(context);
        // Rebuilds the map from every stored row; nothing is queued here, so restored tasks run
        // again only through resumeTask.
        for (DLTaskInfo info : mStore.loadAll()) {
            // 上次运行时未结束的任务视为已停止，由用户继续
            if (info.state != DLTaskInfo.STATE_COMPLETED && info.state != DLTaskInfo.STATE_ERROR) {
                info.state = DLTaskInfo.STATE_STOPPED;
            }
            mTasks.put(info.tag, info);
        }
    }

    /**
     * Prefers the application context so the singleton holds no activity; a call with a different
     * context replaces the instance with a new one that reloads from the store and has its own
     * pool.
     */
    public static synchronized DLManager getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new DLManager(app);
        }
        return sInstance;
    }

    /** @return 该 tag 的任务，没有则为 null */
    public synchronized DLTaskInfo getDLTaskInfo(String tag) {
        return mTasks.get(tag);
    }

    /**
     * Linear scan that returns a new list, empty when nothing matches; a null category selects
     * only tasks whose category is null.
     */
    public synchronized List<DLTaskInfo> getDLTaskInfosByCategoryAndState(String category, int state) {
        List<DLTaskInfo> result = new ArrayList<>();
        for (DLTaskInfo info : mTasks.values()) {
            if (equals(category, info.category) && info.state == state) {
                result.add(info);
            }
        }
        return result;
    }

    /** 新建任务并排队下载；同一 tag 已有任务时不重复添加 */
    public synchronized void addDownloadTask(DLTaskInfo info) {
        // The stored task wins: the passed object is neither tracked nor started, so callers
        // should fetch the stored one through getDLTaskInfo.
        if (mTasks.containsKey(info.tag)) {
            return;
        }
        // An empty path falls back to the app's external download directory, or to files/download
        // in internal storage when getExternalFilesDir returns null.
        if (info.filePath == null || info.filePath.length() == 0) {
            File dir = mContext.getExternalFilesDir("download");
            info.filePath = (dir != null ? dir : new File(mContext.getFilesDir(), "download")).getAbsolutePath();
        }
        mTasks.put(info.tag, info);
        enqueue(info);
    }

    /** 停止正在等待或下载的任务，已下载的部分保留 */
    public synchronized void stopTask(DLTaskInfo info) {
        // A waiting task sees the flag when its worker starts, a running one after the chunk being
        // written; both end in finishStopped. A task not queued keeps its state until enqueue
        // clears the flag.
        info.stopRequested = true;
    }

    /** 继续已停止或出错的任务 */
    public synchronized void resumeTask(DLTaskInfo info) {
        // Waiting, running and completed tasks are ignored, so a second resume does not queue the
        // same task twice.
        if (info.state == DLTaskInfo.STATE_STOPPED || info.state == DLTaskInfo.STATE_ERROR) {
            enqueue(info);
        }
    }

    /** 记录已在磁盘上的完整文件（旧版下载） */
    public synchronized void insertCompleteTasks(List<DLTaskInfo> infos) {
        // Known tags are skipped; new ones are stored as completed without looking at the file.
        for (DLTaskInfo info : infos) {
            if (!mTasks.containsKey(info.tag)) {
                info.state = DLTaskInfo.STATE_COMPLETED;
                mTasks.put(info.tag, info);
                mStore.save(info);
            }
        }
    }

    /** 停止并删除该分类的全部任务及其文件 */
    public synchronized void cancelAllExistedTasks(String category) {
        // Matches are collected first because removing from the map while iterating its values
        // would throw ConcurrentModificationException.
        List<DLTaskInfo> removed = new ArrayList<>();
        for (DLTaskInfo info : mTasks.values()) {
            if (equals(category, info.category)) {
                removed.add(info);
            }
        }
        for (DLTaskInfo info : removed) {
            // The flag ends a queued or running download at its next check, and clearing the
            // listener drops callbacks already posted but not yet run, since post reads the
            // listener only when it runs.
            info.stopRequested = true;
            info.listener = null;
            mTasks.remove(info.tag);
            mStore.delete(info.tag);
            info.getDownloadFile().delete();
        }
    }

    /**
     * Clearing stopRequested keeps an earlier stop from cancelling this run; the waiting state is
     * saved before the task is queued.
     */
    private void enqueue(final DLTaskInfo info) {
        info.stopRequested = false;
        info.state = DLTaskInfo.STATE_WAITING;
        mStore.save(info);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                download(info);
            }
        });
    }

    private void download(final DLTaskInfo info) {
        // Stopped while still in the queue, so no connection is opened.
        if (info.stopRequested) {
            finishStopped(info);
            return;
        }
        info.state = DLTaskInfo.STATE_CONNECTING;
        post(info, new Callback() {
            @Override
            public void call(IDListener l) {
                l.onPrepare();
            }
        });
        HttpURLConnection conn = null;
        try {
            final File file = info.getDownloadFile();
            File dir = file.getParentFile();
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            // Resumes only when the file is exactly as long as the saved count: 1000 saved bytes
            // and a 1000-byte file give start 1000, while a missing or 900-byte file restarts at
            // 0.
            int start = file.isFile() && file.length() == info.currentBytes ? info.currentBytes : 0;
            conn = (HttpURLConnection) new URL(info.baseUrl).openConnection();
            conn.setInstanceFollowRedirects(true);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (start > 0) {
                conn.setRequestProperty("Range", "bytes=" + start + "-");
            }
            int code = conn.getResponseCode();
            // A 200 means the whole file is coming, so start drops to 0 and the file is
            // overwritten below; 206 keeps the offset; any other code fails the task.
            if (code == HttpURLConnection.HTTP_OK) {
                start = 0;
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code);
            }
            int length = conn.getContentLength();
            // The address after redirects were followed.
            info.realUrl = conn.getURL().toString();
            info.currentBytes = start;
            // Content length counts only this response, so a partial response adds the offset:
            // resuming at 1000 with 4000 more gives 5000. An unknown length is stored as -1.
            info.totalBytes = length < 0 ? -1 : start + length;
            info.state = DLTaskInfo.STATE_DOWNLOADING;
            mStore.save(info);
            final int total = info.totalBytes;
            post(info, new Callback() {
                @Override
                public void call(IDListener l) {
                    l.onStart(info.fileName, info.realUrl, total);
                }
            });

            InputStream in = conn.getInputStream();
            // Appends only when resuming; with start 0 the file is truncated.
            OutputStream out = new FileOutputStream(file, start > 0);
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                // Starting at 0 makes the first chunk always report progress.
                long lastPost = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    // Counted after the write, so the saved count matches the file length that the
                    // next resume compares against.
                    info.currentBytes += n;
                    if (info.stopRequested) {
                        break;
                    }
                    long now = System.currentTimeMillis();
                    // With a 200 ms gap and chunks every 50 ms, about one chunk in four posts
                    // onProgress.
                    if (now - lastPost >= PROGRESS_INTERVAL_MS) {
                        lastPost = now;
                        // Copied into a final so the callback reports the count at posting time,
                        // not when the main thread runs it.
                        final int done = info.currentBytes;
                        post(info, new Callback() {
                            @Override
                            public void call(IDListener l) {
                                l.onProgress(done);
                            }
                        });
                    }
                }
            } finally {
                // Both streams are closed whether the loop ends normally, by a stop or by an
                // exception.
                out.close();
                in.close();
            }
            if (info.stopRequested) {
                finishStopped(info);
                return;
            }
            // The total becomes the bytes actually received, which also fills it in when the
            // length was unknown.
            info.totalBytes = info.currentBytes;
            info.state = DLTaskInfo.STATE_COMPLETED;
            mStore.save(info);
            post(info, new Callback() {
                @Override
                public void call(IDListener l) {
                    // A last progress call reports the full count, since the throttled loop may
                    // have skipped the final chunks.
                    l.onProgress(info.currentBytes);
                    l.onFinish(file);
                }
            });
        } catch (final IOException e) {
            // Bad status codes and an uncreatable directory end here too; currentBytes is saved as
            // it stands, so written bytes can be resumed.
            info.state = DLTaskInfo.STATE_ERROR;
            mStore.save(info);
            post(info, new Callback() {
                @Override
                public void call(IDListener l) {
                    l.onError(DLTaskInfo.STATE_ERROR, String.valueOf(e.getMessage()));
                }
            });
        } finally {
            // Runs on every outcome, including the early return after a stop.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Common end of a stop, before connecting or after the copy loop; the saved currentBytes is
     * what the next download checks against the file length.
     */
    private void finishStopped(final DLTaskInfo info) {
        info.state = DLTaskInfo.STATE_STOPPED;
        mStore.save(info);
        post(info, new Callback() {
            @Override
            public void call(IDListener l) {
                l.onStop(info.currentBytes);
            }
        });
    }

    /**
     * Lets each event name only its listener call, while post handles the thread switch and the
     * null check.
     */
    private interface Callback {
        void call(IDListener l);
    }

    /** 在主线程调用任务当时的监听器 */
    private void post(final DLTaskInfo info, final Callback callback) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                IDListener l = info.listener;
                // A null listener drops the event; cancelAllExistedTasks relies on this to silence
                // pending callbacks.
                if (l != null) {
                    callback.call(l);
                }
            }
        });
    }

    private static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** 任务表 */
    private static class TaskStore extends SQLiteOpenHelper {
        TaskStore(Context context) {
            // Database file dlex.db at schema version 1.
            super(context, "dlex.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // tag is the primary key, which lets save replace a task's row rather than add a
            // second one.
            db.execSQL("CREATE TABLE IF NOT EXISTS dltask (tag TEXT PRIMARY KEY, category TEXT, url TEXT,"
                    + " realUrl TEXT, filePath TEXT, fileName TEXT, state INTEGER, totalBytes INTEGER,"
                    + " currentBytes INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        /**
         * Upsert by tag through CONFLICT_REPLACE; synchronized because worker threads and the main
         * thread both write.
         */
        synchronized void save(DLTaskInfo info) {
            ContentValues values = new ContentValues();
            values.put("tag", info.tag);
            values.put("category", info.category);
            values.put("url", info.baseUrl);
            values.put("realUrl", info.realUrl);
            values.put("filePath", info.filePath);
            values.put("fileName", info.fileName);
            values.put("state", info.state);
            values.put("totalBytes", info.totalBytes);
            values.put("currentBytes", info.currentBytes);
            getWritableDatabase().insertWithOnConflict("dltask", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }

        synchronized void delete(String tag) {
            getWritableDatabase().delete("dltask", "tag = ?", new String[]{tag});
        }

        synchronized List<DLTaskInfo> loadAll() {
            List<DLTaskInfo> list = new ArrayList<>();
            // The column order here fixes the indexes read below, so both must change together;
            // rows come back sorted by rowid.
            Cursor c = getReadableDatabase().query("dltask", new String[]{"tag", "category", "url", "realUrl",
                    "filePath", "fileName", "state", "totalBytes", "currentBytes"}, null, null, null, null, "rowid");
            try {
                while (c.moveToNext()) {
                    DLTaskInfo info = new DLTaskInfo();
                    info.tag = c.getString(0);
                    info.category = c.getString(1);
                    info.baseUrl = c.getString(2);
                    info.realUrl = c.getString(3);
                    info.filePath = c.getString(4);
                    info.fileName = c.getString(5);
                    info.state = c.getInt(6);
                    info.totalBytes = c.getInt(7);
                    info.currentBytes = c.getInt(8);
                    list.add(info);
                }
            } finally {
                c.close();
            }
            return list;
        }
    }
}
