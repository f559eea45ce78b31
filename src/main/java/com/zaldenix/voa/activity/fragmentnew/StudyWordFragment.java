/*
 * Shows the vocabulary of the current article, first as a list and then, for a chosen word, as a
 * detail view with definition, pronunciation, examples and audio. The article arrives as a sticky
 * event. refreshData fills the adapter from the local store through vwop, or, when that has
 * nothing, from a server request whose result is also saved. Tapping a row swaps the list for the
 * detail view and sets currVoaWordPosition, which the previous, next, speaker and collect buttons
 * all read. Showing a word plays its audio through one shared MediaPlayer, fetching dictionary
 * data first when the audio is missing.
 */
package com.zaldenix.voa.activity.fragmentnew;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.zaldenix.voa.R;
import com.zaldenix.voa.activity.listener.RequestCallBack;
import com.zaldenix.voa.activity.sqlite.mode.Voa;
import com.zaldenix.voa.activity.sqlite.mode.VoaWord;
import com.zaldenix.voa.activity.sqlite.mode.Word;
import com.zaldenix.voa.activity.sqlite.op.VoaWordOp;
import com.zaldenix.voa.activity.sqlite.op.WordOp;
import com.zaldenix.voa.activity.widget.cdialog.CustomToast;
import com.zaldenix.voa.adapter.viewholder.ViewHolder;
import com.zaldenix.voa.event.PlayItemEvent;
import com.zaldenix.voa.frame.crash.CrashApplication;
import com.zaldenix.voa.manager.AccountManager;
import com.zaldenix.voa.protocol.DictRequest;
import com.zaldenix.voa.protocol.VoaExamRequest;
import com.zaldenix.voa.protocol.WordUpdateRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @Description: 生词学习Fragment
 */
public class StudyWordFragment extends Fragment {
    /**
     * Used as the page name for the analytics start and end calls in onResume and onPause.
     */
    private static final String TAG = StudyWordFragment.class.getSimpleName();

    ListView wordsListView;

    TextView wordSelf;
    TextView wordDef;
    TextView wordPron;
    TextView wordExample;
    ImageView wordSpeaker;
    ImageView wordCollect;
    Button backTolist;
    Button formerVoaword;
    Button latterVoaword;
    /**
     * The detail container shares the screen with wordsListView, and every handler here shows one
     * of the two and hides the other.
     */
    View wordDetail;

    WordAdapter wordsAdapter;

    /**
     * Index into the adapter's current list of the word shown in detail. It is set by a row tap
     * and moved by the previous and next buttons, which keep it within 0 to getCount() - 1.
     */
    private int currVoaWordPosition;
    private MediaPlayer voiceMediaPlayer;

    /**
     * Created in onCreate. It reads an article's cached words, saves a fetched list, and updates a
     * word after a dictionary lookup.
     */
    private VoaWordOp vwop;


    public static StudyWordFragment newInstance() {
        return new StudyWordFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A single player serves both the speaker button and showVoaWordContent, so starting one
        // word's audio replaces any audio still playing. Playback begins from onPrepared once
        // prepareAsync finishes, not at the call site.
        voiceMediaPlayer = new MediaPlayer();
        voiceMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        vwop = new VoaWordOp();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.voawords, null);
        wordsListView = (ListView) root.findViewById(R.id.wordslist);

        wordSelf = (TextView) root.findViewById(R.id.word_self);
        wordDef = (TextView) root.findViewById(R.id.word_def);
        wordPron = (TextView) root.findViewById(R.id.word_pron);
        wordExample = (TextView) root.findViewById(R.id.word_example);
        wordSpeaker = (ImageView) root.findViewById(R.id.word_speak);
        wordCollect = (ImageView) root.findViewById(R.id.word_collect);
        backTolist = (Button) root.findViewById(R.id.back_tolist);
        formerVoaword = (Button) root.findViewById(R.id.former_voaword);
        latterVoaword = (Button) root.findViewById(R.id.next_voaword);
        wordDetail = root.findViewById(R.id.word_detail);

        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list starts empty and is filled only when refreshData handles the article event.
        wordsAdapter = new WordAdapter(getActivity(), new ArrayList<VoaWord>());
        wordsListView.setAdapter(wordsAdapter);

        /**  生词列表点击事件  */
        wordsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Hiding the list and showing the detail view comes before the content is filled,
                // so a lookup that answers late still writes into a visible view.
                wordsListView.setVisibility(View.GONE);

