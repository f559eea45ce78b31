/*
 * Binds a list of Voa items to card rows and drives each row's collect and download actions.
 * getView reads the public mode flags and each item's delete, favourite and read state. It also
 * looks up the row's task in DLManager by the item's download tag to pick between a download icon
 * and a ProgressWheel. A click on the download controls either starts a new task, gated by login,
 * vip status, a free-download counter kept in ConfigManager and the network type, or acts on the
 * existing task by its state. Download callbacks call notifyDataSetChanged so rows redraw, and a
 * finished non-vip download either bumps the free counter or sends a credit request through the
 * app's Volley queue.
 */
package com.zaldenix.voa.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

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
import java.util.Iterator;
import java.util.List;

/**
 * Adapter for the card-style voa list.
 * It supports a common mode plus delete, download and collection modes.
 */
public class NewCardListAdapter extends BaseAdapter {
    private static final String TAG = NewCardListAdapter.class.getSimpleName();
    /**
     * Compared with >= against the stored counter: counts 0 to 4 still download free, and from 5
     * on isOverFreeDownloadLimit returns true.
     */
    private static final int FREE_DOWNLOAD_LIMIT = 5;
    /**
     * The mode flags are read only inside getView, so a change shows only after the list redraws,
     * for example after notifyDataSetChanged.
     */
    public boolean modeDelete = false;
    public boolean modeDownload = false;
    public boolean modeCollection = false;
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Holds the very list reference it was given, not a copy; getList, getAllItems and addList all
     * work on this same list, so the caller and the adapter share it.
     */
    private List<Voa> mList;
    private DisplayImageOptions mDisplayImageOptions;
    private AnimateFirstDisplayListener animateFirstListener;

