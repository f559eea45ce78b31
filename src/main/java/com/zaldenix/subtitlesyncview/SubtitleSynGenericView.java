/*
 * A scrolling subtitle panel that shows one TextView-based unit per subtitle inside a vertical
 * LinearLayout, and highlights and centres the unit being played. Set the list with setSubtitles,
 * then call refreshContentViews to build the units. After that, syncProgress or syncParagraph
 * moves the highlight. Child index i always stands for list entry i, and the update and sync
 * methods rely on that match. The setters only store values; they show up on the next refresh or
 * on the matching update call. Subclasses supply the unit views through buildUnitView.
 */
package com.zaldenix.subtitlesyncview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

/**
 * 字幕同步的抽象基类，实现了基本的字幕显示，同步功能。 子类只需要实现buildUnitView方法
 * 
 * @param <T>
 *            单元View，必须是继承TextView的
 * @param <S>
 *            字幕的类型，必须实现Subtitleable接口
 */
public abstract class SubtitleSynGenericView<T extends TextView, S extends Subtitleable>
		extends ScrollView {
	@SuppressWarnings("unused")
	private static final String TAG = SubtitleSynGenericView.class
			.getSimpleName();

	// 内容整体的布局
	protected LinearLayout mSubtitleLayout;
	// 字幕的数据链表
	protected List<S> mSubtitles;
	// 文本区区域的背景色
	private int mBackgroundColor;
	// 字幕高亮色
	private int mHighlightColor;
	// 字幕普通颜色
	private int mNormalColor;
	// 当前高亮段落
	private int mCurrParagraph = -1;
	// 字幕大小
	private float mTextSize;
	// 字体
	private Typeface mTypeface = Typeface.SERIF;
	// 是否滚动Scrollview
	private boolean mIsSyncScroll = true;

	private float mLineSpacingMulti;

	private Context mContext;

	/**
	 * With no attribute set, initTypedArray is skipped, so the colour and size fields stay 0 until
	 * their setters are called.
	 */
	public SubtitleSynGenericView(Context context) {
		super(context);
		initWidget(context);
	}

	public SubtitleSynGenericView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTypedArray(context, attrs);
		initWidget(context);
	}

	public SubtitleSynGenericView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initTypedArray(context, attrs);
		initWidget(context);
	}

	private void initTypedArray(Context context, AttributeSet attrs) {
		// Values missing from the XML fall back to the defaults below: transparent background,
		// black highlight, dark grey text, size 14 and line spacing 1.2.
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.SubtitleSynGenericView);
		mBackgroundColor = a.getColor(
				R.styleable.SubtitleSynGenericView_sub_background_color,
				Color.TRANSPARENT);
		mHighlightColor = a.getColor(
				R.styleable.SubtitleSynGenericView_sub_highlight_color,
				Color.BLACK);
		mNormalColor = a.getColor(
				R.styleable.SubtitleSynGenericView_sub_normal_color,
				Color.DKGRAY);
		mTextSize = a.getFloat(R.styleable.SubtitleSynGenericView_sub_text_size,
				14);
		mLineSpacingMulti = a
				.getFloat(R.styleable.SubtitleSynGenericView_sub_line_spacing_multi,
						1.2f);
		// The TypedArray must be recycled after reading, and no values can be read from it
		// afterwards.
		a.recycle();
	}

	private void initWidget(Context context) {
		mContext = context;
		mSubtitleLayout = new LinearLayout(context);
		mSubtitleLayout.setOrientation(LinearLayout.VERTICAL);
		// A ScrollView can host only one direct child, so every unit goes into this layout rather
		// than into the view itself.
		addView(mSubtitleLayout);
	}

	public void setTypeface(Typeface tf) {
		this.mTypeface = tf;
	}

	/**
	 * Only stores the colour for the unit views; the ScrollView's own background is not changed
	 * here.
	 */
	@Override
	public void setBackgroundColor(int color) {
		mBackgroundColor = color;
	}

	public void setHighlightColor(int color) {
		mHighlightColor = color;
	}

	public void setNormalColor(int color) {
		mNormalColor = color;
	}

	public void setTextSize(float size) {
		mTextSize = size;
	}

	public void setIsSyncScroll(boolean value) {
		mIsSyncScroll = value;
	}

	public boolean getIsSyncScroll() {
		return mIsSyncScroll;
	}

	/**
	 * Does not rebuild the views; call refreshContentViews afterwards, or the children no longer
	 * match the list.
	 */
	public void setSubtitles(List<S> subtitles) {
		mSubtitles = subtitles;
	}

	public List<S> getSubtitles() {
		return mSubtitles;
	}

	/**
	 * Rebuilds all units from scratch and clears the highlight. A null or empty list leaves the
	 * panel empty.
	 */
	public void refreshContentViews() {
		mCurrParagraph = -1;
		mSubtitleLayout.removeAllViews();
		if (mSubtitles != null && mSubtitles.size() > 0) {
			for (int i = 0; i < mSubtitles.size(); i++) {
				T unitview = buildUnitView(mContext);
				unitview.setBackgroundColor(mBackgroundColor);
				unitview.setTextSize(mTextSize);
				unitview.setTypeface(mTypeface);
				unitview.setTextColor(mNormalColor);
				unitview.setText(mSubtitles.get(i).getContent());
				unitview.setLineSpacing(0.0f, mLineSpacingMulti);
				// Runs after text, colour, size and spacing are applied, so a subclass override
				// can replace any of them.
				settingUnitView(unitview, i);
				mSubtitleLayout.addView(unitview);
			}
		}
	}

	/**
	 * Reuses the existing children. The list must hold at least as many entries as there are
	 * children, or get(i) fails.
	 */
	public void updateContentViewsText() {
		int childCount = mSubtitleLayout.getChildCount();
		if (childCount > 0) {
			for (int i = 0; i < childCount; i++) {
				T child = (T) mSubtitleLayout.getChildAt(i);
				child.setText(mSubtitles.get(i).getContent());
			}
		}
	}

	public void updateContentViewsTextSize() {
		iterateContentViews(new UnitViewAction<T>() {

			public void call(T unitview) {
				unitview.setTextSize(mTextSize);
			}
		});
	}

	/**
	 * Reapplies the stored colours to every unit and keeps the current highlight, so colour
	 * setters take effect without a rebuild.
	 */
	public void updateContentViewsColor() {
		int childCount = mSubtitleLayout.getChildCount();
		if (childCount > 0) {
			for (int i = 0; i < childCount; i++) {
				T child = (T) mSubtitleLayout.getChildAt(i);
				child.setBackgroundColor(mBackgroundColor);
				if (mCurrParagraph == i) {
					child.setTextColor(mHighlightColor);
				} else {
					child.setTextColor(mNormalColor);
				}
			}
		}
	}

	/**
	 * 这个方法用于补充对单个组件的其他设置 再String，Color，Size都设置完之后调用
	 * 
	 * @param unitview
	 *            组件View
	 * @param index
	 *            索引
	 */
	protected void settingUnitView(T unitview, int index) {

	}

	/**
	 * 通过段落来控制同步的
	 * 
	 * @param paragraph
	 *            要同步的段落
	 */
	public void syncParagraph(int paragraph) {
		// Skipping an unchanged index avoids restarting the smooth scroll on every progress tick
		// that falls in the same subtitle.
		if (mCurrParagraph != paragraph) {
			mCurrParagraph = paragraph;
			doSyncSubtitleJob();
		}
	}

	/**
	 * 通过当前要播放的音频进度来同步字幕
	 * 
	 * @param time
	 *            音频当前播放到的位置
	 */
	public void syncProgress(long time) {
		// Maps the playback time to an index first. A time before the first start still maps to
		// index 0.
		syncParagraph(getParagraph(time));
	}

	private void doSyncSubtitleJob() {
		int childCount = mSubtitleLayout.getChildCount();
		if (childCount > 0) {
			// If the index matches no child, for example -1 or a value past the end, every unit
			// turns normal, center stays 0 and the view scrolls to the top.
			int center = 0;
			for (int i = 0; i < childCount; i++) {
				T childView = (T) mSubtitleLayout.getChildAt(i);
				if (mCurrParagraph == i) {
					childView.setTextColor(mHighlightColor);
					center = childView.getTop() + childView.getHeight() / 2;
				} else {
					childView.setTextColor(mNormalColor);
				}
			}

			if (mIsSyncScroll) {
				// Centres the highlighted unit in the viewport. Example: top 400, height 60 gives
				// a centre of 430; with a view height of 300, 430 - 150 = 280 is the scroll
				// target. Results of 0 or below are clamped to the top.
				center = center - getHeight() / 2;
				if (center > 0) {
					smoothScrollTo(0, center);
				} else {
					smoothScrollTo(0, 0);
				}
			}
		}
	}

	public int getCurrParagraph() {
		return mCurrParagraph;
	}

	/**
	 * Needs a list to have been set; there is no null check here.
	 */
	public int getSubtitleCount() {
		return mSubtitles.size();
	}

	public S getSubtitle(int paragraph) {
		return mSubtitles.get(paragraph);
	}

	/**
	 * Assumes the start times are in ascending order. It returns the last index whose start is at
	 * or before the time and stops at the first later start. Example: starts 0, 5000 and 9000 with
	 * a time of 6000 give 1. A null or empty list gives 0.
	 */
	private int getParagraph(long time) {
		int result = 0;
		if (mSubtitles != null && mSubtitles.size() > 0) {
			for (int i = 0; i < mSubtitles.size(); i++) {
				if (time >= mSubtitles.get(i).getStartTime()) {
					result = i;
				} else {
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Applies the action to each current child in list order; the text-size update uses it.
	 */
	public void iterateContentViews(UnitViewAction<T> action) {
		int childCount = mSubtitleLayout.getChildCount();
		for (int i = 0; i < childCount; i++) {
			T child = (T) mSubtitleLayout.getChildAt(i);
			action.call(child);
		}
	}

	interface UnitViewAction<T extends TextView> {
		public void call(T unitview);
	}

	/**
	 * 创建组件的接口
	 * 
	 * @param context
	 *            上下文
	 * @return 组件View
	 */
	protected abstract T buildUnitView(Context context);
}
