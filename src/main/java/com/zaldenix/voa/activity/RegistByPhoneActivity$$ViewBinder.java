/*
 * Wires RegistByPhoneActivity's views and click handlers from a layout, and clears them again on
 * unbind. Seven views are looked up by id and stored in the activity's fields. Three of them also
 * get debounced click listeners that call clickGetVCode, clickNext and clickToEmail. The inner
 * unbinder keeps its own references to those three clickable views, so it can detach their
 * listeners later without going through the activity.
 */
package com.zaldenix.voa.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zaldenix.voa.R;

public class RegistByPhoneActivity$$ViewBinder<T extends RegistByPhoneActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends RegistByPhoneActivity> implements Unbinder {
    protected T target;

    /**
     * Kept so that unbind can remove this listener after the activity's field has already been
     * nulled.
     */
    private View getVerifyCodeBtnView;

    private View nextBtnView;

    private View toEmailTvView;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      // Each required lookup fails if the id is absent or has the wrong type; the quoted text
      // names the field in that error.
      target.mToolbar = finder.findRequiredViewAsType(source, R.id.registerbyphone_toolbar, "field 'mToolbar'", Toolbar.class);
      target.mPhoneNumEdt = finder.findRequiredViewAsType(source, R.id.registerbyphone_phonenum_edt, "field 'mPhoneNumEdt'", EditText.class);
      target.mVerifyCodeEdt = finder.findRequiredViewAsType(source, R.id.registerbyphone_vcode_edt, "field 'mVerifyCodeEdt'", EditText.class);
      // Fetched as a plain View first, so the same view can be cast into the Button field and also
      // given a click listener.
      view = finder.findRequiredView(source, R.id.registerbyphone_getcode_btn, "field 'mGetVerifyCodeBtn' and method 'clickGetVCode'");
      target.mGetVerifyCodeBtn = finder.castView(view, R.id.registerbyphone_getcode_btn, "field 'mGetVerifyCodeBtn'");
      getVerifyCodeBtnView = view;
      // Debouncing drops further clicks that arrive in quick succession, so a rapid double tap
      // does not start two code requests.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.clickGetVCode();
        }
      });
      view = finder.findRequiredView(source, R.id.registerbyphone_next_btn, "field 'mNextBtn' and method 'clickNext'");
      target.mNextBtn = finder.castView(view, R.id.registerbyphone_next_btn, "field 'mNextBtn'");
      nextBtnView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.clickNext();
        }
      });
      view = finder.findRequiredView(source, R.id.registerbyphone_toemail_tv, "field 'mToEmailTv' and method 'clickToEmail'");
      target.mToEmailTv = finder.castView(view, R.id.registerbyphone_toemail_tv, "field 'mToEmailTv'");
      toEmailTvView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.clickToEmail();
        }
      });
      target.mProtocolTv = finder.findRequiredViewAsType(source, R.id.registerbyphone_protocol_tv, "field 'mProtocolTv'", TextView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A second unbind throws, because target is set to null at the end of the first one.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mToolbar = null;
      target.mPhoneNumEdt = null;
      target.mVerifyCodeEdt = null;
      target.mGetVerifyCodeBtn = null;
      target.mNextBtn = null;
      target.mToEmailTv = null;
      target.mProtocolTv = null;

      // The listeners hold the activity through target, so they are cleared before the view
      // references are dropped.
      getVerifyCodeBtnView.setOnClickListener(null);
      getVerifyCodeBtnView = null;
      nextBtnView.setOnClickListener(null);
      nextBtnView = null;
      toEmailTvView.setOnClickListener(null);
      toEmailTvView = null;

      this.target = null;
    }
  }
}
