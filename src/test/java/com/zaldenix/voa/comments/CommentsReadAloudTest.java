/*
 * Robolectric tests that drive the study screen's read-aloud page, reached from the launcher. They
 * record a synthetic voice into a sentence row and check the score, the colouring and the toasts.
 * They then play the recording and the original sentence, send the recording and share it, and
 * also cover silence, a refused microphone permission and a failed fetch that arrives after the
 * screen is destroyed. StudyScreen supplies the app start, the fake microphone and the media
 * durations. cleanState installs the durations and deletes row 0's recording, and tearDown undoes
 * the login, sticky events, music service and microphone source that the tests set up.
 */
package com.zaldenix.voa.comments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.zaldenix.voa.AppTestBase;
import com.zaldenix.voa.R;
import com.zaldenix.voa.activity.StudyNewActivity;
import com.zaldenix.voa.activity.fragmentnew.StudyReadEvaluateFragment;
import com.zaldenix.voa.activity.sqlite.mode.ReadEvaluateItem;
import com.zaldenix.voa.activity.sqlite.mode.Voa;
import com.zaldenix.voa.activity.widget.sharedialog.ShareDialog;
import com.zaldenix.voa.adapter.SenListNewAdapter;
import com.zaldenix.voa.event.ABPlayEvent;
import com.zaldenix.voa.event.PlayItemEvent;
import com.zaldenix.voa.frame.crash.CrashApplication;
import com.zaldenix.voa.manager.LightTaskManager;
import com.zaldenix.voa.manager.IseManager;
import com.zaldenix.voa.manager.RecordManager;

import cn.sharesdk.framework.ShareSDK;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Issue 7, read-aloud page: play, record and score, play back, send, share with credits; permission. */
public class CommentsReadAloudTest extends AppTestBase {
    /**
     * Filled by onEvent while this test object is registered on the default EventBus. Only the
     * first test registers, just before tapping the sentence's play icon, so the list holds only
     * the plays caused by that tap.
     */
    private final List<ABPlayEvent> sentencePlays = new ArrayList<>();

    @Before
    public void cleanState() {
        // The playback checks rely on each recording ending after its real WAV length, which this
        // provider gives the shadow media players.
        StudyScreen.mediaPlayersKnowEveryFile();
        // Deleted so that a file left by an earlier test cannot meet speakFor's length check
        // before any new audio is recorded.
        IseManager.getRecordFile(0).delete();
    }

    @After
    public void tearDown() {
        // Checked first because only the first test registers this object.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        StudyScreen.cleanUp();
    }

    @Subscribe
    public void onEvent(ABPlayEvent e) {
        sentencePlays.add(e);
    }

