/*
 * Row view for one comment, showing name, time, avatar, vote counts and either text or a playable
 * voice clip. The constructor inflates the row layout into this view, and onFinishInflate looks up
 * the child views and routes their clicks here. setPlayer supplies the Player, and setData binds a
 * Comment. Playback state lives in each Comment's isAudioCommentPlaying rather than in the view,
 * so when a reused view rebinds a comment that is still playing, it restarts the animation and
 * registers a new completion listener. Only the voice icon click does anything; the other cases
 * just break.
 */
package com.zaldenix.voa.adapter.itemview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldenix.play.Player;
import com.zaldenix.voa.R;
import com.zaldenix.voa.activity.setting.Constant;
import com.zaldenix.voa.activity.sqlite.mode.Comment;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CommentItemView extends RelativeLayout implements View.OnClickListener {
	private static final String TAG = CommentItemView.class.getSimpleName();
	/**
	 * Null until setPlayer is called. While it is null, voice clicks are ignored, and binding a
	 * comment marked as playing would fail.
	 */
	private Player mPlayer;

	ImageView mCommentUserImage;
	TextView mTextCommentContent;
	ImageView mVoiceCommentBtn;

	TextView mCommentUserName; // 评论人的名字
	TextView mCommentTime; // 评论时间

	Button mReplyBtn; // 回复按钮

	TextView agreeText; // 赞同人数
	TextView againstText; // 反对人数
	ImageView mAgreeBtn; // 赞同按钮
	ImageView mAgainstBtn; // 反对按钮

	private Comment mComment;
	/**
	 * Taken from the voice icon's background so that a later bind or completion can stop it.
	 */
	private AnimationDrawable mPlayingAnimation;

	public CommentItemView(Context context) {
		this(context, null);
	}

	public CommentItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CommentItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Inflating with this as root makes the layout's views children of this RelativeLayout.
		inflate(context, R.layout.listitem_comment, this);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		mCommentUserImage = (ImageView) findViewById(R.id.comment_image);
		mTextCommentContent = (TextView) findViewById(R.id.comment_letter_view);

		mCommentUserName = (TextView) findViewById(R.id.comment_name);
		mCommentTime = (TextView) findViewById(R.id.comment_time);

		mVoiceCommentBtn = (ImageView) findViewById(R.id.comment_body_voice_icon);

		mReplyBtn = (Button) findViewById(R.id.reply);
		agreeText = (TextView) findViewById(R.id.agree_text);
		againstText = (TextView) findViewById(R.id.against_text);
		mAgreeBtn = (ImageView) findViewById(R.id.agree);
		mAgainstBtn = (ImageView) findViewById(R.id.against);

		mCommentUserImage.setOnClickListener(this);
		mVoiceCommentBtn.setOnClickListener(this);
		mReplyBtn.setOnClickListener(this);
		mAgreeBtn.setOnClickListener(this);
		mAgainstBtn.setOnClickListener(this);
	}

	public void setData(final Comment comment) {
		mComment = comment;

		mCommentUserName.setText(mComment.username);
		mCommentTime.setText(mComment.createdate);

		// 设置用户头像
		ImageLoader.getInstance().displayImage(Constant.getUserimage() + mComment.userid + "&size=middle",
				mCommentUserImage);

		// Concatenating with "" turns the count into text; passing the int to setText would be
		// read as a resource id.
		agreeText.setText("" + mComment.agreeCount);
		againstText.setText("" + mComment.againstCount);

		if (mComment.isAudioComment()) { // 音频comment
			mVoiceCommentBtn.setVisibility(View.VISIBLE);
			mTextCommentContent.setVisibility(View.GONE);

			// Stops any animation left from the comment this view showed before it was reused.
			if (mPlayingAnimation != null) {
				mPlayingAnimation.stop();
			}
			Log.e(TAG, "Comment id : " + mComment.id + " isAudioPlaying : " + mComment.isAudioCommentPlaying);

			if (mComment.isAudioCommentPlaying) {
				// Replaces the Player's completion listener so that the view now showing this
				// comment resets when the clip ends.
				mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						comment.isAudioCommentPlaying = false;
						mPlayingAnimation.stop();
						mVoiceCommentBtn.setBackgroundResource(R.drawable.chatfrom_voice_playing);
					}
				});

				mVoiceCommentBtn.setBackgroundResource(R.drawable.playing_audio_comment);
				// The cast needs playing_audio_comment to be an animation drawable; getBackground
				// returns the drawable just set.
				mPlayingAnimation = (AnimationDrawable) mVoiceCommentBtn.getBackground();
				mPlayingAnimation.start();

			} else {
				mVoiceCommentBtn.setBackgroundResource(R.drawable.chatfrom_voice_playing);
			}
		} else {
			mVoiceCommentBtn.setVisibility(View.GONE);
			mTextCommentContent.setVisibility(View.VISIBLE);
			mTextCommentContent.setText(mComment.shuoshuo);
		}
	}

	public void setPlayer(Player player) {
		mPlayer = player;
	}

	@Override
	public void onClick(View v) {
		int viewid = v.getId();

		switch (viewid) {
		case R.id.comment_image:
			break;

		case R.id.comment_body_voice_icon:
			// Starts only when the Player is idle, so a tap while any clip is playing is ignored.
			if (mPlayer != null && !mPlayer.isPlaying()) {
				// The comment tapped, kept apart from mComment, which a recycled row rebinds.
				final Comment comment = mComment;
				// The playing flag and animation are set only once the clip is prepared, and the
				// completion listener below undoes both.
				mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						comment.isAudioCommentPlaying = true;
						mVoiceCommentBtn.setBackgroundResource(R.drawable.playing_audio_comment);
						mPlayingAnimation = (AnimationDrawable) mVoiceCommentBtn.getBackground();
						mPlayingAnimation.start();
					}
				});
				mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						Log.e(TAG, "run onCompletion");
						comment.isAudioCommentPlaying = false;
						Log.e(TAG, "mComment.id " + comment.id + "isAudioCommentPlaying" + comment.isAudioCommentPlaying);
						mPlayingAnimation.stop();
						mVoiceCommentBtn.setBackgroundResource(R.drawable.chatfrom_voice_playing);
					}
				});
				// mComment is still the same object that the listeners captured at this point.
				mPlayer.startToPlay(mComment.getShuoShuoUrl());
			}
			break;

		case R.id.agree:
			break;

		case R.id.against:
			break;

		case R.id.reply:
			break;

		default:
			break;
		}
	}
}
