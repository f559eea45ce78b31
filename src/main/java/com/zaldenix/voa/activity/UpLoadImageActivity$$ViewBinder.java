/*
 * Connects the avatar upload screen to its layout with ButterKnife. The InnerUnbinder constructor
 * fills the toolbar, image and four button fields, and gives each button a click listener that
 * calls the matching activity method. Its unbind clears those fields and detaches the four
 * listeners through views it kept privately. It then marks itself spent, so a second call throws.
 */
package com.zaldenix.voa.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zaldenix.voa.R;

public class UpLoadImageActivity$$ViewBinder<T extends UpLoadImageActivity> implements ViewBinder<T> {
    /**
     * A fresh unbinder is made for each call; the caller keeps it to undo this binding.
     */
    @Override public Unbinder bind(final Finder finder, final T target, Object source) {
        return new InnerUnbinder<>(target, finder, source);
    }

    protected static class InnerUnbinder<T extends UpLoadImageActivity> implements Unbinder {
        protected T target;

        /**
         * These copies survive the clearing of the activity's fields in unbind, which still needs
         * them to remove the listeners.
         */
        private View submitBtnView;

        private View cameraBtnView;

        private View localBtnView;

        private View skipBtnView;

        protected InnerUnbinder(final T target, Finder finder, Object source) {
            this.target = target;

            View view;
            // The lookup throws if the id is missing or the view has the wrong type, quoting the
            // field name in the message.
            target.mToolbar = finder.findRequiredViewAsType(source, R.id.uploadimage_toolbar, "field 'mToolbar'", Toolbar.class);
            target.userImage = finder.findRequiredViewAsType(source, R.id.uploadimage_user_iv, "field 'userImage'", ImageView.class);
            view = finder.findRequiredView(source, R.id.uploadimage_submit_btn, "field 'mSubmitBtn' and method 'clickSubmit'");
            target.mSubmitBtn = finder.castView(view, R.id.uploadimage_submit_btn, "field 'mSubmitBtn'");
            submitBtnView = view;
            // Clicks that follow another too closely are dropped by the debouncing listener before
            // doClick is reached.
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.clickSubmit();
                }
            });
            view = finder.findRequiredView(source, R.id.uploadimage_camera_btn, "field 'mCameraBtn' and method 'clickCamera'");
            target.mCameraBtn = finder.castView(view, R.id.uploadimage_camera_btn, "field 'mCameraBtn'");
            cameraBtnView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.clickCamera();
                }
            });
            view = finder.findRequiredView(source, R.id.uploadimage_local_btn, "field 'mLocalBtn' and method 'clickLocal'");
            target.mLocalBtn = finder.castView(view, R.id.uploadimage_local_btn, "field 'mLocalBtn'");
            localBtnView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.clickLocal();
                }
            });
            view = finder.findRequiredView(source, R.id.uploadimage_skip_btn, "field 'mSkipBtn' and method 'clickSkip'");
            target.mSkipBtn = finder.castView(view, R.id.uploadimage_skip_btn, "field 'mSkipBtn'");
            skipBtnView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.clickSkip();
                }
            });
        }

        /**
         * Throws if unbind already ran, since target is set to null at its end.
         */
        @Override public void unbind() {
            if (target == null) throw new IllegalStateException("Bindings already cleared.");

            target.mToolbar = null;
            target.userImage = null;
            target.mSubmitBtn = null;
            target.mCameraBtn = null;
            target.mLocalBtn = null;
            target.mSkipBtn = null;

            // Detaching the listeners keeps the buttons from calling into an activity that has
            // been unbound.
            submitBtnView.setOnClickListener(null);
            submitBtnView = null;
            cameraBtnView.setOnClickListener(null);
            cameraBtnView = null;
            localBtnView.setOnClickListener(null);
            localBtnView = null;
            skipBtnView.setOnClickListener(null);
            skipBtnView = null;

            this.target = null;
        }
    }
}