    /**
     * Scans the activity's fragments for the read-aloud page; if the pager has not created it, an
     * AssertionError fails the test.
     */
    private static StudyReadEvaluateFragment page(StudyNewActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof StudyReadEvaluateFragment) {
                return (StudyReadEvaluateFragment) f;
            }
        }
        throw new AssertionError("no read-aloud page");
    }

    private static View firstRow(StudyNewActivity activity, ListView list) {
        return StudyScreen.rowAt(activity, list, 0);
    }

    /**
     * The list is returned only once the adapter has at least one sentence and the read layout is
     * visible, so the row taps that follow reach bound rows.
     */
    private static ListView sentences(StudyNewActivity activity) {
        View page = page(activity).getView();
        ListView list = page.findViewById(R.id.sen_list);
        waitFor("sentences", () -> list.getAdapter().getCount() > 0
                && page.findViewById(R.id.read_layout).getVisibility() == View.VISIBLE);
        return list;
    }

    @Test
    public void sentenceIsScoredPlayedBackSentAndSharedForCredits() {
        // Granted before the screen opens so the page can record, unlike in
        // deniedMicrophoneReachesPermissionProxy.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        StudyScreen.login("richuser");
        StudyScreen.voiceAtMicrophone();
        StudyNewActivity activity = StudyScreen.open(9045, 3);
        ListView list = sentences(activity);
        ReadEvaluateItem first = (ReadEvaluateItem) list.getAdapter().getItem(0);
        View row = firstRow(activity, list);
        // Row 0's bottom controls are expected to be shown as soon as the page opens.
        assertEquals(View.VISIBLE, row.findViewById(R.id.bottom_view).getVisibility());

        // record and score
        row.findViewById(R.id.sen_i_read).performClick();
        // The first tap starts recording. This waits until the file holds at least 44 + 1500 × 32
        // = 48044 bytes before the second tap stops it.
        StudyScreen.speakFor(IseManager.getRecordFile(0), 1500);
        row.findViewById(R.id.sen_i_read).performClick();
        // Gives the main looper time to deliver the scoring result and its toast.
        StudyScreen.idleFor(100);
        assertEquals("评测成功", ShadowToast.getTextOfLatestToast());
        assertTrue("score " + first.readScore, first.readScore > 0);
        // 16000 × 2 = 32000 bytes is one second of 16-bit samples at 16 kHz, so the file must hold
        // more than a second of audio.
        assertTrue(IseManager.getRecordFile(0).length() > 16000 * 2);
        // The row is fetched and laid out again so the score text and colouring are read from the
        // row as it is now bound.
        row = firstRow(activity, list);
        assertEquals(String.valueOf(first.readScore),
                ((TextView) row.findViewById(R.id.sen_read_result)).getText().toString());
        CharSequence coloured = ((TextView) row.findViewById(R.id.sen_en)).getText();
        // A score colours the English sentence, which shows up as at least one ForegroundColorSpan
        // over its text.
        assertTrue(((Spanned) coloured).getSpans(0, coloured.length(), ForegroundColorSpan.class).length > 0);

        // play back the recording
        RecordManager records = RecordManager.getInstance(activity);
        row.findViewById(R.id.sen_read_button).performClick();
        assertTrue(records.isPlaying());
        // The media provider gives the recording its WAV length, about 1.5 s here, so 2500 ms of
        // looper time carries playback past its end.
        StudyScreen.idleFor(2500);
        assertFalse(records.isPlaying());
        assertEquals(View.VISIBLE, firstRow(activity, list).findViewById(R.id.sen_read_play).getVisibility());

        // play the original sentence through the music service (the recording stopped the music)
        EventBus.getDefault().register(this);
        firstRow(activity, list).findViewById(R.id.sen_play).performClick();
        StudyScreen.idleFor(100);
        assertEquals(1, sentencePlays.size());
        // The play request spans exactly this sentence: its A and B positions equal the item's
        // start and end times.
        assertEquals(first.startTime, sentencePlays.get(0).aPosition);
        assertEquals(first.endTime, sentencePlays.get(0).bPosition);

        // send as a voice comment: the share icon appears
        firstRow(activity, list).findViewById(R.id.sen_read_send).performClick();
        waitFor("sent", () -> firstRow(activity, list).findViewById(R.id.sen_read_collect)
                .getVisibility() == View.VISIBLE);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        // Waits until no thread has a stack frame in a nested or anonymous class of
        // SenListNewAdapter (names beginning with the adapter's name plus "$"). This ensures the
        // send's background work has finished before sharing starts.
        waitFor("send thread ends", () -> Thread.getAllStackTraces().values().stream().noneMatch(stack ->
                Arrays.stream(stack).anyMatch(f -> f.getClassName().startsWith(SenListNewAdapter.class.getName() + "$"))));

        // share on WeChat: credits for the logged-in user
        firstRow(activity, list).findViewById(R.id.sen_read_collect).performClick();
        ShareDialog dialog = (ShareDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        GridView grid = dialog.findViewById(R.id.share_grid);
        // Tapping the first grid item picks the platform whose share is recorded with the "Wechat:
        // " prefix, and the dialog closes at once.
        grid.performItemClick(null, 0, 0);
        assertFalse(dialog.isShowing());
        // The expected toast carries the 5 credits just added and richuser's new total of 105.
        waitFor("credit toast", () -> "分享成功，增加了5积分，共有105积分".equals(ShadowToast.getTextOfLatestToast()));
        // The last entry of ShareDialog's share records is this share, and it must carry the voice
        // comment's music URL.
        String shared = ShareSDK.sharedRecords().get(ShareSDK.sharedRecords().size() - 1);
        assertTrue(shared, shared.startsWith("Wechat: ") && shared.contains("musicUrl=http://comments.example/voa/voice/"));
    }

    @Test
    public void pausedRecordingGivesWayToTheChosenRowsRecording() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        StudyScreen.voiceAtMicrophone();
        // Row 1's recording is deleted for the same reason as row 0's in cleanState.
        IseManager.getRecordFile(1).delete();
        StudyNewActivity activity = StudyScreen.open(9045, 3);
        ListView list = sentences(activity);
        // Each row is scored the same way: tap its text, start recording, wait for 1.5 s of audio,
        // stop, and expect the success toast.
        for (int i : new int[] { 1, 0 }) {              // score rows 1 and 0
            StudyScreen.rowAt(activity, list, i).findViewById(R.id.read_evaluate_item_text).performClick();
            StudyScreen.rowAt(activity, list, i).findViewById(R.id.sen_i_read).performClick();
            StudyScreen.speakFor(IseManager.getRecordFile(i), 1500);
            StudyScreen.rowAt(activity, list, i).findViewById(R.id.sen_i_read).performClick();
            StudyScreen.idleFor(100);
            assertEquals("评测成功", ShadowToast.getTextOfLatestToast());
        }
        RecordManager records = RecordManager.getInstance(activity);
        View play = firstRow(activity, list).findViewById(R.id.sen_read_button);
        // The first tap plays row 0's recording and the second pauses it.
        play.performClick();
        play.performClick();
        assertTrue(records.isPausing());

        StudyScreen.rowAt(activity, list, 1).findViewById(R.id.read_evaluate_item_text).performClick();
        StudyScreen.rowAt(activity, list, 1).findViewById(R.id.sen_read_button).performClick();
        assertTrue(records.isPlaying());
        // The private field "player" is read to see which file the shared player now holds: row
        // 1's recording, not the paused one from row 0.
        MediaPlayer player = ReflectionHelpers.getField(records, "player");
        assertEquals(DataSource.toDataSource(IseManager.getRecordFile(1).getAbsolutePath()),
                shadowOf(player).getDataSource());
    }

    @Test
    public void silenceIsRejected() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Unlike the other recording tests, this one installs no voiceAtMicrophone source, and
        // scoring is expected to fail.
        StudyNewActivity activity = StudyScreen.open(9045, 3);
        ListView list = sentences(activity);
        View row = firstRow(activity, list);
        row.findViewById(R.id.sen_i_read).performClick();
        // An 800 ms wait means at least 44 + 800 × 32 = 25644 bytes before the stop tap.
        StudyScreen.speakFor(IseManager.getRecordFile(0), 800);
        row.findViewById(R.id.sen_i_read).performClick();
        StudyScreen.idleFor(100);
        assertEquals("语音异常，请重新录入!", ShadowToast.getTextOfLatestToast());
        // The item's score is expected to stay at -1 after the rejected attempt.
        assertEquals(-1, ((ReadEvaluateItem) list.getAdapter().getItem(0)).readScore);
    }

    @Test
    public void deniedMicrophoneReachesPermissionProxy() {
        // Denied rather than granted, so opening the screen must request the permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        StudyNewActivity activity = StudyScreen.open(9045, 3);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, asked.requestedPermissions[0]);
        // The request is answered by hand with a denial, and the activity's result handler must
        // then show the failure toast.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] { PackageManager.PERMISSION_DENIED });
        StudyScreen.idleFor(100);
        assertEquals("申请权限失败,无法正常进行评测!", ShadowToast.getTextOfLatestToast());
    }

    /** The sentences cannot be fetched, and the error comes after the user has left the study screen. */
    @Test
    public void fetchErrorAfterTheScreenIsGone() {
        RequestQueue queue = CrashApplication.getInstance().getQueue();
        queue.stop(); // the answers wait until the screen is gone
        System.setProperty("http.proxyPort", "1"); // the server can no longer be reached
        Voa voa = new Voa();
        voa.voaid = 9044;
        // The sticky PlayItemEvent tells the study screen which article to load, posted directly
        // instead of through the news list.
        EventBus.getDefault().postSticky(new PlayItemEvent<Voa>(voa));
        ActivityController<StudyNewActivity> screen = Robolectric.buildActivity(StudyNewActivity.class).setup();
        StudyScreen.idleFor(100);
        // Fails the test unless the read-aloud page was created before the screen goes away.
        page(screen.get());
        // The whole lifecycle, down to destroy, runs while the stopped queue still holds every
        // request.
        screen.pause().stop().destroy();
        boolean[] looked = {false};
        // The flag task is posted after the page's own task. Seeing the flag set therefore means
        // that look-up has run, given that the manager runs its tasks in posting order.
        LightTaskManager.getInstance().post(() -> looked[0] = true); // after the page's own look-up
        waitFor("the page's look-up", () -> looked[0]);
        // Restarting the queue sends the held requests, which now fail and deliver their errors to
        // the destroyed page.
        queue.start();
        // Volley's private mCurrentRequests set is empty only once every held request has
        // finished, so every error callback has run before the test ends.
        waitFor("every answer", () -> ((java.util.Set<?>) ReflectionHelpers.getField(queue, "mCurrentRequests")).isEmpty());
    }
}
