/*
 * Lets a signed-in user set an avatar. The current avatar is shown from the server, and a new one
 * is taken by camera or picked from the gallery, cropped, and saved as temp.jpg at the external
 * storage root. That file is the state the steps share: the camera writes it, the crop result
 * overwrites it, and submit uploads it on a background thread. A reply whose JSON status is "0"
 * leads to VipCenterActivity with isregister set; any other outcome shows a failure dialog. Skip
 * leaves for the same screen without uploading.
 */
package com.zaldenix.voa.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zaldenix.voa.R;
import com.zaldenix.voa.activity.setting.Constant;
import com.zaldenix.voa.activity.widget.cdialog.CustomDialog;
import com.zaldenix.voa.activity.widget.cdialog.CustomToast;
import com.zaldenix.voa.manager.AccountManager;
import com.zaldenix.voa.util.SaveImage;
import com.zaldenix.voa.util.SelectPicUtils;
import com.zaldenix.voa.util.UtilPostUpic;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class UpLoadImageActivity extends BasicActivity {

    private static final String TAG = UpLoadImageActivity.class.getSimpleName();

    @BindView(R.id.uploadimage_toolbar)    Toolbar   mToolbar;
    @BindView(R.id.uploadimage_user_iv)    ImageView userImage;
    @BindView(R.id.uploadimage_submit_btn) Button    mSubmitBtn;
    @BindView(R.id.uploadimage_camera_btn) Button    mCameraBtn;
    @BindView(R.id.uploadimage_local_btn)  Button    mLocalBtn;
    @BindView(R.id.uploadimage_skip_btn)   Button    mSkipBtn;

    /**
     * The user id is appended to this on each submit.
     */
    private static final String ACTION_URL = "http://api.app.example/v2/avatar?uid=";

    /**
     * NONE has the value of the platform's cancelled result code and is compared with resultCode.
     * The other three are request codes that tell onActivityResult which step returned.
     */
    public static final int NONE         = 0;
    public static final int PHOTOHRAPH   = 1;// 拍照
    public static final int PHOTOZOOM    = 2; // 缩放
    public static final int PHOTORESULT  = 3;// 结果

    /**
     * Built once in onCreate, shown when an upload starts, and dismissed on either outcome.
     */
    CustomDialog waitingDialog;
    /** True while temp.jpg holds the camera's capture that was not cropped yet. */
    private boolean captureUncropped;
    /**
     * With both caches off, each display loads the image again instead of reusing a stored copy;
     * it fades in over 800 ms after a 400 ms wait.
     */
    private DisplayImageOptions option = new DisplayImageOptions.Builder()
            .cacheInMemory(false)
            .cacheOnDisk(false)
            .displayer(new FadeInBitmapDisplayer(800))
            .delayBeforeLoading(400)
            .build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uploadimage);
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        waitingDialog=waitingDialog();
        // A temp.jpg left from an earlier visit is no photo chosen on this one. A screen rebuilt
        // while the camera or crop was open keeps it.
        if (savedInstanceState == null) {
            new File(Environment.getExternalStorageDirectory(), "temp.jpg").delete();
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Asks for the large size of the current user's image.
        String imgurl = Constant.getUserimage() + AccountManager.getInstance().userId + "&size=big";
        ImageLoader.getInstance().displayImage(imgurl, userImage, option);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled capture, pick or crop returns 0 and ends here, with no view change. A
        // cancelled crop of a capture deletes the uncropped capture, so it is not uploaded.
        if (resultCode == NONE) {
            if (requestCode == PHOTORESULT && captureUncropped) {
                new File(Environment.getExternalStorageDirectory(), "temp.jpg").delete();
                captureUncropped = false;
            }
            return;
        }
        // The camera already wrote its photo to temp.jpg through EXTRA_OUTPUT in clickCamera, so
        // that file is handed to the crop. The flag marks it as uncropped until the crop returns.
        if (requestCode == PHOTOHRAPH) {
            // 设置文件保存路径这里放在跟目录下
            File picture = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
            Uri uri = Uri.fromFile(picture);
            captureUncropped = true;
            SelectPicUtils.cropPicture(this, uri, PHOTORESULT);
        }

        // A gallery pick returns an address in data, which SelectPicUtils turns into a file path
        // before cropping; with no data, nothing happens.
        if (requestCode == PHOTOZOOM) {
            if (data != null) {
                String path = SelectPicUtils.getPath(this, data.getData());
                File f = new File(path);
                Uri uri = Uri.fromFile(f);
                SelectPicUtils.cropPicture(this,uri,PHOTORESULT);
            }
        }

        // The crop sends the cropped image back as a bitmap in the "data" extra.
        if (requestCode == PHOTORESULT) {
            if (data != null) {
                Bitmap photo = data.getParcelableExtra("data");
                userImage.setImageBitmap(photo);
                // Cancelling the pending load keeps the delayed server image from replacing the
                // bitmap just shown.
                ImageLoader.getInstance().cancelDisplayTask(userImage);
                // Overwriting temp.jpg makes the cropped image the one submit uploads, so the flag
                // is cleared and a later cancel no longer deletes it.
                SaveImage.saveImage(Environment.getExternalStorageDirectory() + "/temp.jpg", photo);
                captureUncropped = false;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @OnClick(R.id.uploadimage_submit_btn)
    void clickSubmit() {
        // temp.jpg exists only after a photo was chosen on this visit, because onCreate deletes
        // any older one. Without it, submit just closes the screen.
        final File tempHead = new File(Environment.getExternalStorageDirectory()
                + "/temp.jpg");
        if (!tempHead.exists()) {
            finish();
        } else {
            waitingDialog.show();
            CustomToast.showToast(this,R.string.uploadimage_uploading,0);
            // The upload runs off the main thread, and every view change it makes goes through
            // runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String url = ACTION_URL + AccountManager.getInstance().userId;
                        // 上传图像
                        String back = UtilPostUpic.post(url, tempHead);
                        // null when the server answers with an error status
                        Log.e(TAG, String.valueOf(back));
                        if(back!=null){
                            // Only the text from the first "{" to the last "}" is parsed. For
                            // example, "ok {"status":"0"} " becomes {"status":"0"}. A reply without
                            // them is parsed whole and fails as JSON.
                            int start = back.indexOf("{");
                            int end = back.lastIndexOf("}");
                            String json = start < 0 || end < start ? back : back.substring(start, end + 1);
                            final JSONObject j = new JSONObject(json);
                            Log.e(TAG, "status : " + j.getString("status"));

                            // getString throws JSONException when "status" is absent, which ends
                            // in uploadFailed, as any value other than "0" does.
                            if (j.getString("status").equals("0")) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        waitingDialog.dismiss();
                                        mSubmitBtn.setClickable(true);
                                        Toast.makeText(UpLoadImageActivity.this.getApplicationContext(),
                                                R.string.uploadimage_success, Toast.LENGTH_SHORT)
                                                .show();
                                        // Unlike skip, a successful upload passes isregister as
                                        // true to the next screen.
                                        Intent intent=new Intent(UpLoadImageActivity.this,VipCenterActivity.class);
                                        intent.putExtra("isregister", true);
                                        startActivity(intent);
                                        finish();
                                    }
                                });

                            } else {
                                uploadFailed();
                            }
                        } else {
                            uploadFailed();
                        }

                    } catch (IOException e) {
                        // Network errors and replies that cannot be parsed both end in the same
                        // failure dialog.
                        e.printStackTrace();
                        uploadFailed();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        uploadFailed();
                    }
                }
            }).start();
        }
    }

    /** A failed upload, or a reply other than success, closes the waiting dialog and tells the user. */
    private void uploadFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                waitingDialog.dismiss();
                // The dialog has an empty title and no buttons.
                new AlertDialog.Builder(UpLoadImageActivity.this).setTitle("")
                        .setMessage(R.string.uploadimage_failmodify).show();
            }
        });
    }

    @OnClick(R.id.uploadimage_camera_btn)
    void clickCamera() {

        // EXTRA_OUTPUT makes the camera save its photo to temp.jpg, where the PHOTOHRAPH branch
        // expects to find it.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment
                .getExternalStorageDirectory(), "temp.jpg")));
        startActivityForResult(intent, PHOTOHRAPH);
    }

    @OnClick(R.id.uploadimage_local_btn)
    void clickLocal() {
        // The picked image comes back with PHOTOZOOM and is sent on to the crop.
        SelectPicUtils.selectPicture(this, PHOTOZOOM);
    }

    @OnClick(R.id.uploadimage_skip_btn)
    void clickSkip() {

        // Moves on without an upload and without the isregister extra.
        Intent intent = new Intent(UpLoadImageActivity.this,
                VipCenterActivity.class);
        startActivity(intent);
        finish();
    }
    //自定义对话框
    private CustomDialog waitingDialog() {
        // Inflates the waiting layout with no parent and wraps it in a CustomDialog, which is
        // returned unshown.
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.wetting
                , null);

        CustomDialog.Builder customBuilder = new CustomDialog.Builder(
                this);
        return customBuilder.setContentView(layout).create();
    }
}
