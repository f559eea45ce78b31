/*
 * Binds a list of sentences for read-aloud practice, showing each sentence, its translation and,
 * once read, the scored text, and expanding bottom controls only for the row at clickPosition. Row
 * clicks play the sentence through VoaPlayNewManager, start or stop scoring through IseManager,
 * replay the user's recording through RecordManager, upload that recording as a comment, and share
 * an uploaded comment. Each of the play, score and replay actions first stops the others, and
 * stopAll stops all three. The shared handler repaints progress rings on clickViewHolder, the
 * holder getView last bound at clickPosition. Uploaded comments sit in mMap by position, which
 * blocks a second send and shows the share icon.
 */
package com.zaldenix.voa.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.volley.Request;
import com.zaldenix.voa.R;
import com.zaldenix.voa.activity.listener.RequestCallBack;
import com.zaldenix.voa.activity.sqlite.mode.ReadEvaluateItem;
import com.zaldenix.voa.activity.sqlite.mode.ReadVoiceComment;
import com.zaldenix.voa.activity.sqlite.mode.Voa;
import com.zaldenix.voa.activity.widget.RoundProgressBar;
import com.zaldenix.voa.activity.widget.cdialog.CustomToast;
import com.zaldenix.voa.activity.widget.sharedialog.CallPlatform;
import com.zaldenix.voa.activity.widget.sharedialog.ShareDialog;
import com.zaldenix.voa.event.QueryPlayerStateEvent;
import com.zaldenix.voa.frame.crash.CrashApplication;
import com.zaldenix.voa.manager.AccountManager;
import com.zaldenix.voa.manager.IseManager;
import com.zaldenix.voa.manager.RecordManager;
import com.zaldenix.voa.manager.VoaPlayNewManager;
import com.zaldenix.voa.protocol.AddCreditsRequest;
import com.zaldenix.voa.util.NetWorkStateUtil;
import com.zaldenix.voa.util.SendVoiceToComment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** 句子跟读评测列表的适配器 */
public class SenListNewAdapter extends BaseAdapter
{
	private static final String TAG=SenListNewAdapter.class.getSimpleName();
	private VoaPlayNewManager voaPlayManager;// 播放类
	private RecordManager recordManager;
	private IseManager iseManager;//讯飞ise评测
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Replaced by the constructor's list argument, so this empty default list is never read.
	 */
	private List<ReadEvaluateItem> mList = new ArrayList<ReadEvaluateItem>();
	/**
	 * Entries are added only by handler_sendVoice and removed only when message 6 brings a new
	 * score for that position; setList and setData leave them in place.
	 */
	private HashMap<Integer, ReadVoiceComment> mMap;//保存已发送的评论,key为position
	// 当前点击的位置
	public int clickPosition = 0;
	/**
	 * Copied from clickPosition when playback, scoring or replay starts; it is the index passed to
	 * IseManager.startEvaluate and RecordManager.playRecord2.
	 */
	private int senIndex; // 点击的句子的位置
	
	/**
	 * Holder of the row last bound at clickPosition; it stays null until such a row has been
	 * bound, and handler cases 0 to 5 dereference it. Because convertViews are recycled, this
	 * holder can later be rebound to another position.
	 */
	private ViewHolder clickViewHolder;
    /**
     * Item bound at clickPosition; message 6 writes the new result text and score into it.
     */
    private ReadEvaluateItem clickDetail;
	
    /**
     * Set only through setData; its voaid is the article id sent with an upload and the article
     * attached to each ReadVoiceComment.
     */
    private Voa mItemsVoa;

	/**
	 * Field initializers run before this body, so handler already exists when it is handed to
	 * IseManager, which can then post messages back to this adapter.
	 */
	public SenListNewAdapter(Context context, List<ReadEvaluateItem> list)
	{
		mContext = context;
		mList = list;
		mInflater = LayoutInflater.from(context);
		mMap = new HashMap<Integer, ReadVoiceComment>();
		recordManager = RecordManager.getInstance(context);
		recordManager.initPlayer();
		voaPlayManager = VoaPlayNewManager.getInstance();
		iseManager = IseManager.getInstance(context, handler);
	}

