/*
 * Wires the subtitle text settings screen to its layout through ButterKnife. bind returns an
 * InnerUnbinder whose constructor looks up each view by id, stores it in the activity's fields and
 * attaches listeners that call back into the activity. Three size rows get click listeners, and
 * three size check boxes get check-change listeners. The unbinder keeps its own references to
 * those six views so that unbind can detach the listeners later, then clears every field it set.
 * unbind may run once per bind; a second call throws.
 */
package com.zaldenix.voa.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zaldenix.voa.R;
import com.zaldenix.voa.activity.widget.NoScrollGridView;

public class SubtitleTextSettingActivity$$ViewBinder<T extends SubtitleTextSettingActivity> implements
        ViewBinder<T> {
    /**
     * Each call creates a new unbinder, so the views and listeners are set up again, and the
     * caller must keep the returned object to undo them.
     */
    @Override public Unbinder bind(final Finder finder, final T target, Object source) {
        return new InnerUnbinder<>(target, finder, source);
    }

    protected static class InnerUnbinder<T extends SubtitleTextSettingActivity> implements Unbinder {
        /**
         * The activity being filled in; it is set to null at the end of unbind, which is how a
         * repeated unbind is detected.
         */
        protected T target;

        /**
         * These view references are held apart from the activity's fields so that unbind can still
         * reach them to remove their listeners after those fields are set to null.
         */
        private View smallCheckBoxView;

        private View middleCheckBoxView;

        private View largeCheckBoxView;

        private View textSizeSmallView;

        private View textSizeMiddleView;

        private View textSizeLargeView;

        protected InnerUnbinder(final T target, Finder finder, Object source) {
            this.target = target;

            View view;
            // findRequiredViewAsType throws if the id is missing from the layout or the view has
            // another type; the quoted text names the field in that error.
            target.mToolbar = finder.findRequiredViewAsType(source, R.id.subtextsetting_toolbar, "field 'mToolbar'", Toolbar.class);
            target.mFontColorGridView = finder.findRequiredViewAsType(source, R.id.subtextsetting_fontcolor_gv, "field 'mFontColorGridView'", NoScrollGridView.class);
            target.mFontColorTextView = finder.findRequiredViewAsType(source, R.id.subtextsetting_highlight_tv, "field 'mFontColorTextView'", TextView.class);
            // The row is fetched once and used for both the field and the click listener, so the
            // description names both in case the lookup fails.
            view = finder.findRequiredView(source, R.id.subtextsetting_smallsize_rl, "field 'mTextSizeSmall' and method 'clickSmallLayout'");
            target.mTextSizeSmall = finder.castView(view, R.id.subtextsetting_smallsize_rl, "field 'mTextSizeSmall'");
            textSizeSmallView = view;
            // ButterKnife's debouncing listener drops a click that follows another too closely
            // before it reaches doClick.
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.clickSmallLayout();
                }
            });
            view = finder.findRequiredView(source, R.id.subtextsetting_middlesize_rl, "field 'mTextSizeMiddle' and method 'clickMiddleLayout'");
            target.mTextSizeMiddle = finder.castView(view, R.id.subtextsetting_middlesize_rl, "field 'mTextSizeMiddle'");
            textSizeMiddleView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.clickMiddleLayout();
                }
            });
            view = finder.findRequiredView(source, R.id.subtextsetting_largesize_rl, "field 'mTextSizeLarge' and method 'clickLargeLayout'");
            target.mTextSizeLarge = finder.castView(view, R.id.subtextsetting_largesize_rl, "field 'mTextSizeLarge'");
            textSizeLargeView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.clickLargeLayout();
                }
            });
            // The later cast to CompoundButton needs the view at this id to be a checkable button;
            // the check listener goes on the same view that is stored in the activity.
            view = finder.findRequiredView(source, R.id.subtextsetting_smallsize_checkbox, "field 'mSmallCheckBox' and method 'onSmallChecked'");
            target.mSmallCheckBox = finder.castView(view, R.id.subtextsetting_smallsize_checkbox, "field 'mSmallCheckBox'");
            smallCheckBoxView = view;
            ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                // p1 is the box's new checked state, and it is passed straight to the activity
                // handler, which acts only when it is true.
                @Override public void onCheckedChanged(CompoundButton p0, boolean p1) {
                    target.onSmallChecked(p1);
                }
            });
            view = finder.findRequiredView(source, R.id.subtextsetting_middlesize_checkbox, "field 'mMiddleCheckBox' and method 'onMiddleChecked'");
            target.mMiddleCheckBox = finder.castView(view, R.id.subtextsetting_middlesize_checkbox, "field 'mMiddleCheckBox'");
            middleCheckBoxView = view;
            ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override public void onCheckedChanged(CompoundButton p0, boolean p1) {
                    target.onMiddleChecked(p1);
                }
            });
            view = finder.findRequiredView(source, R.id.subtextsetting_largesize_checkbox, "field 'mLargeCheckBox' and method 'onLargeChecked'");
            target.mLargeCheckBox = finder.castView(view, R.id.subtextsetting_largesize_checkbox, "field 'mLargeCheckBox'");
            largeCheckBoxView = view;
            ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override public void onCheckedChanged(CompoundButton p0, boolean p1) {
                    target.onLargeChecked(p1);
                }
            });
        }

        /**
         * The activity's fields are cleared first; the private copies kept above are what make
         * detaching the listeners possible after that.
         */
        @Override public void unbind() {
            if (target == null) throw new IllegalStateException("Bindings already cleared.");

            target.mToolbar = null;
            target.mFontColorGridView = null;
            target.mFontColorTextView = null;
            target.mTextSizeSmall = null;
            target.mTextSizeMiddle = null;
            target.mTextSizeLarge = null;
            target.mSmallCheckBox = null;
            target.mMiddleCheckBox = null;
            target.mLargeCheckBox = null;

            // Removing the listeners drops the anonymous classes' hold on the activity, so these
            // views no longer call into it.
            textSizeSmallView.setOnClickListener(null);
            textSizeSmallView = null;
            textSizeMiddleView.setOnClickListener(null);
            textSizeMiddleView = null;
            textSizeLargeView.setOnClickListener(null);
            textSizeLargeView = null;
            ((CompoundButton) smallCheckBoxView).setOnCheckedChangeListener(null);
            smallCheckBoxView = null;
            ((CompoundButton) middleCheckBoxView).setOnCheckedChangeListener(null);
            middleCheckBoxView = null;
            ((CompoundButton) largeCheckBoxView).setOnCheckedChangeListener(null);
            largeCheckBoxView = null;

            // Marks this unbinder as spent, so the check at the top throws on any later call.
            this.target = null;
        }
    }
}
