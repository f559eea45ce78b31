/*
 * Fills the view fields of a SearchUserActivity from its layout and wires its submit button to
 * clickSubmit, then clears the same fields again on unbind. bind hands all the work to
 * InnerUnbinder: its constructor looks up each view by id, and its unbind undoes that. unbind can
 * run only once per binding.
 */
package com.zaldenix.voa.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zaldenix.voa.R;

public class SearchUserActivity$$ViewBinder<T extends SearchUserActivity> implements ViewBinder<T> {

  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends SearchUserActivity> implements Unbinder {
    protected T target;

    /**
     * Kept so that unbind can detach the click listener from the same button it was set on.
     */
    private View submitButtonView;

    protected InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // Every lookup here is required, so the activity's layout must hold all five ids with these
      // view types plus the submit button.
      target.mToolbar = finder.findRequiredViewAsType(source, R.id.searchuser_toolbar, "field 'mToolbar'", Toolbar.class);
      target.listView = finder.findRequiredViewAsType(source, R.id.searchuser_result_lv, "field 'listView'", ListView.class);
      target.searchWhereSpinner = finder.findRequiredViewAsType(source, R.id.searchuser_range_spinner, "field 'searchWhereSpinner'", Spinner.class);
      target.editText = finder.findRequiredViewAsType(source, R.id.searchuser_input_edt, "field 'editText'", EditText.class);
      target.shake_text = finder.findRequiredViewAsType(source, R.id.searchuser_hugehint_tv, "field 'shake_text'", TextView.class);
      View view = finder.findRequiredView(source, R.id.searchuser_submit_btn, "method 'clickSubmit'");
      submitButtonView = view;
      // The debouncing listener guards against rapid repeated taps and passes each accepted tap to
      // clickSubmit.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.clickSubmit();
        }
      });
    }

    @Override
    public void unbind() {
      // A null target marks a binding already undone, so a second unbind throws instead of passing
      // silently.
      if (this.target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mToolbar = null;
      target.listView = null;
      target.searchWhereSpinner = null;
      target.editText = null;
      target.shake_text = null;

      submitButtonView.setOnClickListener(null);
      submitButtonView = null;

      this.target = null;
    }
  }
}
