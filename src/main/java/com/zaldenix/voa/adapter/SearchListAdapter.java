/*
 * Binds search-result Voa items into list rows that show an image, a localized title, match
 * snippets, a favourite toggle and a download control, and drives audio downloads through
 * DLManager. getView looks up each row's task by download tag to choose between the button and the
 * progress wheel, and its click listener either starts a new task or acts on the existing task's
 * state. A new download first passes login, VIP and free-download-counter checks (the counter is
 * kept in ConfigManager), then a credit check and a network check, before directlyDownload queues
 * it. Download callbacks post to the shared handler, which refreshes the list or shows a toast on
 * the handler's thread.
 */
package com.zaldenix.voa.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.zaldenix.dlex.bizs.DLManager;
import com.zaldenix.dlex.bizs.DLTaskInfo;
import com.zaldenix.dlex.interfaces.IDListener;
import com.zaldenix.dlex.interfaces.SimpleDListener;
import com.zaldenix.voa.R;
import com.zaldenix.voa.activity.listener.AnimateFirstDisplayListener;
import com.zaldenix.voa.activity.listener.CommonCallBack;
import com.zaldenix.voa.activity.listener.RequestCallBack;
import com.zaldenix.voa.activity.setting.Constant;
import com.zaldenix.voa.activity.sqlite.mode.UserInfo;
import com.zaldenix.voa.activity.sqlite.mode.Voa;
import com.zaldenix.voa.activity.widget.ProgressWheel;
import com.zaldenix.voa.activity.widget.cdialog.CustomToast;
import com.zaldenix.voa.adapter.viewholder.ViewHolder;
import com.zaldenix.voa.frame.components.ConfigManager;
import com.zaldenix.voa.frame.crash.CrashApplication;
import com.zaldenix.voa.manager.AccountManager;
import com.zaldenix.voa.manager.UserInfoManager;
import com.zaldenix.voa.manager.VoaDataManager;
import com.zaldenix.voa.protocol.UseCreditsRequest;
import com.zaldenix.voa.util.NetWorkStateUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Custom ListAdapter, uses a Holder pattern for performance
 */
public class SearchListAdapter extends BaseAdapter {
    private static final String TAG = SearchListAdapter.class.getSimpleName();

    /**
     * Number of downloads a non-VIP user gets without credits; compared with the
     * "download_num_with_no_integral" counter, which the onFinish callbacks raise by one per free
     * download.
     */
    private static final int FREE_DOWNLOAD_LIMIT = 5;

    private LayoutInflater inflater;
    private Context mContext;
    /**
     * The two-argument constructor stores the caller's list reference itself, so clearList and
     * addList change that same list.
     */
    private List<Voa> mList = new ArrayList<Voa>();

    private AnimateFirstDisplayListener animateFirstListener;
    private DisplayImageOptions mDisplayImageOptions;

    public SearchListAdapter(Context context) {
        mContext = context;
        init();
    }


    public SearchListAdapter(Context context, List<Voa> list) {
        mContext = context;
        mList = list;
        init();
    }

    /**
     * Picks image options by app id: for the two listed ids, a fade-in displayer with a 0 ms
     * duration; for all others, 15-pixel rounded corners plus a placeholder while loading. Both
     * branches decode as RGB_565.
     */
    private void init() {
        inflater = LayoutInflater.from(mContext);
        animateFirstListener = new AnimateFirstDisplayListener();
        if (Constant.getAppid().equals("215") || Constant.getAppid().equals("221")) {
            mDisplayImageOptions = CrashApplication.getInstance()
                    .getDefaultDisplayImageOptionsBuilder()
                    .displayer(new FadeInBitmapDisplayer(0))
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();

        } else {
            mDisplayImageOptions = CrashApplication.getInstance()
                    .getDefaultDisplayImageOptionsBuilder()
                    .displayer(new RoundedBitmapDisplayer(15))
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .showImageOnLoading(R.drawable.nearby_no_icon)
                    .build();
        }
    }

    public void clearList() {
        this.mList.clear();// 务必清除里层的内容
    }

    /**
     * Appends without notifying; the caller must call notifyDataSetChanged for new rows to appear.
     */
    public void addList(List<Voa> voasTemps) {
        this.mList.addAll(voasTemps);
    }