    public NewCardListAdapter(Context context) {
        this(context, new ArrayList<Voa>());
    }
    public NewCardListAdapter(Context context, List<Voa> list) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        mList = list;
        init();
    }
    private void init() {
        animateFirstListener = new AnimateFirstDisplayListener();
        // The two listed app ids get a zero-length fade-in with no loading placeholder; all others
        // get corners rounded with radius 15 and a placeholder while loading. Both use RGB_565,
        // which stores 2 bytes per pixel instead of 4.
        if (!Constant.getAppid().equals("215") && !Constant.getAppid().equals("221")) {
            mDisplayImageOptions = CrashApplication.getInstance()
                    .getDefaultDisplayImageOptionsBuilder()
                    .displayer(new RoundedBitmapDisplayer(15))
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .showImageOnLoading(R.drawable.nearby_no_icon)
                    .build();
        } else {
            mDisplayImageOptions = CrashApplication.getInstance()
                    .getDefaultDisplayImageOptionsBuilder()
                    .displayer(new FadeInBitmapDisplayer(0))
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }
    }
    
    /**
     * Swaps the reference without notifying; the caller must call notifyDataSetChanged for the
     * rows to change. replaceList below does the same thing.
     */
    public void setList(List<Voa> list){
    	mList = list;
    }
    
    public List<Voa> getList() {
        return mList;
    }

    /**
     * Appends the given items to the current list.
     * @param list  newList
     */
    public void addList(List<Voa> list) {
        // Appends in place to the shared list, so an unmodifiable list passed to the constructor
        // makes addAll throw UnsupportedOperationException; no redraw is requested here.
        mList.addAll(list);
    }
    public void replaceList(List<Voa> list) {
        mList = list;
    }
    /**
     * Clears the delete mark on all items.
     */
    public void deleteAllCancel() {
        // The adapter is notified from inside the loop, once per item, so an empty list requests
        // no redraw at all.
        for (Voa curVoa : mList) {
            curVoa.isDelete = false;
            notifyDataSetChanged();
        }
    }
    public void deleteAll() {
        for (Voa curVoa : mList) {
            curVoa.isDelete = true;
            notifyDataSetChanged();
        }
    }

    /**
     * @return the first voa info in the list or an empty voa object if the list is empty
     */
    public Voa getFirstItem() {
        // On an empty list a fresh Voa is returned that is not in mList, so changes to it never
        // reach the adapter.
        return mList.size() != 0 ? mList.get(0) : new Voa();
    }
    /**
     * @return the last voa info in the list or an empty voa object if the list is empty
     */
    public Voa getLastItem() {
        return  mList.size() != 0 ? mList.get(mList.size() - 1) : new Voa();
    }

    /**
     * @return  all items in the list
     */
    public List<Voa> getAllItems() {
        return mList;
    }
    
	@Override
	public int getCount() {
		return mList.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
        // position must be within 0..getCount()-1, otherwise List.get throws
        // IndexOutOfBoundsException.
        final Voa curVoa = mList.get(position);

        // Rows are recycled, so every visibility, icon and colour below is set on both branches of
        // each check; a state set on one branch only would leak from the item the view showed
        // before.
        if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_newlist_card, null);
		}

        ImageView voaImage = ViewHolder.get(convertView, R.id.image);
        TextView readCount = ViewHolder.get(convertView, R.id.readcount);
        TextView name = ViewHolder.get(convertView, R.id.name);
        TextView time = ViewHolder.get(convertView, R.id.time);
        ImageView deleteBox = ViewHolder.get(convertView, R.id.checkBox_isDelete);
        ImageButton collectImageButton = ViewHolder.get(convertView, R.id.collectbutton);
        ImageButton downloadImageButton = ViewHolder.get(convertView, R.id.downloadbutton);
        final ProgressWheel progressWheel = ViewHolder.get(convertView, R.id.videodownload_wheel);
        FrameLayout downloadPart = ViewHolder.get(convertView, R.id.download_part);

        // Outside delete mode the box is GONE rather than INVISIBLE, so it takes no space in the
        // card.
        if (modeDelete) {
            deleteBox.setVisibility(View.VISIBLE);
            if (curVoa.isDelete) {
                deleteBox.setImageResource(R.drawable.check_box_checked);
            } else {
                deleteBox.setImageResource(R.drawable.check_box);
            }
        } else {
            deleteBox.setVisibility(View.GONE);
        }
        // use UIL to show pic URL
        ImageLoader.getInstance().displayImage(curVoa.pic, voaImage,
                mDisplayImageOptions,
                animateFirstListener);

        // Only the exact value "zh" selects title_cn; any other stored language shows title.
        if(ConfigManager.getInstance(mContext).loadString("applanguage").equals("zh")){
        	name.setText(curVoa.title_cn);
        }else{
        	name.setText(curVoa.title);
        }

        /*
        Set color of text if the voa has been read.
         */
        if (curVoa.isReaded()) {
            name.setTextColor(Constant.getReadColor());
            time.setTextColor(Constant.getReadColor());
            readCount.setTextColor(Constant.getReadColor());
        } else {
            name.setTextColor(Constant.getUnreadColor());
            time.setTextColor(0xAA000000);
            readCount.setTextColor(0xAA000000);
        }
		readCount.setText(curVoa.readcount + mContext.getString(R.string.voa_readcount));

		// Splitting on a single space yields exactly two parts only when creattime holds one
		// space, and then only the first part is shown, e.g. "A B" shows "A". With no space or
		// several spaces the full string is shown.
		String[] dateTime = curVoa.creattime.split(" ");
		if(dateTime.length != 2){
			time.setText(curVoa.creattime);
		}else{
			time.setText(dateTime[0]);
		}

        if (curVoa.favourite) {
            collectImageButton.setImageResource(R.drawable.news_collected);
        } else {
            collectImageButton.setImageResource(R.drawable.news_uncollect);
        }
        // A new listener is set on each bind and captures this position's curVoa, so a recycled
        // button always acts on the item it currently shows. The flag is flipped before collect or
        // uncollect, which then persist the change and redraw, so the icon follows the new flag.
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

        //Bind listeners to the download button and progressWheel in the UI
        View.OnClickListener downBtnOCL = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String dtag = curVoa.getDownloadTag();
                DLTaskInfo task = DLManager.getInstance(mContext).getDLTaskInfo(dtag);
                // With no task, a new download is gated. For example, a logged-in non-vip user
                // with counter 3 gets the free tip and the network check; with counter 5 the
                // credit check runs first. A vip skips both checks.
                if (task == null) {

                    /*
                    If the user has logged in:
                        vip users download directly;
                        other users download freely while free downloads are left,
                        otherwise their credits are checked first.
                    If the user has not logged in:
                        download freely while free downloads are left,
                        otherwise ask him to log in.
                     */
                    if (AccountManager.getInstance().checkUserLogin()) {
                        //user has login now
                        if (AccountManager.getInstance().isVip(mContext)) {
                            //vip does not need any check
                            checkNetworkAndDownload(curVoa);
                        } else {
                            //not vip
                            if (isOverFreeDownloadLimit()) {
                                checkUserCreditThenDownload(curVoa);
                            } else {
                                CustomToast.showToast(mContext, R.string.download_with_no_integral_tip, 1500);
                                checkNetworkAndDownload(curVoa);
                            }
                        }
                    } else {
                        //not login
                        if (isOverFreeDownloadLimit()) {
                            // A user who is not logged in and has used the free downloads only
                            // sees a toast; no task is created.
                            CustomToast.showToast(mContext, "您还没有登录，请先登录", 2000);
                        } else {
                            CustomToast.showToast(mContext, R.string.download_with_no_integral_tip, 1500);
                            checkNetworkAndDownload(curVoa);
                        }
                    }
                } else {
                    // Waiting and init only show a toast. Connecting and downloading stop the
                    // task, so a second click acts as pause. Error and stopped resume with a new
                    // listener, and completed only reports whether the file is still there.
                    switch (task.state) {
                        case DLTaskInfo.STATE_WAITING:
                            //正在等待中呢，请稍候
                            CustomToast.showToast(mContext, "下载任务正在等待", 1000);
                            break;
                        case DLTaskInfo.STATE_INIT:
                            //正在初始化呢，请等待
                            CustomToast.showToast(mContext, "正在初始化", 1000);
                            break;
                        case DLTaskInfo.STATE_CONNECTING:
                        case DLTaskInfo.STATE_DOWNLOADING:
                            DLManager.getInstance(mContext).stopTask(task);
                            break;
                        case DLTaskInfo.STATE_ERROR:
                        case DLTaskInfo.STATE_STOPPED:
                            //创建个新的Listener，来显示进度
                            task.setDListener(new SimpleDListener() {
                                @Override
                                public void onProgress(int progress) {
                                    notifyDataSetChanged();
                                }

                                @Override
                                public void onStop(int progress) {
                                    notifyDataSetChanged();
                                }

                                @Override
                                public void onError(int status, String error) {
                                    CustomToast.showToast(mContext, "出现错误，请稍后重试！", 2000);
                                }

                                @Override
                                public void onFinish(File file) {
                                    //non-vip users pay credits once the free downloads are used up
                                    if (!AccountManager.getInstance().isVip(mContext)) {
                                        // The counter is read, then written back plus one, and
                                        // only when a download finishes. For example a stored 4
                                        // becomes 5, after which the next finished non-vip
                                        // download calls reduceCredit instead.
                                        if (isOverFreeDownloadLimit()) {
                                            reduceCredit(curVoa.voaid);
                                        } else {
                                            // count the free downloads used
                                            int old = ConfigManager.getInstance(mContext).
                                                    loadInt("download_num_with_no_integral");
                                            ConfigManager.getInstance(mContext).putInt("download_num_with_no_integral", old + 1);
                                        }
                                    }

                                    notifyDataSetChanged();
                                }
                            });
                            DLManager.getInstance(mContext).resumeTask(task);
                            break;
                        case DLTaskInfo.STATE_COMPLETED:
                            //先检查是否存在文件
                            if (task.isFileExist()) {
                                //已下载
                                CustomToast.showToast(mContext, "已下载", 1000);
                            } else {
                                CustomToast.showToast(mContext, "文件已丢失", 1000);

                            }
                            break;
                        default:
                            break;
                    }
                }
            }//end of onClick
        };

        //在两个按钮上添加同一个下载监听器
        downloadImageButton.setOnClickListener(downBtnOCL);

        //Bind the same listener because it has the same effect as the PictureButton
        progressWheel.setOnClickListener(downBtnOCL);

        // In collection or download mode the collect button and the whole download area are
        // hidden, so rows there offer no collect or download action.
        if (modeCollection || modeDownload) {
            collectImageButton.setVisibility(View.GONE);
            downloadPart.setVisibility(View.GONE);
        } else {
            collectImageButton.setVisibility(View.VISIBLE);
            downloadPart.setVisibility(View.VISIBLE);
        }

        //监测该条目的 下载任务
        String dtag = curVoa.getDownloadTag();
        // This bind-time lookup only decides what the row shows; the click listener repeats the
        // lookup when pressed.
        DLTaskInfo task = DLManager.getInstance(mContext).getDLTaskInfo(dtag);
        //如果存在下载任务，就显示进行的情况，如果完成了，那么给一个标准的下载完成的图标
        if (task == null) {
            downloadImageButton.setVisibility(View.VISIBLE);
            progressWheel.setVisibility(View.GONE);
            downloadImageButton.setImageResource(R.drawable.news_download);
        } else {
            switch (task.state) {

                case DLTaskInfo.STATE_COMPLETED:
                    downloadImageButton.setVisibility(View.VISIBLE);
                    progressWheel.setVisibility(View.GONE);
                    downloadImageButton.setImageResource(R.drawable.news_downloaded);
                    break;
                case DLTaskInfo.STATE_ERROR:

                    downloadImageButton.setVisibility(View.GONE);
                    progressWheel.setVisibility(View.VISIBLE);

                    // Converts percent to degrees of the wheel by multiplying before the integer
                    // division, e.g. 45 percent gives 45*360 = 16200, then 16200/100 = 162.
                    // Dividing first would drop precision.
                    progressWheel.setProgress(task.getCurrentPercentage() * 360 / 100);
                    // Error, stopped and waiting show a single letter (E, P, W) in the wheel; the
                    // active states below show the percentage instead.
                    progressWheel.setText("E");
                    break;
                case DLTaskInfo.STATE_STOPPED:
                    downloadImageButton.setVisibility(View.GONE);
                    progressWheel.setVisibility(View.VISIBLE);

                    progressWheel.setProgress(task.getCurrentPercentage() * 360 / 100);
                    progressWheel.setText("P");
                    break;
                case DLTaskInfo.STATE_CONNECTING:
                case DLTaskInfo.STATE_DOWNLOADING:
                case DLTaskInfo.STATE_INIT:
                    downloadImageButton.setVisibility(View.GONE);
                    progressWheel.setVisibility(View.VISIBLE);

                    progressWheel.setProgress(task.getCurrentPercentage() * 360 / 100);
                    progressWheel.setText(task.getCurrentPercentage() + "%");
                    //画面上需要改变一下进度条的显示
                    break;
                case DLTaskInfo.STATE_WAITING:
                    downloadImageButton.setVisibility(View.GONE);
                    progressWheel.setVisibility(View.VISIBLE);

                    // A waiting task has no progress yet, so the wheel is drawn empty.
                    progressWheel.setProgress(0);
                    progressWheel.setText("W");
                    break;
            }
        }
        return convertView;
    }

    private void checkNetworkAndDownload(final Voa downVoa) {
        // NONE shows a network warning, MOBILE asks for confirmation in a dialog, WIFI downloads
        // at once, and any other value does nothing.
        int nettype = NetWorkStateUtil.getAPNType();
        // NONE shows a network warning and MOBILE asks for confirmation in a dialog. WIFI
        // downloads at once, and any other value does nothing.
        switch (nettype) {
            case NetWorkStateUtil.NONE:
                // no network
                CustomToast.showToast(mContext, R.string.category_check_network, 1000);
                break;
            case NetWorkStateUtil.MOBILE:
                // ask the user before downloading
                AlertDialog dialog = (new AlertDialog.Builder(mContext)).create();
                // The dialog uses a custom layout. The remember checkbox's state is only logged,
                // so nothing is stored and the dialog shows again on the next mobile download.
                final View layout = inflater.inflate(R.layout.mydialog, null);
                CheckBox checkBox = (CheckBox) layout.findViewById(R.id.checkBox_remember);
                // click listener
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        Log.e(TAG, "isChecked ? " + isChecked);
                    }
                });
                dialog.setView(layout);
                dialog.setTitle(R.string.alert);

                // positive button
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, mContext.getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //cancel the dialog
                                dialog.dismiss();

                                VoaDataManager.getInstance().getNetDetail(downVoa);
                                //do the process.
                                directlyDownload(downVoa);
                            }
                        });

                //negative button
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // cancel the dialog
                                dialog.cancel();
                            }
                        });
                dialog.show();
                break;
            case NetWorkStateUtil.WIFI:
                // download directly
                VoaDataManager.getInstance().getNetDetail(downVoa);
                directlyDownload(downVoa);
                break;
            default:
                break;
        }
    }

    /**
     * Builds and queues a new task. Its tag comes from getDownloadTag, which is the key getView
     * and the click listener use to find it again in DLManager.
     */
    private void directlyDownload(final Voa downVoa) {
        // Vip status is read once here to choose the audio URL, while onFinish reads it again, so
        // the status at finish time decides whether credits are charged.
        boolean isVip = AccountManager.getInstance().isVip(mContext);
        DLTaskInfo dltask = new DLTaskInfo();
        dltask.tag = downVoa.getDownloadTag();
        dltask.filePath = buildSavingDirectory();
        dltask.fileName = buildSavingFilename(downVoa);
        dltask.initalizeUrl(downVoa.getAudioUrl(isVip));
        dltask.category = Voa.getDownloadCategory();

        // Start, progress, stop and finish all request a redraw so the row's wheel and icon follow
        // the task. onPrepare does nothing, and onError only shows a toast without redrawing.
        dltask.setDListener(new IDListener() {

            @Override
            public void onPrepare() {
            }

            @Override
            public void onStart(String fileName, String realUrl, int fileLength) {
                notifyDataSetChanged();
            }

            @Override
            public void onProgress(int progress) {
                notifyDataSetChanged();
            }

            @Override
            public void onStop(int progress) {
                notifyDataSetChanged();
            }

            @Override
            public void onFinish(File file) {
                //if not vip, record.
                //non-vip users pay credits once the free downloads are used up
                if (!AccountManager.getInstance().isVip(mContext)) {
                    if (isOverFreeDownloadLimit()) {
                        reduceCredit(downVoa.voaid);
                    } else {
                        // count the free downloads used
                        int old = ConfigManager.getInstance(mContext).
                                loadInt("download_num_with_no_integral");
                        ConfigManager.getInstance(mContext).putInt("download_num_with_no_integral", old + 1);
                    }
                }

                notifyDataSetChanged();
            }

            @Override
            public void onError(int status, String error) {
                CustomToast.showToast(mContext, "出现错误，请稍后重试！", 2000);
            }
        });
        //add dltask
        DLManager.getInstance(mContext).addDownloadTask(dltask);
    }

    private void reduceCredit(int voaid) {
        // userId is parsed with Integer.valueOf, so a non-numeric id throws NumberFormatException
        // before any request is built.
        int uid = Integer.valueOf(AccountManager.getInstance().userId);

        UseCreditsRequest request;
        // The callback runs when the response arrives. On success the toast shows the remaining
        // credits from the response's totalcredit; any failure shows one fixed error toast.
        request = new UseCreditsRequest(uid, voaid, new RequestCallBack() {
            @Override
            public void requestResult(Request result) {
                UseCreditsRequest inResult = (UseCreditsRequest) result;
                if (inResult.isRequestSuccessful()) {
                    String  tip = "下载扣除20积分，"
                            + "您还剩下" + inResult.totalcredit + "积分";

                    CustomToast.showToast(mContext, tip,  2000);
                } else {
                    CustomToast.showToast(mContext, "oops~,服务器跪了", 2000);
                }
            }
        });

        // The request is only sent once it is added to the app's shared Volley queue.
        CrashApplication.getInstance().getQueue().add(request);
    }

    // saving location of downloaded media
    private String buildSavingDirectory() {
        // The folder comes from the stored "media_saving_path" setting; this method supplies no
        // default.
        return ConfigManager.getInstance(mContext).loadString("media_saving_path");
    }
    private String buildSavingFilename(Voa voa) {
		// The name depends only on voaid, e.g. voaid 123 gives "temp_audio_123" plus the suffix
		// from Constant.getAppend(), so repeat downloads of one item target the same file name.
		return "temp_audio_" + voa.voaid + Constant.getAppend();
	}



    // collect part: add the voa id into the collection table
    private void collect(int voaid){
        // The favourite flag is already flipped by the click listener; this call stores the id in
        // the collection, shows a toast and redraws so the icon changes.
        VoaDataManager.getInstance().addDataToCollection(voaid);
        CustomToast.showToast(mContext, "收藏成功，您可在个人中心查看收藏", 1000);
        notifyDataSetChanged();
    }

    private void uncollect(int voaid){
        // This mirrors collect: it removes the id from the collection, shows a toast and redraws
        // so the row shows the uncollected icon.
        VoaDataManager.getInstance().deleteDataByCollection(voaid);
        CustomToast.showToast(mContext, "取消收藏成功", 1000);
        notifyDataSetChanged();
    }

    private boolean isOverFreeDownloadLimit() {
        // The counter is read fresh on every call, so an increment from a finished download counts
        // at once for the next click.
        return ConfigManager.getInstance(mContext).
                loadInt("download_num_with_no_integral") >= FREE_DOWNLOAD_LIMIT;
    }

    /**
     * The credit check is asynchronous: getUserInfo fetches the user by id and calls back. Credits
     * below 20 stop with a toast, and 20 or more continue to the network check, e.g. 19 blocks
     * while 20 passes. onNegative only logs, so no download starts.
     */
    private void checkUserCreditThenDownload(final Voa downVoa) {
        /*
        1. request the user info by uid.
        2. user info is got or failure.
        3. check the credit and tell the user if he can download.
         */
        UserInfoManager.getUserInfo(AccountManager.getInstance().userId, new CommonCallBack() {
            @Override
            public void onPositive(Object object) {
                UserInfo uinfo = (UserInfo) object;
                if (uinfo.credits < 20) {
                    CustomToast.showToast(mContext, "您的积分不够，您可以通过完成任务获取积分或购买vip！", 2000);
                } else {
                    //credit is at least 20, just start download
                    checkNetworkAndDownload(downVoa);
                }
            }

            @Override
            public void onNegative(Object object) {
                Log.e(TAG, "on Negative");
            }
        });

    }
}
