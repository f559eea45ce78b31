/*
 * Shows a video lesson: a video surface, a seek bar with time labels, previous and next paragraph
 * buttons, a play/pause toggle, an A-B repeat button and a scrolling two-language subtitle view.
 * Playback itself happens elsewhere; the fragment posts EventBus events (seek, toggle, A-B range,
 * surface ready or destroyed) and redraws itself from the player's events and from settings-change
 * events. When a PlayItemEvent arrives, subtitles are read from the local database in a queued
 * task, or, if none are stored, fetched with a Volley DetailRequest and then saved. mCurrentVoa
 * names the item whose subtitles the asynchronous callbacks may still show, and results for any
 * other item are dropped.
 */
package com.zaldenix.voa.activity.fragmentnew;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zaldenix.voa.R;
import com.zaldenix.voa.activity.listener.RequestCallBack;
import com.zaldenix.voa.activity.sqlite.mode.Voa;
import com.zaldenix.voa.activity.sqlite.mode.VoaDetail;
import com.zaldenix.voa.activity.sqlite.op.VoaDetailOp;
import com.zaldenix.voa.activity.widget.WordDialog;
import com.zaldenix.voa.activity.widget.cdialog.CustomToast;
import com.zaldenix.voa.activity.widget.subtitle.ChEnSubtitle;
import com.zaldenix.voa.activity.widget.subtitle.SubtitleSyncView;
import com.zaldenix.voa.activity.widget.subtitle.TextPageSelectTextCallBack;
import com.zaldenix.voa.event.ABCancelEvent;
import com.zaldenix.voa.event.ABPlayEvent;
import com.zaldenix.voa.event.BufferingUpdateEvent;
import com.zaldenix.voa.event.MusicProgressEvent;
import com.zaldenix.voa.event.PlayItemEvent;
import com.zaldenix.voa.event.PlayToStopEvent;
import com.zaldenix.voa.event.RefreshVoaDetailEvent;
import com.zaldenix.voa.event.SeekToEvent;
import com.zaldenix.voa.event.StopToPlayEvent;
import com.zaldenix.voa.event.StreamPreparedEvent;
import com.zaldenix.voa.event.SurfaceDestoryedEvent;
import com.zaldenix.voa.event.SurfaceReadyEvent;
import com.zaldenix.voa.event.ToggleEvent;
import com.zaldenix.voa.event.config.ChangeHighlightTextColorEvent;
import com.zaldenix.voa.event.config.ChangeShowChineseEvent;
import com.zaldenix.voa.event.config.ChangeSubtitleSyncScrollEvent;
import com.zaldenix.voa.event.config.ChangeTextSizeEvent;
import com.zaldenix.voa.frame.components.ConfigManager;
import com.zaldenix.voa.frame.crash.CrashApplication;
import com.zaldenix.voa.manager.LightTaskManager;
import com.zaldenix.voa.protocol.DetailRequest;
import com.zaldenix.voa.util.ScreenUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StudyVideoFragment extends Fragment {

    private static final String TAG = StudyVideoFragment.class.getSimpleName();
    private View root;
    private VoaDetailOp vdop;

    RelativeLayout mVideoContainer;
    SurfaceView mVideoSurfaceView;
    RelativeLayout mSubtitleContainer;
    SubtitleSyncView mSubtitleView;
    LinearLayout mSubtitleWaitingLayout;
    ImageView mSubtitleWaitingImage;
    LinearLayout mVideoControllerContainer;
    SeekBar mVideoSeekBar;
    TextView mCurrentTime;
    TextView mTotalTime;
    ImageButton mPreviousBtn;
    ImageButton mNextBtn;
    ImageButton mToggleBtn;
    ImageView mABToggleBtn;
    WordDialog mWordDialog;
    /**
     * A-B point being built: null while no A point is set, and holds the A position while the next
     * press waits to supply B.
     */
    ABPlayEvent mABPlayEvent;
    /**
     * True once a valid A-B range has been posted; the next press of the A-B button then cancels
     * the range instead of setting a new A point.
     */
    boolean mIsABPlayEventSended = false;
    /**
     * True between surfaceCreated and surfaceDestroyed, so that a stream prepared later can still
     * be given the existing holder.
     */
    boolean mIsSurfaceReady = false;

    /**
     * Item whose subtitles are shown; set on each PlayItemEvent and cleared in onDestroy, so async
     * results for any other item are ignored.
     */
    private Voa mCurrentVoa;

    public static StudyVideoFragment newInstance() {
        StudyVideoFragment fragment = new StudyVideoFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Local store for subtitle rows; read and written from queued tasks, not from view
        // callbacks.
        vdop = new VoaDetailOp();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_video, container, false);

        mVideoContainer = (RelativeLayout) root.findViewById(R.id.video_container);
        mVideoSurfaceView = (SurfaceView) root.findViewById(R.id.video_surface_view);
        mSubtitleContainer = (RelativeLayout) root.findViewById(R.id.video_subtitle_container);
        mSubtitleView = (SubtitleSyncView) root.findViewById(R.id.video_subtitle_view);
        mSubtitleWaitingLayout = (LinearLayout) root.findViewById(R.id.video_subtitle_waiting_layout);
        mSubtitleWaitingImage = (ImageView) root.findViewById(R.id.video_subtitle_waiting_image);
        mVideoControllerContainer = (LinearLayout) root.findViewById(R.id.video_controller);
        mVideoSeekBar = (SeekBar) root.findViewById(R.id.video_seekbar);
        mCurrentTime = (TextView) root.findViewById(R.id.video_currenttime_text);
        mTotalTime = (TextView) root.findViewById(R.id.video_totaltime_text);
        mPreviousBtn = (ImageButton) root.findViewById(R.id.video_previous_button);
        mNextBtn = (ImageButton) root.findViewById(R.id.video_next_button);
        mToggleBtn = (ImageButton) root.findViewById(R.id.video_toggle_button);
        mABToggleBtn = (ImageView) root.findViewById(R.id.video_abplay_button);

        mWordDialog = new WordDialog(getActivity(), R.style.MyDialogStyle);

        // Subtitle view options come from stored settings; later changes arrive through the
        // Change*Event handlers below.
        boolean isSyncScroll = ConfigManager.getInstance(getActivity()).loadBoolean("syncho");
        mSubtitleView.setIsSyncScroll(isSyncScroll);
        int highlightcolor = ConfigManager.getInstance(getActivity()).loadInt("textColor");
        // A stored 0 is taken as "not set", so the view keeps its own default color; the text size
        // below follows the same rule.
        if (highlightcolor != 0) {
            mSubtitleView.setHighlightColor(highlightcolor);
        }

        int size = ConfigManager.getInstance(getActivity()).loadInt("textSize");
        if (size != 0) {
            mSubtitleView.setTextSize(size);
        }

        // Routes word selection in the subtitles to the dictionary dialog and paragraph taps to a
        // seek.
        mSubtitleView.setTpstcb(mTpscb);

        // Sizes the surface before the view is returned, so the first layout already uses the 16:9
        // height.
        setVideoSurfaceParams();

        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The holder callback hands the surface to the player through SurfaceReadyEvent and
        // withdraws it through SurfaceDestoryedEvent.
        mVideoSurfaceView.getHolder().addCallback(mSHCB);

        mVideoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek; setProgress calls from MusicProgressEvent also
                // reach this listener with fromUser false, and seeking on those would echo the
                // player's own position back to it.
                if (fromUser) {
                    EventBus.getDefault().post(new SeekToEvent(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mPreviousBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Seeks to the start of the paragraph before the current one; at paragraph 0 the
                // target is -1 and the press is ignored, as it is when there are no subtitles.
                int newPara = mSubtitleView.getCurrParagraph() - 1;
                if (newPara >= 0 && newPara < mSubtitleView.getSubtitleCount()) {
                    int progress = (int) mSubtitleView.getSubtitle(newPara).getStartTime();
                    EventBus.getDefault().post(new SeekToEvent(progress));
                }
            }
        });

        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the previous button, one paragraph forward; on the last paragraph the
                // target equals the count and nothing is posted.
                int newPara = mSubtitleView.getCurrParagraph() + 1;
                if (newPara >= 0 && newPara < mSubtitleView.getSubtitleCount()) {
                    int progress = (int) mSubtitleView.getSubtitle(newPara).getStartTime();
                    EventBus.getDefault().post(new SeekToEvent(progress));
                }
            }
        });

        mToggleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new ToggleEvent());
            }
        });

        // Three-step A-B control: the first press stores A from the seek bar position, the second
        // stores B and posts the range if checkAB accepts it, and the press after a posted range
        // cancels it. For example, presses at 10000 and 25000 ms post A=10000, B=25000.
        mABToggleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsABPlayEventSended) { // 已经设置过AB点并且有效
                    resetABPlaySetting();
                    EventBus.getDefault().post(new ABCancelEvent());
                    CustomToast.showToast(getActivity(), R.string.study_ab_cancel, 1000);
                } else {
                    if (mABPlayEvent == null) { // 没有A点
                        mABPlayEvent = new ABPlayEvent(true);
                        mABPlayEvent.aPosition = mVideoSeekBar.getProgress();
                        CustomToast.showToast(getActivity(), R.string.study_ab_a, 1000);
                    } else { // 已经有A点
                        mABPlayEvent.bPosition = mVideoSeekBar.getProgress();
                        if (mABPlayEvent.checkAB()) { // 两点有效
                            EventBus.getDefault().post(mABPlayEvent);
                            mIsABPlayEventSended = true;
                            // The posted event is dropped here, so the next press takes the cancel
                            // path through mIsABPlayEventSended rather than treating it as a B
                            // point.
                            mABPlayEvent = null;
                            CustomToast.showToast(getActivity(), R.string.study_ab_b, 1000);
                        } else { // 两点无效
                            // A rejected pair clears both points, so the next press starts over
                            // with a new A.
                            resetABPlaySetting();
                            CustomToast.showToast(getActivity(), R.string.study_ab_error, 1000);
                        }
                    }
                }
            }
        });

        // Registered only after every view field is set, because EventBus delivers stored sticky
        // events (prepared stream, current item, play state) to the handlers during register.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the register in onViewCreated, so no handler touches views after they are
        // gone.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the item makes any subtitle load still in flight fail its item check and
        // discard its result.
        mCurrentVoa = null;
        resetABPlaySetting();
        // Tells the player to drop any A-B range, so repeating does not outlive this page.
        EventBus.getDefault().post(new ABCancelEvent());
    }

    /**
     * Sticky, so a stream prepared before this fragment registered still sets the seek bar range
     * and total time. If the surface already exists, its holder is posted again so the player gets
     * it for this stream too.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(StreamPreparedEvent event) {
        mVideoSeekBar.setMax(event.duration);
        mTotalTime.setText(msecToFormat(event.duration));
        if (mIsSurfaceReady) {
            EventBus.getDefault().post(new SurfaceReadyEvent(mVideoSurfaceView.getHolder()));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MusicProgressEvent event) {
        // A max of 100 or less (SeekBar's default is 100) is taken as not yet set from a prepared
        // stream, so the max is taken from the progress event instead.
        if (mVideoSeekBar.getMax() <= 100) {
            mVideoSeekBar.setMax(event.max);
        }
        mVideoSeekBar.setProgress(event.progress);
        mCurrentTime.setText(msecToFormat(event.progress));
        // Progress is in milliseconds, the same unit as the subtitle start times, so the view can
        // pick the paragraph to highlight.
        mSubtitleView.syncProgress(event.progress);
    }

    /**
     * Starts the subtitle load for the new item: any A-B setting is dropped, the waiting animation
     * starts, the database lookup runs as a queued task, and every view change is posted back
     * through postToMain.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(final PlayItemEvent<Voa> event) {
        resetABPlaySetting();
        mCurrentVoa = event.item;
        ((AnimationDrawable) mSubtitleWaitingImage.getDrawable()).start();
        LightTaskManager.getInstance().postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                final List<VoaDetail> details = vdop.findDataByVoaId(event.item.voaid);
                // A null or empty result means nothing is stored for this voaid, so the network
                // path below is used.
                if (details != null && details.size() > 0) {
                    LightTaskManager.getInstance().postToMain(new Runnable() {
                        @Override
                        public void run() {
                            // The page is gone, or another item plays by now.
                            if (!isAdded() || event.item != mCurrentVoa) return;
                            ((AnimationDrawable) mSubtitleWaitingImage.getDrawable()).stop();
                            mSubtitleWaitingLayout.setVisibility(View.GONE);
                            mSubtitleView.setVisibility(View.VISIBLE);
                            fillSubtitleView(details);
                        }
                    });
                } else {
                    LightTaskManager.getInstance().postToMain(new Runnable() {
                        @Override
                        public void run() {
                            if (event.item != mCurrentVoa) return; // another item plays by now
                            mSubtitleView.setVisibility(View.GONE);
                            mSubtitleWaitingLayout.setVisibility(View.VISIBLE);
                            // On a network error the animation stops and a toast shows, but the
                            // waiting layout stays in place of the subtitles.
                            Response.ErrorListener el = new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // The page is gone, or another item plays by now.
                                    if (!isAdded() || event.item != mCurrentVoa) return;
                                    ((AnimationDrawable) mSubtitleWaitingImage.getDrawable()).stop();
                                    Toast.makeText(getActivity(), "网络连接异常", Toast.LENGTH_SHORT).show();
                                }
                            };
                            RequestCallBack rc = new RequestCallBack() {
                                @Override
                                public void requestResult(Request r) {
                                    // The page is gone, or another item plays by now.
                                    if (!isAdded() || event.item != mCurrentVoa) return;
                                    final DetailRequest rq = (DetailRequest) r;
                                    // The subtitles are shown before the save is queued, so the
                                    // display does not wait for the database write; the next play
                                    // of the same voaid then takes the local path.
                                    if (rq.isRequestSuccessful()) {
                                        ((AnimationDrawable) mSubtitleWaitingImage.getDrawable()).stop();
                                        mSubtitleWaitingLayout.setVisibility(View.GONE);
                                        mSubtitleView.setVisibility(View.VISIBLE);
                                        fillSubtitleView(rq.voaDetails);
                                        LightTaskManager.getInstance().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                vdop.saveData(rq.voaDetails);
                                            }
                                        });
                                    }
                                }
                            };
                            // The request carries the voaid and reports through the two listeners
                            // above; it goes onto the application-wide Volley queue.
                            DetailRequest request = new DetailRequest(event.item.voaid, el, rc);
                            CrashApplication.getInstance().getQueue().add(request);
                        }
                    });
                }
            }
        });
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(PlayToStopEvent event) {
        // Sticky, like StopToPlayEvent below, so a view created after the last state change still
        // shows the right icon; stopped playback shows the play icon.
        mToggleBtn.setBackgroundResource(R.drawable.play_button);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(StopToPlayEvent event) {
        mToggleBtn.setBackgroundResource(R.drawable.pause_button);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BufferingUpdateEvent event) {
        // The max is divided by 100 before the multiply. For example, max 250000 ms and 40 percent
        // give 2500 * 40 = 100000.
        mVideoSeekBar.setSecondaryProgress(mVideoSeekBar.getMax() / 100 * event.percent);
    }

    @Subscribe
    public void onEvent(ChangeSubtitleSyncScrollEvent event) {
        mSubtitleView.setIsSyncScroll(event.isSyncScroll);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ChangeHighlightTextColorEvent event) {
        mSubtitleView.setHighlightColor(event.color);
        mSubtitleView.updateContentViewsColor();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ChangeShowChineseEvent event) {
        // Same mapping as fillSubtitleView (MODE_EN_CH when Chinese is shown, otherwise MODE_EN);
        // keep the two in sync.
        if (event.isShowChinese) {
            mSubtitleView.setSubtitleShowMode(ChEnSubtitle.MODE_EN_CH);
        } else {
            mSubtitleView.setSubtitleShowMode(ChEnSubtitle.MODE_EN);
        }
        mSubtitleView.updateContentViewsText();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ChangeTextSizeEvent event) {
        mSubtitleView.setTextSize(event.newsize);
        mSubtitleView.updateContentViewsTextSize();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshVoaDetailEvent event) {
        // Applies only when the refreshed rows belong to the item on screen; unlike
        // fillSubtitleView it keeps the current show mode.
        if (mCurrentVoa.voaid == event.voaid) {
            mSubtitleView.setSubtitles(transDetailToSubtitle(event.details));
            mSubtitleView.refreshContentViews();
        }
    }

    /**
     * Formats milliseconds as zero-padded minutes and seconds, with no hour field. For example,
     * 754321 ms gives minute 12 and second 754 % 60 = 34, so "12:34"; 5000 gives "00:05"; 100
     * minutes or more give three minute digits.
     */
    private String msecToFormat(int msec) {
        StringBuilder sb = new StringBuilder();
        int minute = msec / (1000 * 60);
        int second = msec / 1000 % 60;
        if (minute < 10) {
            sb.append("0");
        }
        sb.append(minute).append(":");
        if (second < 10) {
            sb.append("0");
        }
        sb.append(second);
        return sb.toString();
    }

    /**
     * Builds one subtitle per detail row, in list order, converting startTime from seconds to
     * milliseconds. For example, 12.5 becomes 12500, and any fraction of a millisecond is cut off
     * by the cast.
     */
    private List<ChEnSubtitle> transDetailToSubtitle(List<VoaDetail> details) {
        ChEnSubtitle sub;
        final List<ChEnSubtitle> list = new ArrayList<ChEnSubtitle>();
        for (VoaDetail detail : details) {
            sub = new ChEnSubtitle();
            sub.mChContent = detail.sentence_cn;
            sub.mEnContent = detail.sentence;
            sub.mStartTime = (long) (detail.startTime * 1000);
            list.add(sub);
        }
        return list;
    }

    /**
     * Used by both load paths; it reads the "showChinese" setting each time, so the show mode
     * matches the one chosen in the ChangeShowChineseEvent handler.
     */
    private void fillSubtitleView(List<VoaDetail> details) {
        List<ChEnSubtitle> subtitles = transDetailToSubtitle(details);
        mSubtitleView.setSubtitles(subtitles);
        boolean isShowChinese = ConfigManager.getInstance(getActivity()).loadBoolean("showChinese");
        if (isShowChinese) {
            mSubtitleView.setSubtitleShowMode(ChEnSubtitle.MODE_EN_CH);
        } else {
            mSubtitleView.setSubtitleShowMode(ChEnSubtitle.MODE_EN);
        }
        mSubtitleView.refreshContentViews();
    }

    /**
     * Called on a new item, on cancel, on a rejected pair and in onDestroy, so the A-B button
     * always restarts from the "no A point" state.
     */
    private void resetABPlaySetting() {
        mABPlayEvent = null;
        mIsABPlayEventSended = false;
    }

    private SurfaceHolder.Callback mSHCB = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            mIsSurfaceReady = true;
            EventBus.getDefault().post(new SurfaceReadyEvent(surfaceHolder));
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            mIsSurfaceReady = false;
            EventBus.getDefault().post(new SurfaceDestoryedEvent());
        }
    };

    private TextPageSelectTextCallBack mTpscb = new TextPageSelectTextCallBack() {
        @Override
        public void selectTextEvent(String selectText) {
            // One dialog is reused for every lookup, so it is dismissed before the next search.
            mWordDialog.dismiss();
            // matches() needs the whole string to fit, so only ASCII letters pass: "Hello" opens
            // the dialog, but "don't" or "hello world" show the hint toast.
            if (selectText.matches("^[a-zA-Z]*")) {
                mWordDialog.searchWord(selectText);
                mWordDialog.show();
            } else {
                CustomToast.showToast(getActivity(), R.string.play_please_take_the_word, 1000);
            }
        }

        @Override
        public void selectParagraph(int paragraph) {
            // Tapping a paragraph seeks to its start time, in milliseconds cut to int for
            // SeekToEvent.
            int newtime = (int) mSubtitleView.getSubtitle(paragraph).mStartTime;
            EventBus.getDefault().post(new SeekToEvent(newtime));
        }
    };

    private void setVideoSurfaceParams() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mVideoSurfaceView.getLayoutParams();
        int[] screenSize = ScreenUtils.getScreenSize(getActivity());
        lp.width = screenSize[0];
        // Width is the full screen width; for example, 1080 px gives 1080 * 0.5625 = 607.5, cut to
        // 607 px.
        lp.height = (int) (screenSize[0] * 0.5625); // 按16:9规格设定
        mVideoSurfaceView.setLayoutParams(lp);
    }

}
