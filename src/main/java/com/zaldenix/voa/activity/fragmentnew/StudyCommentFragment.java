/*
 * Shows and posts comments for the item currently playing, with either a text box or push-to-talk
 * voice recording. The item arrives as a sticky PlayItemEvent once the view registers on the event
 * bus. That starts commentHandler, which fetches pages with CommentRequest on the app's Volley
 * queue, appends them to the shared comments list and refreshes the adapter and the footer. Text
 * comments go out through ExpressionRequest and voice comments through a multipart upload on a
 * worker thread, and a send reloads the list from page one. Main audio is paused and restarted
 * with PauseEvent and RestartEvent around recording and preview, and a "toreply" broadcast
 * pre-fills the text box.
 */
package com.zaldenix.voa.activity.fragmentnew;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.zaldenix.voa.R;
import com.zaldenix.voa.activity.LoginActivity;
import com.zaldenix.voa.activity.listener.RequestCallBack;
import com.zaldenix.voa.activity.setting.Constant;
import com.zaldenix.voa.activity.sqlite.mode.Comment;
import com.zaldenix.voa.activity.sqlite.mode.Voa;
import com.zaldenix.voa.activity.widget.cdialog.CustomDialog;
import com.zaldenix.voa.activity.widget.cdialog.CustomToast;
import com.zaldenix.voa.activity.widget.cdialog.WaittingDialog;
import com.zaldenix.voa.adapter.CommentListBetaAdapter;
import com.zaldenix.voa.event.PauseEvent;
import com.zaldenix.voa.event.PlayItemEvent;
import com.zaldenix.voa.event.RestartEvent;
import com.zaldenix.voa.frame.crash.CrashApplication;
import com.zaldenix.voa.manager.AccountManager;
import com.zaldenix.voa.protocol.CommentRequest;
import com.zaldenix.voa.protocol.ExpressionRequest;
import com.zaldenix.voa.util.NetWorkStateUtil;
import com.zaldenix.voa.util.PostFileUtil;
import com.zaldenix.voa.util.RecordUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class StudyCommentFragment extends Fragment {
    private static final String TAG = StudyCommentFragment.class.getSimpleName();
    /**
     * Sampled once in onCreate and never refreshed here, so the footer's network check reflects
     * the state when the fragment was created.
     */
    private boolean isConnected;
    Button expressButton;
    EditText expressEditText;
    /**
     * Holds the text captured by the send tap; commentHandler message 1 reads it, so it must be
     * set before that message is sent.
     */
    private String expressWord;
    /**
     * Created in onCreate and released in onDestroy, so one player outlives each view; initView
     * installs its listeners again on every view creation.
     */
    private MediaPlayer voiceMediaPlayer;

    private RecordUtil rManager;
    private boolean voiceCommenting;
    /**
     * Stops a second voice upload while one is running; it is written from the UI thread before
     * the worker starts and from the worker afterwards, hence volatile.
     */
    private volatile boolean isUploadVoice;

    View root;

    ImageButton setModeButton;
    Button voiceExpressButton;
    Button voiceExpressListenButton;
    ImageView voiceValue;
    private TextView pleaseSay;
    /**
     * 1 means the voice button row is shown, 0 the text box; the send button and the reply
     * receiver branch on it.
     */
    private int currMode = 1;

    ListView mCommentList;
    private CommentListBetaAdapter commentAdapter;
    View commentListFooter;
    View commentLoadMoreLayout;
    TextView commentLoadMoreTextView;

    /**
     * Shared with the adapter: pages are appended and cleared in place and the list is never
     * replaced, so the adapter keeps seeing the same rows.
     */
    private ArrayList<Comment> comments = new ArrayList<>();
    /**
     * Next page to request; it starts at 1 and goes back to 1 on every reload after a send.
     */
    private int curCommentPage = 1;
    /**
     * Set once any page has brought comments; message 6 uses it to choose between the all-loaded
     * and the no-comment footer text.
     */
    private boolean commentExist;
    /**
     * While true, footer taps request nothing more; message 3 clears it.
     */
    private boolean commentAll;

    /**
     * The item whose comments are shown; null means none received yet, and the sticky event
     * handler only accepts an item while it is null.
     */
    private Voa mCurrentVoa;
    /**
     * The host activity saved in onAttach; used for toasts, resources, the input method service
     * and to unregister the receiver in onDetach.
     */
    private Context mContext;

    CustomDialog waittingDialog;

    public static StudyCommentFragment newInstance() {
        StudyCommentFragment fragment = new StudyCommentFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        voiceMediaPlayer = new MediaPlayer();
        // Registered on the activity here and unregistered through mContext in onDetach, which
        // holds the same activity.
        getActivity().registerReceiver(this.rpl, new IntentFilter("toreply"));
        isConnected = NetWorkStateUtil.isConnectingToInternet();
        // For these two app ids the fragment starts in text mode; initExpression also hides the
        // mode toggle for them.
        if (Constant.getAppid().equals("215") || Constant.getAppid().equals("221")) {
            this.currMode = 0;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_comment, null);
        // Built per view; commentHandler messages 8 and 9 show and dismiss it around a voice
        // upload.
        waittingDialog = new WaittingDialog().wettingDialog(getActivity());
        initView(root);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView has emptied the list, so the sticky item delivered on register loads it again.
        mCurrentVoa = null;
        // Registering here and unregistering in onDestroyView limits event delivery to the time a
        // view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        // Runs on every resume, so after coming back from LoginActivity the hint and send button
        // match the new login state.
        initExpression();
        super.onResume();
        // Page start here and page end in onPause pair up for analytics page timing.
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
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mCurrentVoa = null;
        voiceMediaPlayer.release();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Balances the registration in onCreate; Android throws IllegalArgumentException when
        // unregistering a receiver that is not registered.
        mContext.unregisterReceiver(rpl);
    }

    /**
     * Because the subscription is sticky, the last posted item arrives right at register; only the
     * first item after mCurrentVoa was cleared is taken, and message 3 resets the footer and loads
     * page 1.
     */
    @Subscribe(sticky = true)
    public void onEvent(PlayItemEvent<Voa> event) {
        if (mCurrentVoa == null) {
            mCurrentVoa = event.item;
            this.commentHandler.sendEmptyMessage(3);
        }
    }

    /**
     * Resets paging state, wires the preview player and the input controls, and builds the list
     * with its load-more footer; runs on every view creation.
     */
    private void initView(View comment) {
        Log.e(TAG, "run initview");
        voiceCommenting = false;
        curCommentPage = 1;
        this.voiceMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // The main audio is paused only once the recording is prepared, just before preview
        // starts; completion posts RestartEvent to resume it.
        this.voiceMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                //pause playing music
                EventBus.getDefault().post(new PauseEvent());
                voiceMediaPlayer.start();
            }
        });
        this.voiceMediaPlayer
                .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        EventBus.getDefault().post(new RestartEvent());
                    }
                });
        commentListFooter = LayoutInflater.from(mContext).inflate(R.layout.comment_footer, null);
        this.setModeButton = (ImageButton) comment.findViewById(R.id.setmode);

        this.voiceExpressButton = (Button) comment.findViewById(R.id.voice_express);
        this.voiceExpressListenButton = (Button) comment.findViewById(R.id.voice_express_listen);
        this.voiceExpressButton.setOnTouchListener(this.voice_otl);
        this.voiceValue = (ImageView) comment.findViewById(R.id.mic_value);
        pleaseSay = (TextView) comment.findViewById(R.id.plsay);
        this.setModeButton.setOnClickListener(this.voice_ocl);

        this.voiceExpressListenButton.setOnClickListener(this.voice_ocl);

        this.mCommentList = (ListView) comment.findViewById(R.id.list_comment);
        // The footer is added before setAdapter, which ListView on older Android versions
        // requires.
        mCommentList.addFooterView(commentListFooter);
        this.commentAdapter = new CommentListBetaAdapter(mContext, comments);
        // removeAll of itself empties the list the adapter holds, so a new view starts with no
        // rows until the sticky event loads them again.
        comments.removeAll(comments);
        this.mCommentList.setAdapter(this.commentAdapter);
        commentLoadMoreLayout = commentListFooter.findViewById(R.id.comment_loadmore);
        commentLoadMoreTextView = (TextView) commentListFooter.findViewById(R.id.comment_loadmore_text);
        commentLoadMoreLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Uses the connection state sampled in onCreate, not the current one.
                if(!isConnected) {
                    commentLoadMoreTextView.setText(getResources().getString(R.string.study_checknet));
                } else {
                    // Once all pages are loaded the tap does nothing; message 0 fetches the page
                    // in curCommentPage.
                    if (!commentAll) {
                        commentHandler.sendEmptyMessage(0);

                    }
                }
            }
        });


    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Push-to-talk: a press pauses the main audio, records to the voice comment path and shows the
     * recording overlay after 300 ms; release or cancel stops recording, hides the overlay, shows
     * the listen button and restarts the main audio.
     */
    private View.OnTouchListener voice_otl = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int id = v.getId();
            if (id == R.id.voice_express) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    EventBus.getDefault().post(new PauseEvent());

                    voice_handler
                            .sendEmptyMessageDelayed(0, 300);
                    File file = new File(Constant.getVoiceCommentAddr());
                    // A new RecordUtil per press writes to the same path that the listen button
                    // and the upload both read.
                    rManager = new RecordUtil(file, voiceValue);
                    rManager.startRecord();
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // Removing the pending show before hiding keeps a press shorter than 300 ms
                    // from leaving the overlay visible after release.
                    voice_handler.removeMessages(0);
                    voice_handler.sendEmptyMessage(1);
                    voice_handler.sendEmptyMessage(2);
                    rManager.stopRecord();
                    EventBus.getDefault().post(new RestartEvent());
                }
            } else {
                voice_handler.removeMessages(0);
                voice_handler.sendEmptyMessage(1);
                voice_handler.sendEmptyMessage(2);
                rManager.stopRecord();
            }
            // Returning true consumes the gesture, so the button keeps getting the UP or CANCEL
            // that stops recording.
            return true;
        }
    };

    private View.OnClickListener voice_ocl = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Makes the same view changes as switchToText and switchToVoice, chosen by the current
            // mode.
            if (id == R.id.setmode) {
                if (currMode == 1) {
                    root.findViewById(R.id.voicebutton).setVisibility(View.GONE);
                    root.findViewById(R.id.edittext).setVisibility(View.VISIBLE);
                    currMode = 0;
                    setModeButton
                            .setBackgroundResource(R.drawable.chatting_setmode_voice_btn);
                } else {
                    root.findViewById(R.id.voicebutton).setVisibility(View.VISIBLE);
                    root.findViewById(R.id.edittext).setVisibility(View.GONE);
                    currMode = 1;
                    setModeButton.setBackgroundResource(R.drawable.chatting_setmode_keyboard_btn);
                }
            } else if (id == R.id.voice_express_listen) {
                if (voiceMediaPlayer.isPlaying()) {
                    voiceMediaPlayer.stop();
                }
                // reset returns the player to the idle state, which setDataSource needs whether or
                // not it played before.
                voiceMediaPlayer.reset();
                try {
                    voiceMediaPlayer.setDataSource(Constant
                            .getVoiceCommentAddr());
                    // prepareAsync returns at once; playback starts in the OnPreparedListener set
                    // in initView.
                    voiceMediaPlayer.prepareAsync();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

    };

    private BroadcastReceiver rpl = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(TAG, "receive to reply");
            // A reply is typed: voice input switches to text first, text input stays.
            if (currMode == 1) {
                switchToText();
            }
            expressEditText.findFocus();
            expressEditText.requestFocus();
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(expressEditText, 0);
            // Example: username "tom" gives the reply string followed by "tom:", and the cursor
            // moves to the end so typing continues after the colon.
            expressEditText.setText(mContext.getResources().getString(R.string.reply) + intent.getExtras().getString("username") + ":");
            expressEditText.setSelection(expressEditText.length());

        }

    };

    /**
     * Bound to the looper of the thread that builds the fragment, so request callbacks and the
     * upload thread hand view work back through it. Codes: 0 load a page, 1 send text, 3 reset
     * footer then load, 4 clear and reload from page 1, 5 refresh adapter, 6 show the end-of-list
     * text, 7 network toast, 8 and 9 show and dismiss the waiting dialog.
     */
    Handler commentHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    /**
                     * load more comments
                     */
                    if (mCurrentVoa == null) break; // the page is gone (a reload after a send)
                    // Requests the page in curCommentPage for the current item; the response is
                    // handled in the callback after the request joins the Volley queue.
                    CommentRequest request = new CommentRequest(
                            String.valueOf(mCurrentVoa.voaid),
                            curCommentPage, new RequestCallBack() {

                        @Override
                        public void requestResult(Request result) {
                            CommentRequest commentResponse = (CommentRequest) result;
                            /**
                             * Judge whether comment exists
                             */
                            if (commentResponse.hasComments()) {
                                // Pages are appended to the shared list, so its size counts every
                                // page loaded so far.
                                comments.addAll(commentResponse.Comments);
                                if (comments.size() == 0) {
                                    /**
                                     * no comment exist
                                     */
                                    commentHandler.sendEmptyMessage(6);
                                } else {
                                    /**
                                     * there are still comments
                                     */
                                    commentExist = true;
                                    // Trace with lastPage "2": page 1 loads and the counter
                                    // becomes 2, page 2 loads and it becomes 3, and the next tap
                                    // requests page 3; 3 is above 2, so the adapter refreshes and
                                    // message 6 marks the list complete.
                                    if (curCommentPage <= Integer.valueOf(commentResponse.lastPage)) {
                                        curCommentPage++;
                                        commentHandler.sendEmptyMessage(5);
                                    } else {
                                        commentHandler.sendEmptyMessage(5);
                                        commentHandler.sendEmptyMessage(6);
                                    }
                                }
                            } else {
                                // A response without comments ends loading the same way as an
                                // empty list.
                                commentHandler.sendEmptyMessage(6);
                            }
                        }
                    });
                    CrashApplication.getInstance().getQueue().add(request);
                    break;
                case 1:
                    expressEditText.setText(""); //点击发送后将评论框清空
                    // The user id and name are read at send time; this path is wired only when
                    // checkUserLogin was true on the last resume.
                    int uid = AccountManager.getInstance().userId;
                    String username = AccountManager.getInstance().userName;
                    try {
                        // Uses mCurrentVoa, so a send needs an item to have arrived through the
                        // sticky event.
                        ExpressionRequest request1 = new ExpressionRequest(
                                uid, String.valueOf(mCurrentVoa.voaid),
                                expressWord, username, new RequestCallBack() {
                            @Override
                            public void requestResult(Request result) {
                                ExpressionRequest er = (ExpressionRequest) result;
                                if (er.isRequestSuccessful()) {
                                    CustomToast.showToast(mContext, R.string.study_comment_success, 1000);
                                } else {
                                    CustomToast.showToast(mContext, R.string.study_comment_fail, 1000);
                                }
                                // Whether or not the send succeeded, message 4 reloads the list
                                // from page 1 one second later.
                                commentHandler.sendEmptyMessageDelayed(4, 1000);
                            }

                        });
                        CrashApplication.getInstance().getQueue().add(request1);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    // Entry point for a fresh load: resets the footer text and clears commentAll
                    // so the load that follows and later taps may fetch pages.
                    commentLoadMoreTextView.setText(mContext.getResources().getString(R.string.study_load_more));
                    commentAll = false;
                    commentHandler.sendEmptyMessage(0);
                    break;
                case 4:
                    // Page and list are reset before message 3; otherwise the new first page would
                    // be appended after the old rows.
                    curCommentPage = 1;
                    comments.clear();
                    commentHandler.sendEmptyMessage(3);
                    break;
                case 5:
                    commentAdapter.notifyDataSetChanged();
                    break;
                case 6:
                    // With comments loaded the footer shows the all-loaded text, otherwise the
                    // no-comment text; both set commentAll so taps stop.
                    if (commentExist) {
                        commentLoadMoreTextView.setText(mContext.getResources().getString(R.string.study_all_loaded));
                        commentAll = true;
                    } else {
                        if (comments == null) {
                            commentLoadMoreTextView.setText(mContext.getResources().getString(R.string.study_checknet));
                        } else {
                            commentLoadMoreTextView.setText(mContext.getResources().getString(R.string.study_no_comment));
                            commentAll = true;
                        }
                    }
                    break;
                case 7:
                    CustomToast.showToast(mContext, R.string.play_check_network, 1000);
                    break;
                case 8:
                    waittingDialog.show();
                    break;
                case 9:
                    waittingDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Toggles the recording overlay (0 show, 1 hide) and the listen button (2 show, 3 hide); the
     * upload thread sends 3 through it so the view change runs on the handler's thread.
     */
    Handler voice_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    root.findViewById(R.id.voice_view).setVisibility(View.VISIBLE);
                    break;
                case 1:
                    root.findViewById(R.id.voice_view).setVisibility(View.GONE);
                    break;
                case 2:
                    voiceExpressListenButton.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    voiceExpressListenButton.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * Makes the same changes as the toggle button's voice-to-text branch; used by the reply
     * receiver and for the two app ids without a voice mode.
     */
    private void switchToText() {
        root.findViewById(R.id.voicebutton).setVisibility(View.GONE);
        root.findViewById(R.id.edittext).setVisibility(View.VISIBLE);
        setModeButton.setBackgroundResource(R.drawable.chatting_setmode_voice_btn);
        currMode = 0;
    }

    private void switchToVoice() {
        root.findViewById(R.id.voicebutton).setVisibility(View.VISIBLE);
        root.findViewById(R.id.edittext).setVisibility(View.GONE);
        setModeButton.setBackgroundResource(R.drawable.chatting_setmode_keyboard_btn);
        currMode = 1;
    }

    /**
     * Looks up the send button and text box and wires the send action by login state; runs on
     * every resume, so the listener is replaced each time.
     */
    private void initExpression() {
        this.expressButton = (Button) root.findViewById(R.id.button_express);
        this.expressEditText = (EditText) root.findViewById(R.id.editText_express);
        if (Constant.getAppid().equals("215") || Constant.getAppid().equals("221")) {
            this.setModeButton.setVisibility(View.INVISIBLE);
            this.setModeButton.setEnabled(false);
            switchToText();
        }

        // Logged out: the box cannot take focus by touch and the button opens LoginActivity
        // instead of sending.
        if (!AccountManager.getInstance().checkUserLogin()) {
            expressEditText.setHint(getResources().getString(R.string.hint3));
            expressEditText.setFocusableInTouchMode(false);
            this.expressButton.setText(getResources().getString(R.string.login));
            this.expressButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, LoginActivity.class);
                    startActivity(intent);
                }
            });
        } else {
            expressEditText.setHint(getResources().getString(R.string.hint1));
            this.expressButton
                    .setText(getResources().getString(R.string.send));
            expressEditText.setFocusableInTouchMode(true);
            this.expressButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // Text mode hides the keyboard and sends the typed text through message 1;
                    // empty input only shows a prompt toast.
                    if (currMode == 0) {
                        //Hide keyboard
                        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(expressEditText.getWindowToken(), 0);
                        String expressionInput = expressEditText.getText()
                                .toString();
                        if (expressionInput.equals("")) {
                            CustomToast.showToast(mContext, R.string.study_input_comment, 1000);
                        } else {
                            expressWord = expressionInput;
                            commentHandler.sendEmptyMessage(1);
                        }
                    } else {
                        if(isUploadVoice){
                            CustomToast.showToast(mContext, "评论发送中，请不要重复提交" , 1000);
                        }else {
                            // Set before the thread starts, so a second tap finds it set.
                            isUploadVoice = true;
                            // Message 8 shows the waiting dialog; every outcome of the worker,
                            // including errors and a missing file, sends message 9 to dismiss it.
                            commentHandler.sendEmptyMessage(8);
                            Thread thread = new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    Map<String, String> textParams = new HashMap<String, String>();
                                    Map<String, File> fileparams = new HashMap<String, File>();
                                    // A File object is always created here, so only exists decides
                                    // whether there is a recording to send.
                                    File file = new File(Constant.getVoiceCommentAddr());
                                    Log.e(TAG, Constant.getVoiceCommentAddr());
                                    fileparams.put("file1", file);

                                    if (file != null && file.exists()) {
                                        try {
                                            isUploadVoice = true;
                                            // The user id and item id travel in the query string;
                                            // the recording is the only multipart part, under
                                            // "file1", since textParams stays empty.
                                            String response = PostFileUtil.post("http://comments.example/voa/UnicomApi?protocol=60003&platform=android&shuoshuotype=1&userid=" + AccountManager.getInstance().userId + "&voaid=" + mCurrentVoa.voaid + "&format=json", textParams, fileparams);
                                            isUploadVoice = false;

                                            JSONObject jsonObjectRoot = new JSONObject(response);
                                            // ResultCode is read as an int and compared as text; 0
                                            // selects one fixed toast text, any other value the
                                            // other.
                                            String resultCode = "" + jsonObjectRoot.getInt("ResultCode");
                                            String result;
                                            if (resultCode.equals("0")) {
                                                result = "评论失败";
                                            } else {
                                                result = "评论成功";
                                            }
                                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    CustomToast.showToast(mContext, result, 1000);
                                                }
                                            });
                                            // Only a nonzero result reloads the list, deletes the
                                            // recording and hides the listen button, so after a
                                            // zero result the same recording can be sent again.
                                            if (!resultCode.equals("0")) {
                                                commentHandler.sendEmptyMessage(4);
                                                file.delete();
                                                voice_handler.sendEmptyMessage(3);
                                            }
                                            commentHandler.sendEmptyMessage(9);

                                        } catch (IOException e1) {
                                            // On a network or parse error the flag is cleared so
                                            // the user can retry, and the dialog is dismissed
                                            // without a toast.
                                            isUploadVoice = false;
                                            e1.printStackTrace();
                                            commentHandler.sendEmptyMessage(9);
                                        } catch (JSONException e1) {
                                            e1.printStackTrace();
                                            isUploadVoice = false;
                                            commentHandler.sendEmptyMessage(9);
                                        }
                                    } else {
                                        // No recording on disk: the flag is cleared, the dialog
                                        // dismissed and a toast shown on the UI thread.
                                        isUploadVoice = false;
                                        commentHandler.sendEmptyMessage(9);
                                        getActivity().runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                CustomToast.showToast(mContext, "语音评论不能为空~", 1000);
                                            }
                                        });
                                    }

                                }
                            });
                            // post returns the response body directly, so it waits for the server;
                            // running it on this thread keeps that wait off the UI thread.
                            thread.start();
                        }
                    }
                }
            });
        }
    }

}