    @Override
    public int getCount() {
        return this.mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Voa curVoa = mList.get(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_newlist_card2, null);
        }
        TextView name = ViewHolder.get(convertView, R.id.name);
        ImageView imageView = ViewHolder.get(convertView, R.id.image);
        TextView matchingText = ViewHolder.get(convertView, R.id.matching);
        TextView matchingTitleText = ViewHolder.get(convertView, R.id.matching_title);
        TextView matchingContentText = ViewHolder.get(convertView, R.id.matching_content);

        ImageButton collectImageButton = ViewHolder.get(convertView, R.id.collectbutton);
        ImageButton downloadImageButton = ViewHolder.get(convertView, R.id.downloadbutton);
        final ProgressWheel progressWheel = ViewHolder.get(convertView, R.id.videodownload_wheel);

        ImageLoader.getInstance().displayImage(curVoa.pic, imageView, mDisplayImageOptions, animateFirstListener);
        // Shows the Chinese title when the stored app language is "zh"; any other value shows the
        // English title.
        if (ConfigManager.getInstance(mContext).loadString("applanguage").equals("zh")) {
            name.setText(curVoa.title_cn);
        } else {
            name.setText(curVoa.title);
        }
        // Unread rows (isRead == 0) use the unread color for the title and the semi-transparent
        // black 0xAA000000 for both snippets; read rows use the read color for all three.
        if (curVoa.isRead == 0) {
            name.setTextColor(Constant.getUnreadColor());
            matchingTitleText.setTextColor(0xAA000000);
            matchingContentText.setTextColor(0xAA000000);
        } else {
            name.setTextColor(Constant.getReadColor());
            matchingTitleText.setTextColor(Constant.getReadColor());
            matchingContentText.setTextColor(Constant.getReadColor());
        }
        matchingText.setText(mContext.getResources().getString(R.string.nladapter_info0));
        // Each snippet is set or cleared on every bind, so a recycled row never keeps the previous
        // item's text; textFind is also cleared when it is empty.
        if (curVoa.titleFind != null)
            matchingTitleText.setText(mContext.getResources().getString(R.string.nladapter_info1) + curVoa.titleFind
                    + mContext.getResources().getString(R.string.nladapter_info3));
        else
            matchingTitleText.setText("");
        if (curVoa.textFind != null && curVoa.textFind.length() != 0)
            matchingContentText.setText(mContext.getResources().getString(R.string.nladapter_info2) + curVoa.textFind
                    + mContext.getResources().getString(R.string.nladapter_info3));
        else
            matchingContentText.setText("");

