/*
 * Wires the VIP center activity's view fields and click handlers to views found through a Finder,
 * and later undoes that wiring. The constructor looks up every required view by id, casts it and
 * stores it in the target's fields. Four clickable views also get debounced listeners that call
 * the target's click methods, and their references are kept here. unbind clears the target fields,
 * detaches those listeners and drops the references; a second call throws.
 */
package com.zaldenix.voa.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zaldenix.voa.R;
import com.zaldenix.voa.activity.widget.NoScrollGridView;

public class VipCenterActivity$$ViewBinder<T extends VipCenterActivity> implements ViewBinder<T> {

  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // All lookup and listener work happens in the InnerUnbinder constructor, so the caller must
    // keep the returned object to call unbind later.
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends VipCenterActivity> implements Unbinder {
    /**
     * Holds the activity until unbind; null here marks the bindings as already cleared.
     */
    protected T target;

    /**
     * Kept separately from the target field so unbind can still reach the view to detach its
     * listener.
     */
    private View loginBtnView;


    private View buyBtnView;


    private View refreshBtnView;


    private View photoView;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      // If the id is missing, the description string names the field in the resulting error; the
      // cast checks the view is a Toolbar.
      target.mToolbar = finder.findRequiredViewAsType(source, R.id.vipcenter_toolbar, "field 'mToolbar'", Toolbar.class);
      target.relativeLayout_noLogin = finder.findRequiredViewAsType(source, R.id.vipcenter_nologin_rl, "field 'relativeLayout_noLogin'", RelativeLayout.class);
      target.relativetLayout_login = finder.findRequiredViewAsType(source, R.id.vipcenter_login_rl, "field 'relativetLayout_login'", RelativeLayout.class);
      View view;
      // One lookup serves both the field and the click method, which is why the description names
      // both.
      view = finder.findRequiredView(source, R.id.vipcenter_login_btn, "field 'loginBtn' and method 'clickLogin'");
      target.loginBtn = finder.castView(view, R.id.vipcenter_login_btn, "field 'loginBtn'");
      loginBtnView = view;
      // The debouncing listener drops repeat clicks that arrive before it re-enables, so a quick
      // double tap runs clickLogin once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.clickLogin();
        }
      });
      view = finder.findRequiredView(source, R.id.vipcenter_buy_btn, "field 'buy' and method 'clickBuy'");
      target.buy = finder.castView(view, R.id.vipcenter_buy_btn, "field 'buy'");
      buyBtnView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.clickBuy();
        }
      });
      view = finder.findRequiredView(source, R.id.vipcenter_refresh_btn, "field 'buy_refresh' and method 'clickRefresh'");
      target.buy_refresh = finder.castView(view, R.id.vipcenter_refresh_btn, "field 'buy_refresh'");
      refreshBtnView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.clickRefresh();
        }
      });
      view = finder.findRequiredView(source, R.id.vipcenter_userphoto_iv, "field 'photo' and method 'clickPhoto'");
      target.photo = finder.castView(view, R.id.vipcenter_userphoto_iv, "field 'photo'");
      photoView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.clickPhoto();
        }
      });
      target.username = finder.findRequiredViewAsType(source, R.id.vipcenter_username_tv, "field 'username'", TextView.class);
      target.state = finder.findRequiredViewAsType(source, R.id.vipcenter_userstate_tv, "field 'state'", TextView.class);
      target.deadline = finder.findRequiredViewAsType(source, R.id.vipcenter_deadline_tv, "field 'deadline'", TextView.class);
      target.viprights = finder.findRequiredViewAsType(source, R.id.vipcenter_rights_gv, "field 'viprights'", NoScrollGridView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // Guards against unbinding twice, since the view references below are already null after the
      // first call.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mToolbar = null;
      target.relativeLayout_noLogin = null;
      target.relativetLayout_login = null;
      target.loginBtn = null;
      target.buy = null;
      target.buy_refresh = null;
      target.photo = null;
      target.username = null;
      target.state = null;
      target.deadline = null;
      target.viprights = null;

      // Each listener is removed before its reference is dropped, so the views no longer call into
      // the activity.
      loginBtnView.setOnClickListener(null);
      loginBtnView = null;
      buyBtnView.setOnClickListener(null);
      buyBtnView = null;
      refreshBtnView.setOnClickListener(null);
      refreshBtnView = null;
      photoView.setOnClickListener(null);
      photoView = null;

      // Cleared last so a failure partway through does not look like a completed unbind.
      this.target = null;
    }
  }
}