	/**
	 * Swaps the backing list without calling notifyDataSetChanged and without touching mMap or
	 * mItemsVoa.
	 */
	public void setList(List<ReadEvaluateItem> list)
	{
		mList = list;
	}
	
	/**
	 * Like setList but also records the article; refreshing the view is left to the caller.
	 */
	public void setData(List<ReadEvaluateItem> list,Voa voa)
	{
		mList=list;
		mItemsVoa=voa;
	}
	
	public Voa getItemsVoa()
	{
		return mItemsVoa;
	}

	public int getCount()
	{
		return mList.size();
	}

	public Object getItem(int position)
	{
		return mList.get(position);
	}

	/**
	 * Row ids are positions, so an item's id changes if it moves.
	 */
	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * 得到当前的view，这个view就是每一组子项，根据position更新UI，并在此增加相关控件的事件响应
	 **/
	public View getView(final int position, View convertView, ViewGroup parent)
	{
	    final int curPosition = position;
	    final ReadEvaluateItem curDetail = mList.get(position);
	    ViewHolder viewHolder;        
        // A recycled row already carries its holder in the tag; only a fresh inflation looks up
        // the child views.
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.listitem_read, null);
            viewHolder = new ViewHolder();
            viewHolder.textPart = (LinearLayout) convertView.findViewById(R.id.read_evaluate_item_text);
            viewHolder.senIndex = (TextView) convertView.findViewById(R.id.sen_index);
            viewHolder.senEn = (TextView) convertView.findViewById(R.id.sen_en);
            viewHolder.senZh = (TextView) convertView.findViewById(R.id.sen_zh);
            viewHolder.senPlay = (RoundProgressBar) convertView.findViewById(R.id.sen_play);
            viewHolder.senIRead = (RoundProgressBar) convertView.findViewById(R.id.sen_i_read);
            viewHolder.senReadPlayButton = convertView.findViewById(R.id.sen_read_button);
            viewHolder.senReadPlay = (ImageView) convertView.findViewById(R.id.sen_read_play);
            viewHolder.senReadPlaying = (RoundProgressBar) convertView.findViewById(R.id.sen_read_playing);
            viewHolder.senReadSend = (ImageView) convertView.findViewById(R.id.sen_read_send);
            viewHolder.senShare = (ImageView) convertView.findViewById(R.id.sen_read_collect);
            viewHolder.senReadResult = (TextView) convertView.findViewById(R.id.sen_read_result);
            viewHolder.sepLine = (ImageView) convertView.findViewById(R.id.sep_line);
            viewHolder.bottomView = convertView.findViewById(R.id.bottom_view);
            convertView.setTag(viewHolder);
        }else
        {
        	viewHolder = (ViewHolder) convertView.getTag();
        }
        // Runs every time this position is bound, so the most recent binding of the clicked row is
        // the one the handler and stopAll reach.
        if (curPosition == clickPosition)
        {
            clickViewHolder = viewHolder;
            clickDetail = curDetail;
        }
        viewHolder.senIndex.setText(curDetail.order + "");
        viewHolder.senZh.setText(curDetail.sentenceCN);
        // A read sentence shows the scored result text instead of the plain sentence, and its
        // score picks the badge.
        if (curDetail.isReaded())
        {
            viewHolder.senEn.setText(curDetail.readResult);
            setReadScoreViewContent(viewHolder, curDetail.readScore);
        }else
        {
            viewHolder.senEn.setText(curDetail.sentence);
        }
        final ViewHolder holder=viewHolder;
        // Tells the bottom view's parent and its ancestors not to intercept touch events, so taps
        // reach the row controls.
        viewHolder.bottomView.getParent().requestDisallowInterceptTouchEvent(true);
        // Only the clicked row shows the separator and bottom controls; within it, replay, send
        // and score views appear only after the sentence has been read, and INVISIBLE keeps their
        // space in the layout.
        if (curPosition != clickPosition)
        {
            viewHolder.sepLine.setVisibility(View.GONE);
            viewHolder.bottomView.setVisibility(View.GONE);
        }else
        {
            viewHolder.sepLine.setVisibility(View.VISIBLE);
            viewHolder.bottomView.setVisibility(View.VISIBLE);
            if (curDetail.isReaded())
            {
                viewHolder.senReadPlayButton.setVisibility(View.VISIBLE);
                viewHolder.senReadSend.setVisibility(View.VISIBLE);
                viewHolder.senReadResult.setVisibility(View.VISIBLE);
            }else
            {
                viewHolder.senReadPlayButton.setVisibility(View.INVISIBLE);
                viewHolder.senReadSend.setVisibility(View.INVISIBLE);
                viewHolder.senReadResult.setVisibility(View.INVISIBLE);
            }
        }
        
        // The share icon appears only once an upload for this position has been stored in mMap.
        if (mMap.containsKey(curPosition))
            viewHolder.senShare.setVisibility(View.VISIBLE);
        else
            viewHolder.senShare.setVisibility(View.GONE);
        
        // Switching rows stops every action while clickPosition still names the old row, then
        // moves the selection and rebinds so getView captures the new row's holder.
        viewHolder.textPart.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (clickPosition != curPosition)
                {
                    stopAll();
                    clickPosition = curPosition;
                    notifyDataSetChanged();
                }
            }
        });
        
        // Playing the original sentence first ends scoring and recording replay, posting messages
        // 3 and 5 to reset their rings.
        viewHolder.senPlay.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
            	if (iseManager.isEvaluating())
            	{
            		iseManager.stopEvaluating();
            		handler.sendEmptyMessage(3);
            	}
            	
                if (recordManager.isPlaying())
                {
                    recordManager.stopPlayRecord2();
                    handler.removeMessages(4);
                    handler.sendEmptyMessage(5);
                }
                {
                	//播放点击的这句
                    QueryPlayerStateEvent.StateCompletedCallback scAction=new QueryPlayerStateEvent.StateCompletedCallback()
                    {
						public void call()
						{
							// Player idle or finished: start this row's sentence and begin the 100
							// ms progress polling of message 0.
							holder.senPlay.setBackgroundResource(R.drawable.sen_stop);
				            senIndex = clickPosition;
				            voaPlayManager.playItem(curDetail);
				            handler.sendEmptyMessage(0);
						}
                    };
                    QueryPlayerStateEvent.StatePlayingCallback splayAction=new QueryPlayerStateEvent.StatePlayingCallback()
                    {
						public void call()
						{
							// Currently playing: pause and cancel the pending progress poll.
							holder.senPlay.setBackgroundResource(R.drawable.sen_play);
                            voaPlayManager.pausePlaySen();
                            handler.removeMessages(0);
						}
                    };
                    QueryPlayerStateEvent.StatePausingCallback spauseAction=new QueryPlayerStateEvent.StatePausingCallback()
                    {
						public void call()
						{
							// Paused: resume and restart polling.
							holder.senPlay.setBackgroundResource(R.drawable.sen_stop);
                            voaPlayManager.rePlaySen();
                            handler.sendEmptyMessage(0);
						}
                    };
                    // The callbacks go in the order playing, pausing, completed; the manager
                    // chooses among them by its current state.
                    voaPlayManager.doStateQueryAction(splayAction, spauseAction, scAction);
                }
            }
        });
        
        // Scoring needs a network connection; without one only a toast is shown.
        viewHolder.senIRead.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
            	Log.i(TAG,"senIRead button is clicked!");
                if (!NetWorkStateUtil.isConnectingToInternet())
                	CustomToast.showToast(mContext, R.string.evaluate_nonetwork, 1000);
                else
                {
                    // Only a playing sentence is stopped here; no callbacks are given for the
                    // paused or completed states.
                    QueryPlayerStateEvent.StatePlayingCallback spAction=new QueryPlayerStateEvent.StatePlayingCallback()
                	{
    					public void call()
    					{
    						voaPlayManager.stopPlaySen();
    		            	handler.removeMessages(0);
    		                handler.sendEmptyMessage(1);
    					}
                	};
                	voaPlayManager.doStateQueryAction(spAction, null, null);
                    
                    //如果正在播放录音，则停止播放录音
                    if (recordManager.isPlaying())
                    {
                        recordManager.stopPlayRecord2();
                        handler.removeMessages(4);
                        handler.sendEmptyMessage(5);
                    }
                    
                    //开始或停止评测
                    if (!iseManager.isEvaluating())
                    {
	        			// Starting: the icon switches to stop, and the sentence text goes to
	        			// IseManager together with the clicked row's index.
	        			senIndex = clickPosition;
	    				Log.e(TAG,"run not evaluating branch");
	        	        holder.senIRead.setBackgroundResource(R.drawable.sen_i_stop);
	        	        iseManager.startEvaluate(curDetail.sentence, senIndex);
                    }else
                    {
	        	        // Stopping: the icon reverts and message 3 resets the scoring ring.
	        	        holder.senIRead.setBackgroundResource(R.drawable.sen_i_read);
	        			Log.e(TAG,"run evaluating branch");
                    	iseManager.stopEvaluating();
	                    handler.sendEmptyMessage(3);
                    }
                }
            }
        });
        
        // Replaying the user's recording first stops sentence playback and scoring, then acts
        // according to the recorder's state.
        viewHolder.senReadPlayButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
            	//如果有当前句子播放，则停止
            	QueryPlayerStateEvent.StatePlayingCallback spAction=new QueryPlayerStateEvent.StatePlayingCallback()
            	{
					public void call()
					{
						voaPlayManager.stopPlaySen();
		            	handler.removeMessages(0);
		                handler.sendEmptyMessage(1);
					}
            	};
            	voaPlayManager.doStateQueryAction(spAction, null, null);
            	//如果正在发音评测，则停止
                if (iseManager.isEvaluating())
                {
                	iseManager.stopEvaluating();
                	handler.sendEmptyMessage(3);
                }
            	Log.e(TAG,"rmPlayer state : "+recordManager.showPlayerState());
                if (recordManager.isStoppedAndCouldPlay())//第一次播放录音
                {
                    // Stopped and playable: swap the static icon for the progress ring, play
                    // recording senIndex and start message 4 polling.
                    clickViewHolder.senReadPlay.setVisibility(View.GONE);
                    clickViewHolder.senReadPlaying.setVisibility(View.VISIBLE);
                    senIndex = clickPosition;
                    recordManager.playRecord2(senIndex);
                    handler.sendEmptyMessage(4);
                }else if (recordManager.isPlaying())
                {
                    // Playing: pause and cancel polling, leaving the ring at its last progress.
                    clickViewHolder.senReadPlaying.setVisibility(View.GONE);
                    clickViewHolder.senReadPlay.setVisibility(View.VISIBLE);
                    recordManager.pausePlayRecord();
                    handler.removeMessages(4);
                }else if (recordManager.isPausing())
                {
                    // Paused: resume and restart polling. Any other recorder state changes
                    // nothing.
                    clickViewHolder.senReadPlay.setVisibility(View.GONE);
                    clickViewHolder.senReadPlaying.setVisibility(View.VISIBLE);
                    recordManager.rePlayRecord();
                    handler.sendEmptyMessage(4);
                }
            }
        });
        
        // Sharing works only after this row's recording was uploaded; the chosen platform item and
        // the stored comment go to CallPlatform together with pal.
        viewHolder.senShare.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                if (mMap.containsKey(curPosition))//有语音评论输出
                {
                    final ShareDialog shareDialog=new ShareDialog(mContext);
                    shareDialog.setCancelButtonOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View v)
                        {
                            shareDialog.dismiss();
                        }
                    });
                    shareDialog.setOnItemClickListener(new AdapterView.OnItemClickListener()
                    {
                    	PlatformActionListener pal=new PlatformActionListener()
                    	{
        					@SuppressWarnings("deprecation")
        					public void onError(Platform platform, int arg1, Throwable arg2)
        					{
        						CustomToast.showToast(mContext, "分享失败", 1000);
        					}
        					
        					@SuppressWarnings("deprecation")
        					public void onComplete(Platform platform, int arg1, HashMap<String, Object> arg2) {
        						// Share type sent with the credit request: 45 for QQ, Wechat and
        						// WechatFavorite, 46 for QZone, WechatMoments, SinaWeibo and any
        						// other platform.
        						int srid=46;
        						String name=platform.getName();
        						if (name.equals(QQ.NAME)||name.equals(Wechat.NAME)||name.equals(WechatFavorite.NAME))
        							srid=45;
        						else if (name.equals(QZone.NAME)||name.equals(WechatMoments.NAME)||name.equals(SinaWeibo.NAME))
        							srid=46;
        						// Credits are requested only for a logged-in user; otherwise
        						// completion shows no toast.
        						if (!AccountManager.getInstance().checkUserLogin())
        							return;
        						RequestCallBack rc=new RequestCallBack()
        						{
        							public void requestResult(Request result)
        							{
        								AddCreditsRequest rq=(AddCreditsRequest)result;
        								// A first share reports the credits added and the new
        								// total; a repeat share gets a plain success toast, and
        								// any other outcome shows nothing.
        								if (rq.isShareFirstlySuccess())
        								{
        								    String msg="分享成功，增加了" + rq.addCredit +
        								    			"积分，共有" + rq.totalCredit + "积分";
        									CustomToast.showToast(mContext,msg,1500);
        								}else if(rq.isShareRepeatlySuccess())
        									CustomToast.showToast(mContext,"分享成功",1500);
        							}
        						};
        						int uid=AccountManager.getInstance().userId;
        						// The request carries the uploaded comment's article id and is
        						// queued on the application's request queue.
        						AddCreditsRequest rq=new AddCreditsRequest(uid,mMap.get(curPosition).getVoaRef().voaid,srid,rc);
        						CrashApplication.getInstance().getQueue().add(rq);
        					}
        					
        					@SuppressWarnings("deprecation")
        					public void onCancel(Platform arg0, int arg1)
        					{
        						CustomToast.showToast(mContext,"分享已取消",1000);
        					}
        				};
                        @SuppressWarnings("unchecked")
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                        {
                            // Each dialog item is a HashMap describing a platform; the dialog
                            // closes before the share starts.
                            HashMap<String,Object> item=(HashMap<String,Object>) parent.getItemAtPosition(position);
                            shareDialog.dismiss();
                            Log.e(TAG,mMap.get(curPosition).toString());
                            new CallPlatform(item,mMap.get(curPosition),pal);//调用分享面板
                        }
                    });
                }
            }
        });
        
        // Uploading is refused while mMap holds this position, so a recording is sent once until a
        // new score clears the entry.
        viewHolder.senReadSend.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
            	Log.e(TAG,"send readed sentence button is clicked!");
                if (mMap.containsKey(curPosition))
                    CustomToast.showToast(mContext,"请勿重复发送同一语音",1000);
                else
                {
                    new Thread(new Runnable()
                    {
                        public void run()
                        {
                        	// Runs on a worker thread so the upload stays off the UI thread; the
                        	// reply reaches handler_sendVoice with the row position in arg1.
                        	int voaid=mItemsVoa.voaid;
                        	// The looper is quit before Looper.loop(), so the loop returns at once,
                        	// ending the thread. quit() (API 1), not quitSafely() (API 18): the send
                        	// queues nothing on this thread. A reply is posted only for a non-empty
                        	// response; otherwise nothing changes and sending can be retried.
                        	Looper.prepare();
                        	String response=SendVoiceToComment.sendPrepare(voaid,curPosition,
                        			curDetail,mContext);
                            if (!response.equals(""))
                            {
                                Message msg=handler_sendVoice.obtainMessage();
                                msg.obj=response;
                                msg.arg1=curPosition;
                                handler_sendVoice.sendMessage(msg);
                            }
                            Looper.myLooper().quit();
                            Looper.loop();
                        }
                    }).start();
                }
            }
        });
        
        return convertView;
	}
	
	/**
	 * Score bands: below 60 shows a blank badge, 60 through 80 the middle badge, above 80 the top
	 * badge; for example 59 is blank, 80 is middle and 81 is top.
	 */
	private void setReadScoreViewContent(ViewHolder viewHolder, int score)
	{
        if (score<60)
        {
            viewHolder.senReadResult.setText("");
            viewHolder.senReadResult.setBackgroundResource(R.drawable.sen_score_lower60);
        }else if (score>80)
        {
            viewHolder.senReadResult.setText("" + score);
            viewHolder.senReadResult.setBackgroundResource(R.drawable.sen_score_higher_80);
        }else
        {
            viewHolder.senReadResult.setText("" + score);
            viewHolder.senReadResult.setBackgroundResource(R.drawable.sen_score_60_80);
        }
	}
    
    /**
     * Moves the selection from outside: stops all actions, then resets the recorder so the new
     * row's replay starts from the stopped state; rows are not rebound here.
     */
    public void setClickPosition(int position)
    {
        stopAll();
        clickPosition = position;
        recordManager.resetPlayRecord();
    }
    
    /** 停止所有动作 **/
    public void stopAll()
    {
		// The managers are stopped unconditionally, but the reset messages 1, 3 and 5 are posted
		// only after a clicked row has been bound, since those cases dereference clickViewHolder.
		// Pending polls 0 and 4 are removed first so they cannot re-arm themselves.
		Log.e(TAG,"run stopAll()");
    	voaPlayManager.stopPlaySen();
    	if(iseManager.isEvaluating())
        	iseManager.cancelEvaluate(true);
        if(recordManager.isPlaying() || recordManager.isPausing())
        	recordManager.stopPlayRecord2();
        if (clickViewHolder == null || clickDetail == null)
            return;
        handler.removeMessages(0);handler.sendEmptyMessage(1);
        handler.sendEmptyMessage(3);
        handler.removeMessages(4);handler.sendEmptyMessage(5);
    }

    /** 释放录音Player资源实例 **/
    public void releaseRecordManagerPlayer()
    {
    	// Releases the recorder's player; in this class initPlayer is called only by the
    	// constructor and by message 6.
    	recordManager.stopAndReleasePlayer();
    }
    
	/**
	 * Runs on the looper of the thread that builds the adapter: 0 and 4 poll sentence and
	 * recording progress every 100 ms, 1, 3 and 5 reset the sentence, scoring and replay rings, 2
	 * shows a level in arg1, and 6 applies a scoring result.
	 */
	Handler handler=new Handler()
	{
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0://开始播放句子
                	// Max is the player duration and progress its current time; polling continues
                	// only while playing, and a pause or completion resets the ring through
                	// message 1.
                	RoundProgressBar tempBar = clickViewHolder.senPlay;
                    tempBar.setCricleProgressColor(0xFF66A6E8);
                    tempBar.setMax((int)voaPlayManager.getDuration());
                    tempBar.setProgress((int)voaPlayManager.getCurTime());
                    QueryPlayerStateEvent.StatePlayingCallback splayAction=new QueryPlayerStateEvent.StatePlayingCallback()
                    {
						public void call()
						{
							handler.sendEmptyMessageDelayed(0,100);
						}
                    };
                    QueryPlayerStateEvent.StatePausingCallback spauseAction=new QueryPlayerStateEvent.StatePausingCallback()
                    {
						public void call()
						{
			                handler.sendEmptyMessage(1);
						}
                    };
                    QueryPlayerStateEvent.StateCompletedCallback scAction=new QueryPlayerStateEvent.StateCompletedCallback()
                    {
						public void call()
						{
			                handler.sendEmptyMessage(1);
						}
                    };
                    voaPlayManager.doStateQueryAction(splayAction,spauseAction,scAction);
                    break;
                case 1://播放句子完毕：成功或者失败
                    clickViewHolder.senPlay.setBackgroundResource(R.drawable.sen_play);
                    RoundProgressBar tempBar1 = clickViewHolder.senPlay;
                    tempBar1.setCricleProgressColor(0xFF66A6E8);
                    tempBar1.setMax(100);
                    tempBar1.setProgress(0);
                    break;
                case 2:
                	// arg1 is used directly as progress against a max of 100.
                	int arg=msg.arg1;
                    RoundProgressBar tempBar2 = clickViewHolder.senIRead;
                    Log.e(TAG,"sound DB value: " + arg);
                    tempBar2.setCricleProgressColor(0xFF87C973);
                    tempBar2.setMax(100);
                    tempBar2.setProgress(arg);
                    break;
                case 3:
                    clickViewHolder.senIRead.setBackgroundResource(R.drawable.sen_i_read);
                    RoundProgressBar tempBar3 = clickViewHolder.senIRead;
                    tempBar3.setCricleProgressColor(0xFF87C973);
                    tempBar3.setMax(100);
                    tempBar3.setProgress(0);
                    break;
                case 4:
                	RoundProgressBar tempBar4 = clickViewHolder.senReadPlaying;
                    tempBar4.setCricleProgressColor(0xFF66A6E8);
                    // Max is the recording duration minus 250, so a duration of 3000 gives 2750
                    // and the ring is full once current time reaches 2750. When the recorder is no
                    // longer playing, polling stops and message 5 restores the static icon.
                    tempBar4.setMax(recordManager.getDuration()-250);
                    tempBar4.setProgress(recordManager.getCurrentTime());
                    if (recordManager.isPlaying())
                        handler.sendEmptyMessageDelayed(4,100);
                    else
                    	handler.sendEmptyMessage(5);
                    break;
                case 5:
                    clickViewHolder.senReadPlay.setVisibility(View.VISIBLE);
                    clickViewHolder.senReadPlaying.setVisibility(View.GONE);
                    RoundProgressBar tempBar5 = clickViewHolder.senReadPlaying;
                    tempBar5.setCricleProgressColor(0xFF66A6E8);
                    tempBar5.setMax(100);
                    tempBar5.setProgress(0);
                    break;
                case 6://评测结果处理
    				// arg1 is the score, arg2 the row index and obj a Boolean that is true when
    				// the speech was rejected; a rejection leaves the row unchanged.
    				int score = msg.arg1;
    				int index = msg.arg2;
    				boolean is_rejected = (Boolean) msg.obj;
    				if(is_rejected)//为true代表语音异常
    					CustomToast.showToast(mContext, "语音异常，请重新录入!", 1500);
    				else
    				{
        				// A new score drops the earlier upload for that index, hiding share and
        				// allowing a new send; the record player is re-initialised and the result
        				// text and score are written to clickDetail.
        				mMap.remove(index);
        				recordManager.initPlayer();
        				clickDetail.readResult = iseManager.getSenStyle();
        				clickDetail.readScore = score;
        				CustomToast.showToast(mContext,"评测成功",1800);
            			notifyDataSetChanged();
    				}
    				break;
            }
        }
    };
    
    /** 熟读评论的接收处理 **/
	Handler handler_sendVoice = new Handler(){
		public void handleMessage(Message msg) {
			// Parses the upload reply: ShuoShuoId becomes the comment id and FilePath its audio
			// path. A JSONException is only printed, leaving mMap unchanged so the row can be sent
			// again.
			String response = (String) msg.obj;
			int curPosition=msg.arg1;
			try {
				JSONObject jsonObject = new JSONObject(response);
				// The comment pairs the current article with the item now at that position in
				// mList.
				ReadVoiceComment rvc=new ReadVoiceComment(mItemsVoa,mList.get(curPosition));
				rvc.id=jsonObject.getInt("ShuoShuoId") + "";//评论ID
				rvc.shuoshuo=jsonObject.getString("FilePath");//mp3路径
				mMap.put(curPosition,rvc); //这里存进去的就是评论。
				notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		};
	};

    /** 内部类viewholder,对应listview中不同的item的view **/
	public static class ViewHolder
	{
		/**
		 * Child views of one listitem_read row, looked up once per inflation and kept in the row's
		 * tag.
		 */
		LinearLayout textPart;
		TextView senIndex;
		TextView senEn;
		TextView senZh;
		RoundProgressBar senPlay;
		RoundProgressBar senIRead;
		View senReadPlayButton;
		/**
		 * senReadPlay and senReadPlaying are swapped by visibility: the static icon while idle or
		 * paused, the progress ring while replay runs.
		 */
		ImageView senReadPlay;
		RoundProgressBar senReadPlaying;
		ImageView senReadSend;
		ImageView senShare;
		TextView senReadResult;
		ImageView sepLine;
		View bottomView;
	}
}
