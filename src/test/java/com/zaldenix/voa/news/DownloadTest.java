/*
 * Exercises the news list's download, favourite and bell actions, and the import of older download
 * records, through the list adapter's row views and the DLManager and ConfigManager singletons.
 * Each call to row builds a fresh view from the adapter, so a view taken before an action does not
 * show the state after it. The free-download counter download_num_with_no_integral decides which
 * gate a tap meets; tests set it to 5 to reach the login and credit checks. completedDownload
 * writes a small audio file and records a finished task, so a test can act on a downloaded article
 * without a real transfer.
 */
package com.zaldenix.voa.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.zaldenix.dlex.bizs.DLManager;
import com.zaldenix.dlex.bizs.DLTaskInfo;
import com.zaldenix.voa.R;
import com.zaldenix.voa.activity.FragmentHolderActivity;
import com.zaldenix.voa.activity.StudyNewActivity;
import com.zaldenix.voa.activity.sqlite.mode.Voa;
import com.zaldenix.voa.activity.sqlite.op.VoaOp;
import com.zaldenix.voa.frame.components.ConfigManager;
import com.zaldenix.voa.frame.crash.CrashApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DownloadTest extends NewsTestBase {

    /**
     * Each call inflates a new row bound to the adapter's current state, so clicks go to listeners
     * wired for that position.
     */
    private View row(int position) {
        return workAdapter().getView(position, null, newsList());
    }

    private DLManager dl() {
        return DLManager.getInstance(RuntimeEnvironment.getApplication());
    }

    private ConfigManager config() {
        return ConfigManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Idles first so the dialog is showing, and again after the click so the positive button's
     * handler has run.
     */
    private void clickOk() {
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitForToast(final String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A finished download of the article as the download manager records it. */
    private File completedDownload(Voa voa) throws IOException {
        // Uses the same media_saving_path folder and temp_audio_<id>.mp3 name that a real download
        // produces, as the free download test confirms.
        File dir = new File(config().loadString("media_saving_path"));
        dir.mkdirs();
        File f = new File(dir, "temp_audio_" + voa.voaid + ".mp3");
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[]{1, 2, 3});
        out.close();
        DLTaskInfo task = new DLTaskInfo();
        // Tag and category are taken from the Voa, because the code under test finds the task by
        // getDownloadTag.
        task.tag = voa.getDownloadTag();
        task.category = Voa.getDownloadCategory();
        task.filePath = dir.getAbsolutePath();
        task.fileName = f.getName();
        task.initalizeUrl(voa.sound);
        // Recorded directly as complete, so no transfer is started.
        dl().insertCompleteTasks(Collections.singletonList(task));
        return f;
    }

    @Test
    public void freeDownloadSavesTheAudioAndThenPlaysTheLocalFile() {
        // On Wi-Fi no mobile-network confirmation appears, unlike the richuser test, which has to
        // dismiss one.
        useWifi();
        startApp();
        waitForArticles(20);
        final Voa voa = articles().get(0);
        row(0).findViewById(R.id.downloadbutton).performClick();
        // The no-credit download toast shows straight after the tap, before the transfer ends.
        assertEquals(main.getString(R.string.download_with_no_integral_tip), ShadowToast.getTextOfLatestToast());

        waitFor("download done", () -> dl().getDLTaskInfo(voa.getDownloadTag()).isCompleted());
        File file = dl().getDLTaskInfo(voa.getDownloadTag()).getDownloadFile();
        // Article 0 is the newest, 9045, so its file is temp_audio_9045.mp3 in the saving folder.
        assertEquals(new File(config().loadString("media_saving_path"), "temp_audio_9045.mp3"), file);
        assertTrue(file.length() > 0);
        // This single free download raises the counter to 1.
        assertEquals(1, config().loadInt("download_num_with_no_integral"));
        View done = row(0);
        // A row built after completion shows the finished state: the button is visible and the
        // progress wheel is gone.
        assertEquals(View.VISIBLE, done.findViewById(R.id.downloadbutton).getVisibility());
        assertEquals(View.GONE, done.findViewById(R.id.videodownload_wheel).getVisibility());

        // With a completed task on record, the playable url resolves to the local file path
        // instead of the remote sound.
        voa.refreshPlayableUrl();
        assertEquals(file.getAbsolutePath(), voa.getPlayableUrl());
    }

    @Test
    public void vipPlaysTheOtherAudioUrl() {
        standin.StandInServer.makeVip("richuser");
        logIn("richuser");
        Voa voa = new Voa();
        voa.voaid = 9003;
        voa.sound = "http://static.voa.example/audio/9003.mp3";
        // For a VIP the url keeps the id but its /audio/ path becomes /vipaudio/; no download
        // record is involved.
        voa.refreshPlayableUrl();
        assertEquals("http://static.voa.example/vipaudio/9003.mp3", voa.getPlayableUrl());
    }

    @Test
    public void gatesRefuseGuestsAndUsersWithoutCredits() {
        startApp();
        waitForArticles(20);
        config().putInt("download_num_with_no_integral", 5);
        row(0).findViewById(R.id.downloadbutton).performClick();
        // A guest is stopped by the login toast before any credit check.
        assertEquals("您还没有登录，请先登录", ShadowToast.getTextOfLatestToast());

        logIn("tester");                                 // 0 credits
        row(0).findViewById(R.id.downloadbutton).performClick();
        waitForToast("您的积分不够，您可以通过完成任务获取积分或购买vip！");
        // When the credit check fails, no task is created.
        assertNull(dl().getDLTaskInfo(articles().get(0).getDownloadTag()));
    }

    @Test
    public void overTheLimitAUserWithCreditsDownloadsAndIsCharged() {
        startApp();
        waitForArticles(20);
        config().putInt("download_num_with_no_integral", 5);
        logIn("richuser");                               // 100 credits, mobile network: asks first
        row(1).findViewById(R.id.downloadbutton).performClick();
        // The dialog appears only after the login and credit checks, so the test waits for it
        // rather than reading it at once.
        waitFor("mobile network dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        clickOk();
        // 100 credits minus the 20 charged leaves 80, as the toast reports.
        waitForToast("下载扣除20积分，您还剩下80积分");
        // isFileExist checks the file on disk, not only the task record.
        assertTrue(dl().getDLTaskInfo(articles().get(1).getDownloadTag()).isFileExist());
    }

    @Test
    public void favouriteAndUnfavourite() {
        startApp();
        waitForArticles(20);
        VoaOp op = new VoaOp();
        row(2).findViewById(R.id.collectbutton).performClick();
        // The tap writes the favourite flag to the database at once; row 2 holds article 9045-2 =
        // 9043.
        assertTrue(op.findDataById(9043).favourite);
        assertEquals("收藏成功，您可在个人中心查看收藏", ShadowToast.getTextOfLatestToast());
        // A second tap, on a newly built row, turns the flag back off.
        row(2).findViewById(R.id.collectbutton).performClick();
        assertFalse(op.findDataById(9043).favourite);
        assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sideMenuDownloadedListOpensAnArticle() throws IOException {
        startApp();
        waitForArticles(20);
        // Only article 1 (9044) gets a finished task, so the downloaded list must hold exactly
        // that one article.
        completedDownload(articles().get(1));
        main.findViewById(R.id.local_relativelayout).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(FragmentHolderActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("localdownload", intent.getStringExtra("fragmentname"));

        FragmentHolderActivity holder = Robolectric.buildActivity(FragmentHolderActivity.class, intent).setup().get();
        ListView list = (ListView) holder.findViewById(R.id.local_download_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(9044, ((Voa) list.getAdapter().getItem(0)).voaid);
        // The catcher is unregistered in finally, so a failed assert leaves no subscriber on the
        // shared default bus.
        NewsListTest.PlayCatcher catcher = new NewsListTest.PlayCatcher();
        org.greenrobot.eventbus.EventBus.getDefault().register(catcher);
        try {
            list.performItemClick(null, 0, 0);
            assertEquals(StudyNewActivity.class.getName(),
                    shadowOf(holder).getNextStartedActivity().getComponent().getClassName());
            // The play event carries the list and a position, and the entry at that position must
            // be the tapped article.
            assertEquals(9044, catcher.event.currentList.get(catcher.event.playedPosition).voaid);
        } finally {
            org.greenrobot.eventbus.EventBus.getDefault().unregister(catcher);
        }
    }

    private void longPressAndConfirm(int position) {
        ListView list = newsList();
        // Calls the long-click listener directly, since no laid-out row exists to press, then
        // confirms the dialog.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
        clickOk();
    }

    @Test
    public void longPressMakesADownloadedArticleTheBell() throws IOException {
        startApp();
        waitForArticles(20);
        File f = completedDownload(articles().get(0));
        longPressAndConfirm(0);
        // A confirmed long press on a downloaded article stores its local file path as
        // belladdress.
        assertEquals(f.getAbsolutePath(), config().loadString("belladdress"));
        assertEquals(main.getString(R.string.setting_wakeup_bellok), ShadowToast.getTextOfLatestToast());

        longPressAndConfirm(1);                          // not downloaded
        assertEquals(main.getString(R.string.setting_wakeup_notdownload), ShadowToast.getTextOfLatestToast());

        // The task record remains while its file is gone, which gives the lost-file toast.
        f.delete();
        longPressAndConfirm(0);
        assertEquals("文件已丢失！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startMovesOldFinishedDownloadsIntoTheManager() throws IOException {
        CrashApplication app = (CrashApplication) RuntimeEnvironment.getApplication();
        File dir = new File(config().loadString("media_saving_path"));
        dir.mkdirs();
        // Empties the folder so that only the two files made below exist in it.
        for (File f : dir.listFiles()) {
            f.delete();
        }
        List<Voa> voas = new ArrayList<>();
        for (int id : new int[]{9001, 9002}) {
            Voa v = new Voa();
            v.voaid = id;
            v.sound = "http://static.voa.example/audio/" + id + ".mp3";
            voas.add(v);
            // Empty files for both ids; the old filedownlog table decides which of them counts as
            // finished.
            new FileOutputStream(new File(dir, "temp_audio_" + id + ".mp3")).close();
        }
        new VoaOp().saveOrUpdateData(voas);
        File made = app.getDatabasePath("down.db.new");    // moved in whole: the start's own scan may run now
        made.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(made, null);
        old.execSQL("CREATE TABLE filedownlog (id INTEGER PRIMARY KEY AUTOINCREMENT, fileid INTEGER,"
                + " downpath TEXT, threadid INTEGER, downlength INTEGER)");
        old.execSQL("INSERT INTO filedownlog (fileid) VALUES (9002)");     // still unfinished
        old.close();
        // The rename must succeed, or the start would find no old database to import.
        assertTrue(made.renameTo(app.getDatabasePath("down.db")));

        app.onCreate();                                  // the app's start
        waitFor("old download recorded", () -> dl().getDLTaskInfo("voa_9001") != null);
        assertTrue(dl().getDLTaskInfo("voa_9001").isCompleted());
        // 9002 still has a row in filedownlog, which marks it unfinished, so no completed task is
        // recorded for it.
        assertNull(dl().getDLTaskInfo("voa_9002"));
    }
}
