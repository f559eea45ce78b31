/*
 * Tests the avatar upload and the VIP screens of a logged-in user. Avatar tests register
 * MediaStoreStandIn under the media store authority, then answer the camera, gallery and crop
 * intents by hand through the activity's shadow. They check what the app does with temp.jpg on
 * external storage: kept only after a successful crop on this visit, uploaded, then served back at
 * the avatar URL. The VIP tests refresh from the server, turn a user into a VIP through
 * StandInServer, show the logged-out layout, and check that a purchase that is not paid leaves the
 * user as a common user.
 */
package com.zaldenix.voa.accounts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.app.Dialog;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldenix.voa.R;
import com.zaldenix.voa.activity.BuyVipActivity;
import com.zaldenix.voa.activity.LoginActivity;
import com.zaldenix.voa.activity.MeActivity;
import com.zaldenix.voa.activity.UpLoadImageActivity;
import com.zaldenix.voa.activity.VipCenterActivity;
import com.zaldenix.voa.activity.setting.Constant;
import com.zaldenix.voa.manager.AccountManager;
import com.zaldenix.voa.util.SaveImage;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * Each test logs in through the inherited helper; the avatar tests register the media provider
 * before that log-in.
 */
public class AccountsVipAvatarTest extends AccountsTestSupport {

    /**
     * Taps the VIP button on the personal centre and builds the screen that tap started.
     */
    private static VipCenterActivity openVipCentre(MeActivity me) {
        me.findViewById(R.id.me_vipcenter_btn).performClick();
        return startNext(me, VipCenterActivity.class);
    }

