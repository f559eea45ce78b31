/*
 * Connects LoginActivity to its layout. bind creates an InnerUnbinder, whose constructor looks up
 * each required view by id, stores it in the activity's fields, and attaches click and
 * checked-change listeners that call the activity's handlers. unbind undoes all of this, so it
 * must run at most once for each bind.
 */
package com.zaldenix.voa.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zaldenix.voa.R;

public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ViewBinder<T> {
    @Override  
    public Unbinder bind(final Finder finder, final T target, Object source) {
        return new InnerUnbinder<>(target, finder, source);
    }

    /**
     * Keeps the views that carry listeners so that unbind can detach those listeners later.
     */
    protected static class InnerUnbinder<T extends LoginActivity> implements Unbinder {
		protected T target;

		private View registerBtnView;

		private View loginBtnView;

		private View autoLoginView;

		protected InnerUnbinder(T target, Finder finder, Object source) {
			this.target = target;

			target.mToolbar = finder.findRequiredViewAsType(source, R.id.login_toolbar, "field 'mToolbar'", Toolbar.class);
			View view;
			// The description string names the field and method for the error raised when the id
			// is absent from the layout.
			view = finder.findRequiredView(source, R.id.login_register_btn, "field 'mRegisterBtn' and method 'clickRegister'");
			target.mRegisterBtn = finder.castView(view, R.id.login_register_btn, "field 'mRegisterBtn'");
			registerBtnView = view;
			// The debouncing listener drops rapid repeat clicks, so clickRegister is not run twice
			// for one burst of taps.
			view.setOnClickListener(new DebouncingOnClickListener() {

				@Override
				public void doClick(View p0) {
					target.clickRegister();

				}
			});

			view = finder.findRequiredView(source, R.id.login_login_btn, "field 'loginBtn' and method 'clickLogin'");
			target.loginBtn = finder.castView(view, R.id.login_login_btn, "field 'loginBtn'");
			loginBtnView = view;
			view.setOnClickListener(new DebouncingOnClickListener() {

				@Override
				public void doClick(View p0) {
					target.clickLogin();

				}
			});
			target.userNameET = finder.findRequiredViewAsType(source, R.id.login_username_edt, "field 'userNameET'", EditText.class);
			target.userPwdET = finder.findRequiredViewAsType(source, R.id.login_pwd_edt, "field 'userPwdET'", EditText.class);
			view = finder.findRequiredView(source, R.id.login_auto_checkbox, "field 'autoLogin' and method 'checkAutoLogin'");
			target.autoLogin = finder.castView(view, R.id.login_auto_checkbox, "field 'autoLogin'");
			autoLoginView = view;
			((CompoundButton)autoLoginView).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton p0, boolean p1) {
					target.checkAutoLogin(p1);

				}
			});
			target.findPassword = finder.findRequiredViewAsType(source, R.id.login_resetpwd_tv, "field 'findPassword'", TextView.class);
		}

		@Override
		public void unbind() {
			T target = this.target;
			// A second unbind call fails here, because target was set to null by the first.
			if (target == null) throw new IllegalStateException("Bindings already cleared.");

			target.mToolbar = null;
			target.mRegisterBtn = null;
			target.loginBtn = null;
			target.userNameET = null;
			target.userPwdET = null;
			target.autoLogin = null;
			target.findPassword = null;

			// Detaching the listeners stops the views from keeping references to the activity
			// after unbinding.
			registerBtnView.setOnClickListener(null);
			registerBtnView = null;
			loginBtnView.setOnClickListener(null);
			loginBtnView = null;
			((CompoundButton)autoLoginView).setOnCheckedChangeListener(null);
			autoLoginView = null;

			this.target = null;
		}
    }
}