        // Icon is reset from the favourite flag on every bind, so recycled rows show the current
        // item's state.
        if (curVoa.favourite)
            collectImageButton.setImageResource(R.drawable.news_collected);
        else
            collectImageButton.setImageResource(R.drawable.news_uncollect);
        // Flips the in-memory flag first; collect or uncollect then persists it and calls
        // notifyDataSetChanged, and the rebind redraws the icon from the new flag.
        collectImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (curVoa.favourite) {
                    curVoa.favourite = false;
                    uncollect(curVoa.voaid);
                } else {
                    curVoa.favourite = true;
                    collect(curVoa.voaid);
                }

            }
        });

        // One listener is shared by the download button and the progress wheel, so tapping either
        // acts on the same task looked up by tag at click time.
        View.OnClickListener downBtnOCL = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String dtag = curVoa.getDownloadTag();
                DLManager dlManager = DLManager.getInstance(mContext);
                DLTaskInfo info = dlManager.getDLTaskInfo(dtag);
                // No task yet. A logged-in VIP downloads directly. A logged-in non-VIP under the
                // limit gets a tip and a free download; over the limit, credits are checked. A
                // logged-out user under the limit downloads free; over it, they only get a toast.
                // Example: counter 4 gives 4 >= 5 false, so the download is free; counter 5 takes
                // the credit or login path.
                if (info == null) {
                    if (AccountManager.getInstance().checkUserLogin()) {
                        if (AccountManager.getInstance().isVip(mContext)) {
                            checkNetworkAndDownload(curVoa);
                        } else {
                            if (isOverFreeDownloadLimit()) {
                                checkUserCreditThenDownload(curVoa);
                            } else {
                                CustomToast.showToast(mContext, R.string.download_with_no_integral_tip, 1500);
                                checkNetworkAndDownload(curVoa);
                            }
                        }
                    } else {
                        if (isOverFreeDownloadLimit()) {
                            CustomToast.showToast(mContext, "您还没有登录，请先登录", 2000);
                        } else {
                            CustomToast.showToast(mContext, R.string.download_with_no_integral_tip, 1500);
                            checkNetworkAndDownload(curVoa);
                        }
                    }
                } else {
                    // task states: -1 error, 0 init, 1 waiting, 2/3 running, 4 paused, 5 finished
                    switch (info.state) {
                        case DLTaskInfo.STATE_ERROR:
                        case DLTaskInfo.STATE_STOPPED:
                            // Replaces the task's listener before resuming so callbacks reach this
                            // adapter's handler; onFinish repeats the charge-or-count rule used in
                            // directlyDownload.
                            info.setDListener(new SimpleDListener() {
                                @Override
                                public void onProgress(int progress) {
                                    handler.sendEmptyMessage(0);
                                }

                                @Override
                                public void onStop(int progress) {
                                    handler.sendEmptyMessage(0);
                                }

                                @Override
                                public void onError(int status, String error) {
                                    handler.sendEmptyMessage(2);
                                }

                                @Override
                                public void onFinish(File file) {

                                    // Charging happens on finish, not at start: a non-VIP user
                                    // over the limit pays through reduceCredit; otherwise the free
                                    // counter rises by one. VIP users touch neither.
                                    if (!AccountManager.getInstance().isVip(mContext)) {
                                        if (isOverFreeDownloadLimit()) {
                                            reduceCredit(curVoa.voaid);
                                        } else {
                                            int downloadNum = ConfigManager.getInstance(mContext)
                                                    .loadInt("download_num_with_no_integral");
                                            ConfigManager.getInstance(mContext).putInt(
                                                    "download_num_with_no_integral", downloadNum + 1);
                                        }
                                    }

                                    handler.sendEmptyMessage(0);
                                }
                            });

                            DLManager.getInstance(mContext).resumeTask(info);
                            break;
                        // Tapping a running task stops it; the next tap then hits the
                        // STATE_STOPPED case and resumes it.
                        case DLTaskInfo.STATE_CONNECTING:
                        case DLTaskInfo.STATE_DOWNLOADING:
                            DLManager.getInstance(mContext).stopTask(info);
                            break;
                        case DLTaskInfo.STATE_INIT:
                            CustomToast.showToast(mContext, "正在初始化", 1000);
                            break;
                        case DLTaskInfo.STATE_WAITING:
                            CustomToast.showToast(mContext, "下载任务正在等待", 1000);
                            break;
                        case DLTaskInfo.STATE_COMPLETED:
                            // A completed task whose file no longer exists only gets a different
                            // toast; nothing is downloaded again.
                            if (info.isFileExist()) {
                                CustomToast.showToast(mContext, "已下载", 1000);
                            } else {
                                CustomToast.showToast(mContext, "文件已丢失", 1000);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        };
        downloadImageButton.setOnClickListener(downBtnOCL);
        progressWheel.setOnClickListener(downBtnOCL);

        // Row appearance reflects the task state at bind time; live progress appears only because
        // download callbacks trigger notifyDataSetChanged and thus a rebind.
        final String dtag = curVoa.getDownloadTag();
        final DLManager dlManager = DLManager.getInstance(mContext);
        final DLTaskInfo info = dlManager.getDLTaskInfo(dtag);
        if (info == null) {
            downloadImageButton.setVisibility(View.VISIBLE);
            progressWheel.setVisibility(View.GONE);
            downloadImageButton.setImageResource(R.drawable.news_download);
        } else {
            switch (info.state) {
                case DLTaskInfo.STATE_INIT:
                case DLTaskInfo.STATE_CONNECTING:
                case DLTaskInfo.STATE_DOWNLOADING:
                    downloadImageButton.setVisibility(View.GONE);
                    progressWheel.setVisibility(View.VISIBLE);
                    // The wheel takes degrees: percent * 360 / 100. For 25% that is 9000 / 100 =
                    // 90; integer division truncates, so 33% gives 11880 / 100 = 118.
                    progressWheel.setProgress(info.getCurrentPercentage() * 360 / 100);
                    progressWheel.setText(info.getCurrentPercentage() + "%");
                    break;
                case DLTaskInfo.STATE_ERROR:
                    downloadImageButton.setVisibility(View.GONE);
                    progressWheel.setVisibility(View.VISIBLE);
                    progressWheel.setProgress(info.getCurrentPercentage() * 360 / 100);
                    // Error keeps the partial progress arc and marks it "E"; waiting shows an
                    // empty wheel with "W"; stopped keeps progress with "P".
                    progressWheel.setText("E");
                    break;
                case DLTaskInfo.STATE_WAITING:
                    downloadImageButton.setVisibility(View.GONE);
                    progressWheel.setVisibility(View.VISIBLE);
                    progressWheel.setProgress(0);
                    progressWheel.setText("W");
                    break;
                case DLTaskInfo.STATE_STOPPED:
                    downloadImageButton.setVisibility(View.GONE);
                    progressWheel.setVisibility(View.VISIBLE);
                    progressWheel.setProgress(info.getCurrentPercentage() * 360 / 100);
                    progressWheel.setText("P");
                    break;
                case DLTaskInfo.STATE_COMPLETED:
                    // A finished task shows the button again, with the downloaded icon instead of
                    // the wheel.
                    downloadImageButton.setVisibility(View.VISIBLE);
                    progressWheel.setVisibility(View.GONE);
                    downloadImageButton.setImageResource(R.drawable.news_downloaded);
                    break;
            }
        }


        return convertView;
    }

    /**
     * Persists through VoaDataManager, then notifies so the row rebinds with the new icon.
     */
    private void collect(int id) {
        VoaDataManager.getInstance().addDataToCollection(id);
        Toast.makeText(mContext, "收藏成功，您可在个人中心查看收藏", Toast.LENGTH_SHORT).show();
        notifyDataSetChanged();
    }

    private void uncollect(int id) {
        VoaDataManager.getInstance().deleteDataByCollection(id);
        Toast.makeText(mContext, "取消收藏成功", Toast.LENGTH_SHORT).show();
        notifyDataSetChanged();
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the adapter. Download
     * callbacks post here so notifyDataSetChanged and toasts run on that thread. Message 0
     * refreshes the list, 1 shows the low-credit toast and 2 shows the error toast.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    notifyDataSetChanged();
                    break;
                case 1:
                    CustomToast.showToast(mContext, "您的积分不够，您可以通过完成任务获取积分或购买vip！", 2000);
                    break;
                case 2:
                    CustomToast.showToast(mContext, "出现错误，请稍后重试！", 2000);
                    break;
            }
        }
    };

    /**
     * WIFI downloads at once. MOBILE asks for confirmation first. NONE shows the
     * check-network toast. Any other value does nothing.
     */
    private void checkNetworkAndDownload(final Voa downVoa) {
        int state = NetWorkStateUtil.getAPNType();
        switch (state) {
            case NetWorkStateUtil.WIFI:
                directlyDownload(downVoa);
                break;
            case NetWorkStateUtil.MOBILE:
                // On mobile data the download waits for the dialog: the positive button dismisses
                // it and downloads, and the negative button cancels without downloading. The
                // checkbox listener only logs its state.
                AlertDialog dialog = new AlertDialog.Builder(mContext).create();
                LayoutInflater inflater = LayoutInflater.from(mContext);
                View layout = inflater.inflate(R.layout.mydialog, null);
                CheckBox box = (CheckBox) layout.findViewById(R.id.checkBox_remember);
                box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        Log.e(TAG, "isChecked ? " + isChecked);
                    }
                });

                dialog.setView(layout);
                dialog.setTitle(R.string.alert);
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, mContext.getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                directlyDownload(downVoa);
                            }
                        });
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                dialog.show();
                break;
            case NetWorkStateUtil.NONE:
                CustomToast.showToast(mContext, R.string.category_check_network, 1000);
                break;

        }
    }

    /**
     * Builds and queues a new task. Its tag comes from the item, so later getDLTaskInfo lookups in
     * getView and the click listener find it. Its path comes from the stored setting, and its URL
     * depends on VIP status at queue time.
     */
    private void directlyDownload(final Voa downVoa) {
        boolean isVip = AccountManager.getInstance().isVip(mContext);
        DLTaskInfo downloadInfo = new DLTaskInfo();
        downloadInfo.tag = downVoa.getDownloadTag();
        downloadInfo.filePath = buildSavingDirectory();
        // The file name is "temp_audio_" + voaid + Constant.getAppend(); for voaid 123 it starts
        // "temp_audio_123".
        downloadInfo.fileName = buildSavingFilename(downVoa);
        downloadInfo.initalizeUrl(downVoa.getAudioUrl(isVip));
        downloadInfo.category = Voa.getDownloadCategory();
        downloadInfo.setDListener(new IDListener() {
            @Override
            public void onPrepare() {
                Log.e(TAG, "Download onPrepare!");
            }

            @Override
            public void onStart(String fileName, String realUrl, int fileLength) {
                Log.e(TAG, "Download onStart!\nfileName : " + fileName
                        + "\nrealUrl : " + realUrl + "\nfileLength : " + fileLength);
                // Start, stop and every progress callback each post a full list refresh.
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onStop(int progress) {
                Log.e(TAG, "Download onStop!\nprogress : " + progress);
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onProgress(int progress) {
                Log.e(TAG, "Download onProgress!\nprogress : " + progress);
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onFinish(File file) {
                Log.e(TAG, "Download finish!\nfile path : " + file.getAbsolutePath());

                // VIP status is read again at finish, so the status when the download completes
                // decides whether it is charged or counted.
                if (!AccountManager.getInstance().isVip(mContext)) {
                    if (isOverFreeDownloadLimit()) {
                        reduceCredit(downVoa.voaid);
                    } else {
                        int downloadNum = ConfigManager.getInstance(mContext)
                                .loadInt("download_num_with_no_integral");
                        ConfigManager.getInstance(mContext).putInt("download_num_with_no_integral", downloadNum + 1);
                    }
                }

                handler.sendEmptyMessage(0);
            }

            @Override
            public void onError(int status, String error) {
                Log.e(TAG, "error happen!\nstatus : " + status + " error : " + error);
                handler.sendEmptyMessage(2);
            }

        });
        DLManager.getInstance(mContext).addDownloadTask(downloadInfo);
    }

    /**
     * Parses the stored userId string with Integer.valueOf, which throws NumberFormatException on
     * non-numeric text. The request goes through the application's Volley queue, and the callback
     * toasts either the remaining credit total or a failure message.
     */
    private void reduceCredit(int voaId) {
        int userId = Integer.valueOf(AccountManager.getInstance().userId);
        UseCreditsRequest request = new UseCreditsRequest(userId, voaId, new RequestCallBack() {

            @Override
            public void requestResult(Request request) {
                UseCreditsRequest rs = (UseCreditsRequest) request;
                if (rs.isRequestSuccessful()) {
                    CustomToast.showToast(mContext, "下载扣除20积分，您还剩下" + rs.totalcredit + "积分", 2000);
                } else {
                    CustomToast.showToast(mContext, "oops~,服务器跪了", 2000);
                }
            }
        });
        CrashApplication.getInstance().getQueue().add(request);
    }

    private String buildSavingDirectory() {
        return ConfigManager.getInstance(mContext).loadString("media_saving_path");
    }

    private String buildSavingFilename(Voa voa) {
        return "temp_audio_" + voa.voaid + Constant.getAppend();
    }

    /**
     * The limit is reached once the counter equals it: counter 5 returns true and counter 4
     * returns false.
     */
    private boolean isOverFreeDownloadLimit() {
        int freeDownloadNum = ConfigManager.getInstance(mContext).loadInt("download_num_with_no_integral");
        return freeDownloadNum >= FREE_DOWNLOAD_LIMIT;
    }

    /**
     * Fetches the user's info, blocks with a toast when credits are below 20, and otherwise
     * continues to the network check. onNegative only logs, so the user sees nothing on that path.
     */
    private void checkUserCreditThenDownload(final Voa downVoa) {
        UserInfoManager.getUserInfo(AccountManager.getInstance().userId,
                new CommonCallBack() {
                    @Override
                    public void onPositive(Object result) {
                        UserInfo uinfo = (UserInfo) result;
                        // Example: 19 credits stops here; 20 credits proceeds to
                        // checkNetworkAndDownload.
                        if (uinfo.credits < 20) {
                            CustomToast.showToast(mContext, "您的积分不够，您可以通过完成任务获取积分或购买vip！", 2000);
                            return;
                        }
                        checkNetworkAndDownload(downVoa);
                    }

                    @Override
                    public void onNegative(Object result) {
                        Log.e(TAG, "on Negative");
                    }
                });
    }
}
