package com.zaldenix.voa.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zaldenix.voa.R;

public class UpLoadImageActivity$$ViewBinder<T extends UpLoadImageActivity> implements ViewBinder<T> {
    @Override public Unbinder bind(final Finder finder, final T target, Object source) {
        return new InnerUnbinder<>(target, finder, source);
    }

    /**
     * Keeps the four button views so unbind can remove their click listeners after the target's
     * fields have been nulled.
     */
    protected static class InnerUnbinder<T extends UpLoadImageActivity> implements Unbinder {
        protected T target;

        private View view2131755319;

        private View view2131755321;

        private View view2131755322;

        private View view2131755323;

        /**
         * findRequiredView throws for any id missing from source, so the layout must contain all
         * six ids or binding fails here.
         */
        protected InnerUnbinder(final T target, Finder finder, Object source) {
            this.target = target;

            View view;
            target.mToolbar = finder.findRequiredViewAsType(source, R.id.uploadimage_toolbar, "field 'mToolbar'", Toolbar.class);
            target.userImage = finder.findRequiredViewAsType(source, R.id.uploadimage_user_iv, "field 'userImage'", ImageView.class);
            view = finder.findRequiredView(source, R.id.uploadimage_submit_btn, "field 'mSubmitBtn' and method 'clickSubmit'");
            target.mSubmitBtn = (Button) finder.castView(view, R.id.uploadimage_submit_btn, "field 'mSubmitBtn'");
            view2131755319 = view;
            // Debounced, so taps on submit that arrive before the previous click is handled are
            // dropped.
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.clickSubmit();
                }
            });
            view = finder.findRequiredView(source, R.id.uploadimage_camera_btn, "field 'mCameraBtn' and method 'clickCamera'");
            target.mCameraBtn = (Button) finder.castView(view, R.id.uploadimage_camera_btn, "field 'mCameraBtn'");
            view2131755321 = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.clickCamera();
                }
            });
            view = finder.findRequiredView(source, R.id.uploadimage_local_btn, "field 'mLocalBtn' and method 'clickLocal'");
            target.mLocalBtn = (Button) finder.castView(view, R.id.uploadimage_local_btn, "field 'mLocalBtn'");
            view2131755322 = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.clickLocal();
                }
            });
            view = finder.findRequiredView(source, R.id.uploadimage_skip_btn, "field 'mSkipBtn' and method 'clickSkip'");
            target.mSkipBtn = (Button) finder.castView(view, R.id.uploadimage_skip_btn, "field 'mSkipBtn'");
            view2131755323 = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.clickSkip();
                }
            });
        }

        @Override public void unbind() {
            // A second unbind throws instead of silently doing nothing.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");

            target.mToolbar = null;
            target.userImage = null;
            target.mSubmitBtn = null;
            target.mCameraBtn = null;
            target.mLocalBtn = null;
            target.mSkipBtn = null;

            view2131755319.setOnClickListener(null);
            view2131755319 = null;
            view2131755321.setOnClickListener(null);
            view2131755321 = null;
            view2131755322.setOnClickListener(null);
            view2131755322 = null;
            view2131755323.setOnClickListener(null);
            view2131755323 = null;

            // Cleared last, so the guard above only trips once every listener has been removed.
            this.target = null;
        }
    }
}
