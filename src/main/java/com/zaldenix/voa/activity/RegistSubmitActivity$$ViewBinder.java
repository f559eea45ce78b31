/*
 * Binds the registration-submit screen's toolbar, two text fields and submit button into a
 * RegistSubmitActivity, and sends clicks on the button to its clickSubmit method through a
 * debouncing listener. bind only builds an InnerUnbinder, and its constructor does every lookup.
 * The Unbinder it returns later clears those fields and detaches the listener, and it can be used
 * once only.
 */
package com.zaldenix.voa.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zaldenix.voa.R;

public class RegistSubmitActivity$$ViewBinder<T extends RegistSubmitActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends RegistSubmitActivity> implements Unbinder {
    protected T target;

    /**
     * Kept only so that unbind can remove the click listener after target.submitButton has been
     * set to null.
     */
    private View submitButtonView;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      target.mToolbar = finder.findRequiredViewAsType(source, R.id.registsubmit_toolbar, "field 'mToolbar'", Toolbar.class);
      target.userNameEditText = finder.findRequiredViewAsType(source, R.id.registsubmit_username_edt, "field 'userNameEditText'", EditText.class);
      target.passWordEditText = finder.findRequiredViewAsType(source, R.id.registsubmit_pwd_edt, "field 'passWordEditText'", EditText.class);
      // The view is fetched as a plain View and then cast, so one lookup serves both the field and
      // the click listener. The description names both, so a missing view reports what needed it.
      view = finder.findRequiredView(source, R.id.registsubmit_submit_btn, "field 'submitButton' and method 'clickSubmit'");
      target.submitButton = finder.castView(view, R.id.registsubmit_submit_btn, "field 'submitButton'");
      submitButtonView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.clickSubmit();
        }
      });
    }

    @Override
    public void unbind() {
      T target = this.target;
      // unbind sets target to null at its end, so a second call lands here and throws; bindings
      // are cleared at most once.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mToolbar = null;
      target.userNameEditText = null;
      target.passWordEditText = null;
      target.submitButton = null;

      submitButtonView.setOnClickListener(null);
      submitButtonView = null;

      this.target = null;
    }
  }
}
