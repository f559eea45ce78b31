/*
 * Shows the subtitles and playback controls for one audio item, and talks to the player only
 * through EventBus. User actions become posted events: seek bar drags, previous or next paragraph,
 * the play toggle, A-B marks and taps on a paragraph. Player events update the seek bar, the time
 * labels and the highlighted subtitle. On a PlayItemEvent the subtitles are read from the local
 * database on a background task, or fetched with a Volley DetailRequest when none are stored, then
 * shown and saved. Settings events change scroll sync, highlight color, text size and Chinese
 * display while the page is open.
 */
package com.zaldenix.voa.activity.fragmentnew;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.zaldenix.voa.event.ToggleEvent;
import com.zaldenix.voa.event.config.ChangeHighlightTextColorEvent;
import com.zaldenix.voa.event.config.ChangeShowChineseEvent;
import com.zaldenix.voa.event.config.ChangeSubtitleSyncScrollEvent;
import com.zaldenix.voa.event.config.ChangeTextSizeEvent;
import com.zaldenix.voa.frame.components.ConfigManager;
import com.zaldenix.voa.frame.crash.CrashApplication;
import com.zaldenix.voa.manager.LightTaskManager;
import com.zaldenix.voa.protocol.DetailRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StudyAudioFragment extends Fragment {
    private static final String TAG = StudyAudioFragment.class.getSimpleName();

    /**
     * Created in onCreate and used from background tasks, both to read an item's stored details
     * and to save fetched ones.
     */
    private VoaDetailOp mVdop;
    /**
     * Pending A-B selection: null means no A point is set yet; otherwise it holds the A position
     * until a second click supplies B.
     */
    ABPlayEvent mABPlayEvent;
    /**
     * True once a valid A-B pair was posted to the player, so the next A-B click cancels instead
     * of starting a new pair.
     */
    boolean mIsABPlayEventSended = false;

    /**
     * Item of the latest PlayItemEvent; async callbacks compare their own item with it to drop
     * results that arrive after another item started.
     */
    Voa mCurrentVoa;

    LinearLayout mWaitingLayout;
    ImageView mWaitingImage;
    SubtitleSyncView mSubtitleView;
    SeekBar mSeekbar;
    TextView mCurrentTime;
    TextView mTotalTime;
    ImageButton mPrevBtn;
    ImageButton mNextBtn;
    ImageButton mToggleBtn;
    ImageView mABToggleBtn;

    WordDialog mWordDialog;

    public static StudyAudioFragment newInstance() {
        return new StudyAudioFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mVdop = new VoaDetailOp();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_audio, null);

        mWaitingLayout = (LinearLayout) root.findViewById(R.id.subtitle_waiting_layout);
        mWaitingImage = (ImageView) root.findViewById(R.id.subtitle_waiting_imageview);

        mSubtitleView = (SubtitleSyncView) root.findViewById(R.id.subtitle_view);

        mSeekbar = (SeekBar) root.findViewById(R.id.small_seekBar_player);
        mCurrentTime = (TextView) root.findViewById(R.id.textView_currenttime);
        mTotalTime = (TextView) root.findViewById(R.id.textView_alltime);
        mPrevBtn = (ImageButton) root.findViewById(R.id.former_button);
        mNextBtn = (ImageButton) root.findViewById(R.id.next_button);
        mToggleBtn = (ImageButton) root.findViewById(R.id.play_pause);
        mABToggleBtn = (ImageView) root.findViewById(R.id.function_button);

        // Settings are read once here; later changes arrive through the settings event handlers
        // near the end of the class.
        boolean isSyncScroll = ConfigManager.getInstance(getActivity()).loadBoolean("syncho");
        mSubtitleView.setIsSyncScroll(isSyncScroll);

        int highlightcolor = ConfigManager.getInstance(getActivity()).loadInt("textColor");
        // A stored value of 0 is treated as no setting, so the view keeps its own default color;
        // text size below follows the same rule.
        if (highlightcolor != 0) {
            mSubtitleView.setHighlightColor(highlightcolor);
        }

        int size = ConfigManager.getInstance(getActivity()).loadInt("textSize");
        if (size != 0) {
            mSubtitleView.setTextSize(size);
        }

        // One dialog is built per view and reused for every word lookup.
        mWordDialog = new WordDialog(getActivity(), R.style.MyDialogStyle);
        mSubtitleView.setTpstcb(tpcb);

        return root;
    }

    /**
     * Receives selections from the subtitle view: a selected word opens the dictionary dialog, a
     * tapped paragraph seeks the player to its start.
     */
    private TextPageSelectTextCallBack tpcb = new TextPageSelectTextCallBack() {

        @Override
        public void selectTextEvent(String selectText) {
            // Closes any earlier lookup before a new word is searched or the toast is shown.
            mWordDialog.dismiss();
            // matches() must cover the whole string, so only pure ASCII letters pass; "Hello" is
            // looked up, while "it's" or "word," shows the toast instead.
            if (selectText.matches("^[a-zA-Z]*")) {
                mWordDialog.searchWord(selectText);
                mWordDialog.show();
            } else {
                CustomToast.showToast(getActivity(), R.string.play_please_take_the_word, 1000);
            }
        }

        @Override
        public void selectParagraph(int paragraph) {
            // mStartTime is in milliseconds (see transDetailToSubtitle), so it can be posted
            // directly as the seek target.
            int newtime = (int) mSubtitleView.getSubtitle(paragraph).mStartTime;
            EventBus.getDefault().post(new SeekToEvent(newtime));
        }
    };

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user are posted; progress set by the MusicProgressEvent
                // handler must not echo back to the player as a seek.
                if (fromUser) {
                    EventBus.getDefault().post(new SeekToEvent(progress));
                }
            }
        });

        mPrevBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back from paragraph 0 gives -1, which fails the range check, so nothing is
                // posted.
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
                // On the last paragraph the index equals the count, so the button does nothing.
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

        // Three-step cycle: the first click marks A at the current progress, the second marks B
        // and posts the pair if checkAB accepts it, and the next click cancels the loop; for
        // example A at 12000 ms and B at 30000 ms.
        mABToggleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsABPlayEventSended) {
                    resetABPlaySetting();
                    EventBus.getDefault().post(new ABCancelEvent());
                    CustomToast.showToast(getActivity(), R.string.study_ab_cancel, 1000);
                } else {
                    if (mABPlayEvent == null) {
                        mABPlayEvent = new ABPlayEvent(true);
                        mABPlayEvent.aPosition = mSeekbar.getProgress();
                        CustomToast.showToast(getActivity(), R.string.study_ab_a, 1000);
                    } else {
                        mABPlayEvent.bPosition = mSeekbar.getProgress();
                        if (mABPlayEvent.checkAB()) {
                            EventBus.getDefault().post(mABPlayEvent);
                            mIsABPlayEventSended = true;
                            mABPlayEvent = null;
                            CustomToast.showToast(getActivity(), R.string.study_ab_b, 1000);
                        } else {
                            // A rejected pair drops both points, so the next click starts again by
                            // marking A.
                            resetABPlaySetting();
                            CustomToast.showToast(getActivity(), R.string.study_ab_error, 1000);
                        }
                    }
                }
            }
        });

        // Registration comes last because sticky events may be delivered at once and their
        // handlers need the views and listeners set up above.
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
        // Page timing for analytics is keyed by the class name and paired with onPageStart in
        // onResume.
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering with the view keeps handlers from touching views that no longer exist.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mCurrentVoa = null;

        // Clears local A-B state and tells the player to stop any A-B loop this page started.
        resetABPlaySetting();
        EventBus.getDefault().post(new ABCancelEvent());
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(StreamPreparedEvent event) {
        // Sticky, so a stream prepared before this view registered still sets the bar's maximum
        // and the total time label (milliseconds).
        mSeekbar.setMax(event.duration);
        mTotalTime.setText(msecToFormat(event.duration));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MusicProgressEvent event) {
        // SeekBar's default maximum is 100, so a max at or below it is taken to mean the duration
        // was not set yet and the event's max is used.
        if (mSeekbar.getMax() <= 100) {
            mSeekbar.setMax(event.max);
        }
        mSeekbar.setProgress(event.progress);
        mCurrentTime.setText(msecToFormat(event.progress));
        // Moves the subtitle highlight to the paragraph that contains this playback time.
        mSubtitleView.syncProgress(event.progress);
    }

    /**
     * Formats milliseconds as mm:ss; 125300 gives minute 2 and second 5, so "02:05". Minutes are
     * not wrapped into hours, so 3600000 gives "60:00".
     */
    private String msecToFormat(int msec) {
        StringBuilder sb = new StringBuilder();

        int minute = msec / 60000;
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

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(final PlayItemEvent<Voa> event) {
        // A-B points belong to the previous item, so they are dropped before the new one loads.
        resetABPlaySetting();

        // Set before any async work so the callbacks below can tell whether their item is still
        // the current one.
        mCurrentVoa = event.item;

        ((AnimationDrawable) mWaitingImage.getDrawable()).start();

        // The database lookup is queued ahead of other pending tasks on the LightTaskManager
        // queue; the UI work is posted back with postToMain.
        LightTaskManager.getInstance().postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                final List<VoaDetail> details = mVdop.findDataByVoaId(event.item.voaid);
                // Stored details are shown at once; otherwise the waiting layout stays up while
                // the details are requested from the network.
                if (details != null && details.size() > 0) {
                    LightTaskManager.getInstance().postToMain(new Runnable() {
                        @Override
                        public void run() {
                            // The page is gone, or another item plays by now.
                            if (!isAdded() || event.item != mCurrentVoa) return;
                            ((AnimationDrawable) mWaitingImage.getDrawable()).stop();
                            mWaitingLayout.setVisibility(View.GONE);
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
                            mWaitingLayout.setVisibility(View.VISIBLE);

                            Response.ErrorListener el = new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // The page is gone, or another item plays by now.
                                    if (!isAdded() || event.item != mCurrentVoa) return;
                                    ((AnimationDrawable) mWaitingImage.getDrawable()).stop();
                                    Toast.makeText(getActivity(), "网络连接异常", Toast.LENGTH_SHORT).show();
                                }
                            };

                            RequestCallBack rc = new RequestCallBack() {
                                @Override
                                public void requestResult(Request result) {
                                    // The page is gone, or another item plays by now.
                                    if (!isAdded() || event.item != mCurrentVoa) return;
                                    final DetailRequest rq = (DetailRequest) result;
                                    // If the request reports failure, nothing changes and the
                                    // waiting layout stays shown. A network error stops the
                                    // animation and shows a toast.
                                    if (rq.isRequestSuccessful()) {
                                        ((AnimationDrawable) mWaitingImage.getDrawable()).stop();
                                        mWaitingLayout.setVisibility(View.GONE);
                                        mSubtitleView.setVisibility(View.VISIBLE);

                                        fillSubtitleView(rq.voaDetails);

                                        // Saving runs off the main thread, so the next time this
                                        // item plays its details come from the database.
                                        LightTaskManager.getInstance().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                mVdop.saveData(rq.voaDetails);
                                            }
                                        });
                                    }
                                }
                            };
                            // The request goes on the application's shared Volley queue; failures
                            // reach el and results reach rc.
                            DetailRequest request = new DetailRequest(event.item.voaid, el, rc);
                            CrashApplication.getInstance().getQueue().add(request);
                        }
                    });
                }
            }
        });
    }

    /**
     * Converts the details, sets them on the view, applies the current Chinese display mode and
     * rebuilds the content views.
     */
    private void fillSubtitleView(List<VoaDetail> details) {
        List<ChEnSubtitle> subtitles = transDetailToSubtitle(details);
        mSubtitleView.setSubtitles(subtitles);

        // The showChinese setting selects MODE_EN_CH, otherwise MODE_EN. This is the same mapping as
        // the ChangeShowChineseEvent handler.
        boolean isShowChinese = ConfigManager.getInstance(getActivity()).loadBoolean("showChinese");
        if (isShowChinese) {
            mSubtitleView.setSubtitleShowMode(ChEnSubtitle.MODE_EN_CH);
        } else {
            mSubtitleView.setSubtitleShowMode(ChEnSubtitle.MODE_EN);
        }

        // Full rebuild after new subtitles; the settings handlers below use the narrower update
        // methods for a single attribute.
        mSubtitleView.refreshContentViews();
    }

    /**
     * Maps each detail to one subtitle in the same order, so paragraph indexes in the view match
     * list positions.
     */
    private List<ChEnSubtitle> transDetailToSubtitle(List<VoaDetail> details) {
        List<ChEnSubtitle> list = new ArrayList<>();
        for (VoaDetail detail : details) {
            ChEnSubtitle sub = new ChEnSubtitle();
            sub.mChContent = detail.sentence_cn;
            sub.mEnContent = detail.sentence;
            // startTime is in seconds and becomes milliseconds; 12.5 becomes 12500.
            sub.mStartTime = (long) (detail.startTime * 1000.0);
            list.add(sub);
        }
        return list;
    }

    /**
     * Only clears local state; callers post ABCancelEvent themselves when the player must also
     * drop its loop.
     */
    private void resetABPlaySetting() {
        mABPlayEvent = null;
        mIsABPlayEventSended = false;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(PlayToStopEvent event) {
        // Sticky, so the button shows the right icon right after registering even if playback
        // stopped earlier.
        mToggleBtn.setBackgroundResource(R.drawable.play_button);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(StopToPlayEvent event) {
        mToggleBtn.setBackgroundResource(R.drawable.pause_button);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BufferingUpdateEvent event) {
        // Division runs before the multiplication; for a max of 187000 and 40 percent, 1870 * 40
        // gives 74800.
        mSeekbar.setSecondaryProgress(mSeekbar.getMax() / 100 * event.percent);
    }

    // Settings event
    @Subscribe
    public void onEvent(ChangeSubtitleSyncScrollEvent event) {
        // With no threadMode given, EventBus calls this handler on the thread that posted the
        // event.
        mSubtitleView.setIsSyncScroll(event.isSyncScroll);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ChangeHighlightTextColorEvent event) {
        mSubtitleView.setHighlightColor(event.color);
        // Recolors the existing views without rebuilding them.
        mSubtitleView.updateContentViewsColor();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ChangeShowChineseEvent event) {
        if (event.isShowChinese) {
            mSubtitleView.setSubtitleShowMode(ChEnSubtitle.MODE_EN_CH);
        } else {
            mSubtitleView.setSubtitleShowMode(ChEnSubtitle.MODE_EN);
        }
        // Rewrites the text of the existing views for the new mode.
        mSubtitleView.updateContentViewsText();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ChangeTextSizeEvent event) {
        mSubtitleView.setTextSize(event.newsize);
        mSubtitleView.updateContentViewsTextSize();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshVoaDetailEvent event) {
        // Only replaces the subtitles if the refreshed details belong to the item now playing.
        if (mCurrentVoa.voaid == event.voaid) {
            mSubtitleView.setSubtitles(transDetailToSubtitle(event.details));
            mSubtitleView.refreshContentViews();
        }
    }
}