    /** The host's media store (none under Robolectric): the framework asks it to scan the camera's output file. */
    public static class MediaStoreStandIn extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Every call, whatever its method or arguments, returns a bundle holding one fixed media
         * content URI under EXTRA_STREAM.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }
        /**
         * All other provider operations return null or zero and store nothing.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void avatarFromCameraOrGalleryIsCroppedSavedAndUploaded() throws Exception {
        // Must run before the capture below: the provider is what the framework asks to scan the
        // camera's output file.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        MeActivity me = logIn("carol", "123456");
        me.findViewById(R.id.me_avatar_btn).performClick();
        UpLoadImageActivity up = startNext(me, UpLoadImageActivity.class);
        ShadowActivity shadow = shadowOf(up);

        // camera: the capture goes to temp.jpg, which is then cropped
        click(up, R.id.uploadimage_camera_btn);
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A camera result with no data makes the app crop the capture it asked to be written to
        // temp.jpg.
        shadow.receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals("temp.jpg", crop.getData().getLastPathSegment());
        // Cancelling this crop leaves nothing for upload; the gallery path below makes the picture
        // that is uploaded.
        shadow.receiveResult(crop, Activity.RESULT_CANCELED, null);

        // gallery: pick a picture, crop it; the crop's bitmap is shown and saved as temp.jpg
        Bitmap picked = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        picked.eraseColor(Color.RED);
        // Writes a real file so that the picked URI points at an existing image path.
        File pickedFile = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        SaveImage.saveImage(pickedFile.getAbsolutePath(), picked);
        click(up, R.id.uploadimage_local_btn);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pickedFile)));
        crop = shadow.getNextStartedActivityForResult().intent;
        // The crop request carries the picked file's own path.
        assertEquals(pickedFile.getAbsolutePath(), crop.getData().getPath());
        Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(Color.BLUE);
        // The crop answers with its bitmap in the "data" extra; the app shows it and writes it to
        // temp.jpg, which must then be non-empty.
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        File temp = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
        assertTrue(temp.length() > 0);

        click(up, R.id.uploadimage_submit_btn);
        // A successful upload moves on to the VIP centre and leaves its success toast.
        waitStarted(up, VipCenterActivity.class);
        assertEquals(up.getString(R.string.uploadimage_success), ShadowToast.getTextOfLatestToast());
        // the stand-in now serves the uploaded picture at the avatar URL
        try (InputStream in = new URL(Constant.getUserimage() + AccountManager.getInstance().userId + "&size=big").openStream()) {
            assertArrayEquals(Files.readAllBytes(temp.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void onlyAPictureCroppedOnThisVisitIsUploadedAndAFailedUploadIsShown() {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        MeActivity me = logIn("carol", "123456");
        File temp = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
        Bitmap picture = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // Writes a temp.jpg before the screen opens, which opening the upload screen must delete.
        SaveImage.saveImage(temp.getAbsolutePath(), picture); // left from an earlier upload
        me.findViewById(R.id.me_avatar_btn).performClick();
        UpLoadImageActivity up = startNext(me, UpLoadImageActivity.class);
        ShadowActivity shadow = shadowOf(up);
        assertFalse(temp.exists());

        // a capture whose crop is cancelled is not kept for upload
        click(up, R.id.uploadimage_camera_btn);
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        // Writes the capture file before the result arrives, as a camera would.
        SaveImage.saveImage(temp.getAbsolutePath(), picture); // the camera writes its capture
        shadow.receiveResult(camera, Activity.RESULT_OK, null);
        // A cancelled crop deletes the capture, so it cannot be uploaded later.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertFalse(temp.exists());

        // cropped, then the upload cannot reach the server: the user is told
        click(up, R.id.uploadimage_camera_btn);
        camera = shadow.getNextStartedActivityForResult().intent;
        SaveImage.saveImage(temp.getAbsolutePath(), picture);
        shadow.receiveResult(camera, Activity.RESULT_OK, null);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("data", picture));
        // With the crop kept, the HTTP proxy port is set to 1 so that the upload request cannot
        // connect.
        System.setProperty("http.proxyPort", "1");
        click(up, R.id.uploadimage_submit_btn);
        // Waits for the support-library AlertDialog, since other dialogs shown on the way do not
        // count.
        waitFor("failure shown", () -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        Dialog failure = ShadowDialog.getLatestDialog();
        assertEquals(up.getString(R.string.uploadimage_failmodify),
                ((TextView) failure.findViewById(android.R.id.message)).getText().toString());
        // Of all the dialogs shown, only the failure one may still be showing: d == failure must
        // match d.isShowing().
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertEquals(d == failure, d.isShowing());
        }
        // A failed upload keeps the screen open so the user can try again.
        assertFalse(up.isFinishing());
    }

    @Test
    public void vipCentreRefreshShowsVipMadeByTheServerAndLoggedOutView() {
        MeActivity me = logIn("carol", "123456");
        VipCenterActivity vip = openVipCentre(me);
        // Logged in, the VIP centre shows its logged-in layout at once and fills in the name once
        // its refresh answers.
        assertEquals(View.VISIBLE, vip.findViewById(R.id.vipcenter_login_rl).getVisibility());
        waitFor("refreshed", () -> text(vip, R.id.vipcenter_username_tv).equals("carol"));
        assertEquals(vip.getString(R.string.person_common_user), text(vip, R.id.vipcenter_userstate_tv));
        // The rights grid lists six items.
        assertEquals(6, ((GridView) vip.findViewById(R.id.vipcenter_rights_gv)).getAdapter().getCount());

        StandInServer.makeVip("carol"); // only a test's own call makes a user VIP
        click(vip, R.id.vipcenter_refresh_btn);
        waitFor("VIP shown", () -> text(vip, R.id.vipcenter_userstate_tv).equals("VIP"));
        // After the server makes carol VIP, a refresh shows a deadline made of four, two and two
        // digits joined by dashes.
        assertTrue(text(vip, R.id.vipcenter_deadline_tv).matches("\\d{4}-\\d{2}-\\d{2}"));
        assertTrue(AccountManager.getInstance().isVip(vip));

        // The VIP centre is built afresh after log-out, with no intent, so its logged-out layout
        // is checked without relying on a refresh of the open one.
        me.findViewById(R.id.me_logout_btn).performClick();
        VipCenterActivity out = Robolectric.buildActivity(VipCenterActivity.class).setup().get();
        assertEquals(View.VISIBLE, out.findViewById(R.id.vipcenter_nologin_rl).getVisibility());
        assertEquals(View.GONE, out.findViewById(R.id.vipcenter_login_rl).getVisibility());
        click(out, R.id.vipcenter_login_btn);
        // startNext fails the test unless the log-in button started LoginActivity.
        startNext(out, LoginActivity.class);
    }

    @Test
    public void buyingVipStaysUnpaid() {
        VipCenterActivity vip = openVipCentre(logIn("bob", "123456"));
        waitFor("refreshed", () -> text(vip, R.id.vipcenter_username_tv).equals("bob"));
        click(vip, R.id.vipcenter_buy_btn);
        BuyVipActivity buy = startNext(vip, BuyVipActivity.class);
        assertEquals(buy.getString(R.string.person_not_vip), text(buy, R.id.buyvip_state_tv));
        ListView offers = (ListView) buy.findViewById(R.id.buyvip_offers_lv);
        // The buy screen lists three offers; the first row's charge button starts a payment.
        assertEquals(3, offers.getAdapter().getCount());
        offers.getChildAt(0).findViewById(R.id.iyubi_charge_item_btn).performClick();
        // String.valueOf gives "null" while no toast has been shown, so the check fails rather
        // than throws until the payment answer arrives.
        waitFor("payment answer", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("支付未完成"));
        assertFalse(AccountManager.getInstance().isVip(buy));
        assertEquals(buy.getString(R.string.person_not_vip), text(buy, R.id.buyvip_state_tv));

        click(vip, R.id.vipcenter_refresh_btn); // the server agrees: still not VIP
        // The refresh goes back to the server; the screen must still be open and show the
        // common-user label, and the account manager agrees.
        waitFor("refresh done", () -> !vip.isFinishing() && text(vip, R.id.vipcenter_userstate_tv)
                .equals(vip.getString(R.string.person_common_user)));
        assertFalse(AccountManager.getInstance().isVip(vip));
    }
}