                wordDetail.setVisibility(View.VISIBLE);
                currVoaWordPosition = position;
                showVoaWordContent((VoaWord) wordsAdapter.getItem(position));
            }
        });


        /**  播放单词音频  */
        wordSpeaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The word is taken from the position, not from the row, so after previous or next
                // the speaker plays the word now on screen. A null audio URL plays nothing.
                VoaWord word = (VoaWord) wordsAdapter.getItem(currVoaWordPosition);
                if (word.audio != null) {
                    try {
                        // reset returns the player to the idle state from any earlier stream,
                        // because MediaPlayer accepts setDataSource only in that state.
                        voiceMediaPlayer.reset();
                        voiceMediaPlayer.setDataSource(word.audio);
                        voiceMediaPlayer.prepareAsync();// 异步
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
        });


        wordCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captured as final because the callback runs after the network reply, when
                // currVoaWordPosition may already point at another word.
                final VoaWord vword = (VoaWord) wordsAdapter.getItem(currVoaWordPosition);

                CustomToast.showToast(getActivity(), "正在添加", 1000);

                // 添加单词
                try {
                    // The word is URL-encoded in UTF-8 for the request, so "ice cream" is sent as
                    // "ice+cream". The encoding exception is caught only because URLEncoder.encode
                    // declares it.
                    WordUpdateRequest request = new WordUpdateRequest(AccountManager.getInstance().userId, "insert", URLEncoder.encode(vword.word, "UTF-8"), new RequestCallBack() {
                        @Override
                        public void requestResult(Request result) {
                            WordUpdateRequest rs = (WordUpdateRequest) result;
                            if (rs.isUpdateWordSuccess()) {
                                // 存入生词本
                                WordOp wo = new WordOp();
                                Word word = new Word();
                                word.userid = AccountManager.getInstance().userId;
                                word.audioUrl = vword.audio;
                                word.def = vword.def;
                                word.key = vword.word;
                                // The word's own pron, not the displayed text: showVoaWordContent
                                // adds brackets, and so does WordListAdapter ("ə'baʊt" is stored).
                                word.pron = vword.pron;
                                wo.saveData(word);
                                // The application, not the activity: the user may have left the page by now.
                                CustomToast.showToast(CrashApplication.getInstance(), "添加生词成功", 1000);
                            } else {
                                CustomToast.showToast(CrashApplication.getInstance(), "添加生词失败...请重试", 1000);
                            }
                        }
                    });
                    CrashApplication.getInstance().getQueue().add(request);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });

        backTolist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wordsListView.setVisibility(View.VISIBLE);
                wordDetail.setVisibility(View.GONE);
            }
        });

        formerVoaword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first word only gets a toast. Position never goes below zero, and the button
                // image for this case is set in showVoaWordContent.
                if (currVoaWordPosition == 0) {
                    CustomToast.showToast(getActivity(), "已是第一个单词", 1000);
                } else {
                    currVoaWordPosition--;
                    showVoaWordContent((VoaWord) wordsAdapter.getItem(currVoaWordPosition));
                }
            }
        });

        latterVoaword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With 5 words, position 4 gets the toast and the index stays at 4.
                if (currVoaWordPosition == wordsAdapter.getCount() - 1) {
                    CustomToast.showToast(getActivity(), "已是最后一个单词", 1000);
                } else {
                    currVoaWordPosition++;
                    showVoaWordContent((VoaWord) wordsAdapter.getItem(currVoaWordPosition));
                }
            }
        });

        // Registration comes last because the sticky article event is delivered as soon as this
        // call runs, and refreshData needs the adapter and views set up above.
        EventBus.getDefault().register(this);
    }


    /**
     * Adapter over a plain list of words that shows only each word's text in a row.
     */
    private static class WordAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private List<VoaWord> mList;

        public WordAdapter(Context context, List<VoaWord> list) {
            mInflater = LayoutInflater.from(context);
            mList = list;
        }

        /**
         * Only the list reference is replaced. Callers must call notifyDataSetChanged afterwards,
         * and every caller here does.
         */
        public void setDataList(List<VoaWord> list) {
            mList = list;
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
            // The position serves as the id, since the rows carry no stable key.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused, and its text is overwritten below for the new
            // position.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.listitem_voaword, null);
            }
            TextView word = ViewHolder.get(convertView, R.id.voaword_text);
            word.setText(mList.get(position).word);
            return convertView;
        }

    }


    private void showVoaWordContent(final VoaWord voaWord) {
        // A null or empty audio URL means this word has no dictionary data yet. It is fetched, the
        // word is updated and saved through vwop, and then shown again, which takes the playback
        // branch once audio is set (a word the dictionary gives no audio is shown by the callback).
        if (voaWord.audio == null || voaWord.audio.equals("")) {
            // The pronunciation stays hidden until the lookup returns. A null pron is not written
            // below, so the view could still hold the previous word's text.
            wordPron.setVisibility(View.INVISIBLE);
            // The word at currVoaWordPosition is the same one every caller in this file passes in.
            // The recursive call also passes this object back.
            final VoaWord vword = (VoaWord) wordsAdapter.getItem(currVoaWordPosition);
            DictRequest request = new DictRequest(vword.word, new RequestCallBack() {
                @Override
                public void requestResult(Request result) {
                    DictRequest rs = (DictRequest) result;
                    // When the lookup fails, nothing is updated or saved, and the pronunciation
                    // stays hidden.
                    if (rs.isWordRequested()) {
                        vword.audio = rs.word.audioUrl;
                        vword.pron = rs.word.pron;
                        vword.example = rs.word.examples;
                        vwop.updateData(vword);
                        // A word the dictionary has no sound for is shown here: through
                        // showVoaWordContent it would be looked up again, without end.
                        if (vword.audio == null || vword.audio.equals("")) {
                            wordPron.setVisibility(View.VISIBLE);
                            wordPron.setText("[ " + vword.pron + " ]");
                            wordExample.setText(Html.fromHtml(vword.example));
                        } else {
                            showVoaWordContent(vword);
                        }
                    }
                }
            });
            CrashApplication.getInstance().getQueue().add(request);
        } else {
            wordPron.setVisibility(View.VISIBLE);
            try {
                voiceMediaPlayer.reset();
                voiceMediaPlayer.setDataSource(voaWord.audio);
                voiceMediaPlayer.prepareAsync();// 异步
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

        // Each field is written only when present. In the lookup branch these are the values from
        // before the reply, which the callback then replaces.
        if (voaWord.pron != null) {
            wordPron.setText("[ " + voaWord.pron + " ]");
        }
        if (voaWord.word != null) {
            wordSelf.setText(voaWord.word);
        }
        if (voaWord.def != null) {
            wordDef.setText(voaWord.def);
        }
        // A missing example is written as empty text so that the previous word's example does not
        // remain.
        if (voaWord.example != null) {
            wordExample.setText(Html.fromHtml(voaWord.example));
        } else {
            wordExample.setText(Html.fromHtml(""));
        }

        // With 5 words, position 0 gets the greyed previous image and position 4 the greyed next
        // image. With a single word, both are greyed.
        if (currVoaWordPosition == 0) {
            formerVoaword.setBackgroundResource(R.drawable.former_question_none);
        } else {
            formerVoaword.setBackgroundResource(R.drawable.former_question);
        }
        if (currVoaWordPosition == wordsAdapter.getCount() - 1) {
            latterVoaword.setBackgroundResource(R.drawable.next_question_none);
        } else {
            latterVoaword.setBackgroundResource(R.drawable.next_question);
        }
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
        // The unregister pairs with the register in onViewCreated, so events stop arriving while
        // no views exist. A new view registers again and receives the last sticky event.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player made in onCreate is released with the fragment.
        voiceMediaPlayer.release();
    }

    /**
     * Sticky, so an article posted before this fragment registers is still delivered. It runs on
     * the main thread because refreshData changes views and the adapter.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(final PlayItemEvent<Voa> event) {
        refreshData(event.item);
    }

    private void refreshData(Voa voa) {
        // Only a null result counts as having no cached words and triggers a fetch. A non-null
        // list, even an empty one, is shown as it is.
        List<VoaWord> words = vwop.findDataByVoaid("" + voa.voaid);
        if (words == null) {
            // 先清掉上一篇文章的单词，本篇没有单词时列表为空
            wordsAdapter.setDataList(new ArrayList<VoaWord>());
            wordsAdapter.notifyDataSetChanged();
            wordDetail.setVisibility(View.GONE);
            wordsListView.setVisibility(View.VISIBLE);
            getWordData(voa);
        } else {
            wordsAdapter.setDataList(words);
            wordsAdapter.notifyDataSetChanged();

            wordDetail.setVisibility(View.GONE);
            wordsListView.setVisibility(View.VISIBLE);
        }
    }

    private void getWordData(Voa voa) {
        VoaExamRequest request = new VoaExamRequest("" + voa.voaid, new RequestCallBack() {
            @Override
            public void requestResult(Request result) {
                VoaExamRequest rs = (VoaExamRequest) result;
                // An empty reply leaves the cleared list in place and saves nothing. Only a
                // non-empty list is shown and stored through vwop, so the next visit to this
                // article reads it from the local store.
                if (rs.voaWords.size() > 0) {
                    wordsAdapter.setDataList(rs.voaWords);
                    wordsAdapter.notifyDataSetChanged();

                    wordDetail.setVisibility(View.GONE);
                    wordsListView.setVisibility(View.VISIBLE);

                    vwop.saveData(rs.voaWords);
                }
            }
        });
        CrashApplication.getInstance().getQueue().add(request);
    }


}
