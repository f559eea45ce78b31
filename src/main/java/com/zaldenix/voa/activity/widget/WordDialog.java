/*
 * A dictionary popup. searchWord resets the views, cancels any pending lookup and queues a
 * DictRequest on the application's Volley queue. A successful result fills in pronunciation,
 * definition and HTML examples, and shows the speaker button when an audio URL exists. mRequest
 * holds the one live lookup, and the result callback compares against it to drop stale answers. A
 * single MediaPlayer is created lazily, reused for each playback and released on dismiss.
 */
package com.zaldenix.voa.activity.widget;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zaldenix.voa.R;
import com.zaldenix.voa.activity.listener.RequestCallBack;
import com.zaldenix.voa.activity.sqlite.mode.Word;
import com.zaldenix.voa.frame.crash.CrashApplication;
import com.zaldenix.voa.protocol.DictRequest;

/**
 * 查词对话框：查询选中的单词，显示音标、释义、例句，并可播放读音
 */
public class WordDialog extends Dialog {
    private static final String TAG = WordDialog.class.getSimpleName();

    private TextView mKeyText;
    private TextView mPronText;
    private TextView mDefText;
    private TextView mExampleText;
    private ImageButton mSpeakerBtn;
    private Button mCloseBtn;

    /**
     * The trimmed key of the current lookup.
     */
    private String mKey = "";
    /**
     * Null until the current lookup succeeds; playSound checks it so a stale or failed lookup
     * plays nothing.
     */
    private Word mWord;
    /**
     * The lookup in flight, or null when none is pending.
     */
    private DictRequest mRequest;
    private MediaPlayer mPlayer;

    public WordDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_word);
        mKeyText = (TextView) findViewById(R.id.word_dialog_key);
        mPronText = (TextView) findViewById(R.id.word_dialog_pron);
        mDefText = (TextView) findViewById(R.id.word_dialog_def);
        mExampleText = (TextView) findViewById(R.id.word_dialog_example);
        mSpeakerBtn = (ImageButton) findViewById(R.id.word_dialog_speaker);
        mCloseBtn = (Button) findViewById(R.id.word_dialog_close);

        mSpeakerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSound();
            }
        });
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Touching outside cancels the dialog, and cancel goes through dismiss(), so the player is
        // released on that path too.
        setCanceledOnTouchOutside(true);
    }

    /**
     * Shows the word at once with a waiting text and looks it up; an answer for an earlier word is
     * dropped.
     */
    public void searchWord(String key) {
        // Null becomes "" and surrounding spaces are removed, so " word " is looked up as "word".
        mKey = key == null ? "" : key.trim();
        mWord = null;
        mKeyText.setText(mKey);
        mPronText.setText("");
        mDefText.setText(R.string.word_dialog_searching);
        mExampleText.setText("");
        // The speaker is hidden until a new result with audio arrives, so it cannot be tapped to
        // play the previous word.
        mSpeakerBtn.setVisibility(View.GONE);
        if (mRequest != null) {
            // Cancelling the earlier request keeps its answer from being delivered on top of the
            // new word.
            mRequest.cancel();
        }
        mRequest = new DictRequest(mKey, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Clearing mRequest leaves the next search with nothing to cancel.
                mRequest = null;
                mDefText.setText(R.string.word_dialog_network_error);
            }
        }, new RequestCallBack() {
            @Override
            public void requestResult(Request result) {
                DictRequest rq = (DictRequest) result;
                // Drops the result of any request that has since been replaced, in case it was
                // delivered before cancel took effect.
                if (rq != mRequest) {
                    return;
                }
                mRequest = null;
                if (rq.isWordRequested()) {
                    showWord(rq.word);
                } else {
                    // The not-found text replaces the waiting text when the response holds no
                    // word.
                    mDefText.setText(R.string.word_dialog_not_found);
                }
            }
        });
        CrashApplication.getInstance().getQueue().add(mRequest);
    }

    private void showWord(Word word) {
        mWord = word;
        // Pronunciation is wrapped in square brackets, so "ab" shows as "[ab]"; an empty value
        // leaves the cleared field blank.
        if (word.pron != null && word.pron.length() > 0) {
            mPronText.setText("[" + word.pron + "]");
        }
        mDefText.setText(word.def);
        // Examples come as HTML markup and are rendered with Html.fromHtml; null leaves the field
        // empty.
        mExampleText.setText(word.examples == null ? "" : Html.fromHtml(word.examples));
        if (word.audioUrl != null && word.audioUrl.length() > 0) {
            mSpeakerBtn.setVisibility(View.VISIBLE);
        }
    }

    private void playSound() {
        if (mWord == null || mWord.audioUrl == null || mWord.audioUrl.length() == 0) {
            return;
        }
        try {
            if (mPlayer == null) {
                mPlayer = new MediaPlayer();
                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }
                });
            }
            // reset returns the reused player to its idle state, which setDataSource requires
            // after an earlier playback or error.
            mPlayer.reset();
            mPlayer.setDataSource(mWord.audioUrl);
            // prepareAsync returns at once and playback starts in onPrepared; failures from
            // setDataSource are only printed and the user sees no message.
            mPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        // Setting mPlayer to null means the next playSound builds a fresh player if the dialog is
        // shown again.
        super.dismiss();
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }
}
