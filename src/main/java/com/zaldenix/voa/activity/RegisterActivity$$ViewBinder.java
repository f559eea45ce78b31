/*
 * Binds the email registration screen's toolbar, four text fields, submit button and
 * phone-registration link into a RegisterActivity. Clicks on the button go to clickSubmit and
 * clicks on the link go to clickToPhone, each through a debouncing listener. bind only builds an
 * InnerUnbinder, whose constructor does the lookups in order; the first required view that is
 * missing stops binding with an exception. unbind reverses the work once: it sets the seven fields
 * to null, detaches both listeners, and throws on a second call.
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

public class RegisterActivity$$ViewBinder<T extends RegisterActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends RegisterActivity> implements Unbinder {
    /**
     * unbind sets this to null, and that is how a repeated unbind is detected.
     */
    protected T target;

    /**
     * Holds the submit view, and toPhoneButtonView holds the phone link. Both are kept only so that
     * unbind can detach their listeners.
     */
    private View regBtnView;

    private View toPhoneButtonView;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      // findRequiredViewAsType checks the view's type as well as finding it, so a layout holding
      // the wrong widget type fails here instead of at a later use.
      target.mToolbar = finder.findRequiredViewAsType(source, R.id.register_toolbar, "field 'mToolbar'", Toolbar.class);
      target.mUsernameEdt = finder.findRequiredViewAsType(source, R.id.register_username_edt, "field 'mUsernameEdt'", EditText.class);
      target.mUserpwdEdt = finder.findRequiredViewAsType(source, R.id.register_pwd_edt, "field 'mUserpwdEdt'", EditText.class);
      target.mRepeatpwdEdt = finder.findRequiredViewAsType(source, R.id.register_repeatpwd_edt, "field 'mRepeatpwdEdt'", EditText.class);
      target.mEmailEdt = finder.findRequiredViewAsType(source, R.id.register_email_edt, "field 'mEmailEdt'", EditText.class);
      // The button needs both a field and a listener. The raw View is fetched once and then cast,
      // so one lookup serves both.
      view = finder.findRequiredView(source, R.id.register_submit_btn, "field 'regBtn' and method 'clickSubmit'");
      target.regBtn = finder.castView(view, R.id.register_submit_btn, "field 'regBtn'");
      regBtnView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.clickSubmit();
        }
      });
      // The local view is reused for the link. regBtnView already holds the submit button, so
      // that reference is not lost.
      view = finder.findRequiredView(source, R.id.register_by_phone_link, "field 'toPhoneButton' and method 'clickToPhone'");
      target.toPhoneButton = finder.castView(view, R.id.register_by_phone_link, "field 'toPhoneButton'");
      toPhoneButtonView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.clickToPhone();
        }
      });
    }

    @Override
    public void unbind() {
      T target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mToolbar = null;
      target.mUsernameEdt = null;
      target.mUserpwdEdt = null;
      target.mRepeatpwdEdt = null;
      target.mEmailEdt = null;
      target.regBtn = null;
      target.toPhoneButton = null;

      // The listeners are removed after the activity's fields are cleared. The views held here
      // keep the references needed for that step.
      regBtnView.setOnClickListener(null);
      regBtnView = null;
      toPhoneButtonView.setOnClickListener(null);
      toPhoneButtonView = null;

      this.target = null;
    }
  }
}
