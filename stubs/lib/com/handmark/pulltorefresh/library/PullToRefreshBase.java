// Stand-in for Chris Banes' Android-PullToRefresh (com.handmark.pulltorefresh.library, not served by
// any registry): a small working replacement. A vertical LinearLayout holds a header label, the
// refreshable view and a footer label. Dragging the view down past its top (or up past its end)
// by more than the label's height and letting go calls the refresh listener; setRefreshing() does
// the pull-down refresh from code. Mode comes from setMode() or the XML attribute ptrMode.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED(0x0), PULL_FROM_START(0x1), PULL_FROM_END(0x2), BOTH(0x3), MANUAL_REFRESH_ONLY(0x4);

        private final int mIntValue;

        Mode(int intValue) {
            mIntValue = intValue;
        }

        static Mode mapIntToValue(int value) {
            for (Mode mode : values()) {
                if (mode.mIntValue == value) {
                    return mode;
                }
            }
            return PULL_FROM_START;
        }

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final float FRICTION = 2.0f;
    private static final int NONE = 0, FROM_START = 1, FROM_END = 2;

    private final T mRefreshableView;
    private final TextView mHeader;
    private final TextView mFooter;
    private final int mTouchSlop;
    private final int mLabelHeight;

    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;

    private float mInitialY;
    private int mDragging = NONE;
    private int mRefreshing = NONE;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    /**
     * Only ptrMode is read, matched by its attribute name alone; the real library reads its
     * attributes through obtainStyledAttributes and also honours ptrHeaderBackground,
     * ptrShowIndicator and the others, which this stub ignores.
     */
    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mLabelHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                context.getResources().getDisplayMetrics());
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if ("ptrMode".equals(attrs.getAttributeName(i))) {
                    mMode = Mode.mapIntToValue(attrs.getAttributeIntValue(i, Mode.PULL_FROM_START.mIntValue));
                }
            }
        }
        mHeader = newLabel(context);
        mFooter = newLabel(context);
        mRefreshableView = createRefreshableView(context, attrs);
        // The stub does not override addView, so children declared inside the widget in XML are
        // added to this LinearLayout beside the list; the real PullToRefreshBase passes addView on
        // to the refreshable view.
        super.addView(mHeader, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        super.addView(mRefreshableView, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        super.addView(mFooter, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view shows its very first row (a pull-down may start). */
    protected abstract boolean isReadyForPullStart();

    /** True when the refreshable view shows its very last row (a pull-up may start). */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
        mOnRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
        mOnRefreshListener = null;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final Mode getMode() {
        return mMode;
    }

    public final boolean isRefreshing() {
        return mRefreshing != NONE;
    }

    /** Starts a pull-down refresh from code, as if the user had pulled the top down. */
    public final void setRefreshing() {
        if (mRefreshing == NONE) {
            startRefreshing(FROM_START);
        }
    }

    /**
     * The labels collapse at once here, while the real library scrolls the header or footer back
     * with an animation.
     */
    public final void onRefreshComplete() {
        mRefreshing = NONE;
        mDragging = NONE;
        setLabelHeight(mHeader, 0);
        setLabelHeight(mFooter, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = event.getY();
                mDragging = NONE;
                return false;
            case MotionEvent.ACTION_MOVE:
                return mDragging != NONE || maybeStartDrag(event.getY());
            default:
                return mDragging != NONE;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = event.getY();
                mDragging = NONE;
                return mRefreshing == NONE && (mMode.permitsPullFromStart() || mMode.permitsPullFromEnd());
            case MotionEvent.ACTION_MOVE:
                if (mDragging == NONE && !maybeStartDrag(event.getY())) {
                    return mRefreshing == NONE;
                }
                showPull(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging != NONE) {
                    int direction = mDragging;
                    boolean farEnough = pullDistance(event.getY()) >= mLabelHeight;
                    mDragging = NONE;
                    if (farEnough && event.getActionMasked() == MotionEvent.ACTION_UP) {
                        startRefreshing(direction);
                    } else {
                        onRefreshComplete();
                    }
                    return true;
                }
                return false;
            default:
                return mDragging != NONE;
        }
    }

    private boolean maybeStartDrag(float y) {
        if (mRefreshing != NONE) {
            return false;
        }
        float dy = y - mInitialY;
        if (dy > mTouchSlop && mMode.permitsPullFromStart() && isReadyForPullStart()) {
            mDragging = FROM_START;
        } else if (-dy > mTouchSlop && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
            mDragging = FROM_END;
        }
        return mDragging != NONE;
    }

    private int pullDistance(float y) {
        float dy = mDragging == FROM_START ? y - mInitialY : mInitialY - y;
        return Math.max(0, Math.round(dy / FRICTION));
    }

    private void showPull(float y) {
        int distance = pullDistance(y);
        boolean release = distance >= mLabelHeight;
        if (mDragging == FROM_START) {
            // The label texts are fixed Chinese strings with no arrow or spinner; the real library
            // takes them from string resources, shows an animated indicator and lets
            // getLoadingLayoutProxy change them.
            mHeader.setText(release ? "松开刷新" : "下拉刷新");
            setLabelHeight(mHeader, distance);
        } else {
            mFooter.setText(release ? "松开加载更多" : "上拉加载更多");
            setLabelHeight(mFooter, distance);
        }
    }

    private void startRefreshing(int direction) {
        mRefreshing = direction;
        TextView label = direction == FROM_START ? mHeader : mFooter;
        label.setText("正在加载...");
        setLabelHeight(label, mLabelHeight);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        } else if (mOnRefreshListener2 != null) {
            if (direction == FROM_START) {
                mOnRefreshListener2.onPullDownToRefresh(this);
            } else {
                mOnRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    private static TextView newLabel(Context context) {
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setVisibility(View.GONE);
        return label;
    }

    private static void setLabelHeight(TextView label, int height) {
        ViewGroup.LayoutParams lp = label.getLayoutParams();
        lp.height = height;
        label.setLayoutParams(lp);
        label.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
    }
}
