/*
 * Binds the fragment's question text, three answer texts and three tick images to views found in
 * the given source, and clears them again. bind hands everything to an InnerUnbinder, whose
 * constructor looks up each view by id and stores it on the fragment. unbind later nulls those
 * fields and the unbinder's own target reference, so calling it a second time throws.
 */
package com.zaldenix.voa.activity.fragmentnew;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zaldenix.voa.R;

public class StudyBBCTestFragment$$ViewBinder<T extends StudyBBCTestFragment> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        // All lookups happen in the constructor, so a missing view fails at bind time rather than
        // on first use.
        return new InnerUnbinder<>(target, finder, source);
    }

    protected static class InnerUnbinder<T extends StudyBBCTestFragment> implements Unbinder {
        protected T target;

        protected InnerUnbinder(T target, Finder finder, Object source) {
            this.target = target;
            // Each view is required; the quoted string names the field in the error raised when
            // its id is absent.
            target.question = finder.findRequiredViewAsType(source, R.id.textView_answer_question_info, "field 'question'", TextView.class);
            target.answer0 = finder.findRequiredViewAsType(source, R.id.textView_answer_answer1_info, "field 'answer0'", TextView.class);
            target.answer1 = finder.findRequiredViewAsType(source, R.id.textView_answer_answer2_info, "field 'answer1'", TextView.class);
            target.answer2 = finder.findRequiredViewAsType(source, R.id.textView_answer_answer3_info, "field 'answer2'", TextView.class);
            target.tick0 = finder.findRequiredViewAsType(source, R.id.answer1_tick, "field 'tick0'", ImageView.class);
            target.tick1 = finder.findRequiredViewAsType(source, R.id.answer2_tick, "field 'tick1'", ImageView.class);
            target.tick2 = finder.findRequiredViewAsType(source, R.id.answer3_tick, "field 'tick2'", ImageView.class);
        }

        @Override
        public void unbind() {
            T target = this.target;
            // target is set to null at the end of unbind, so this check is what turns a repeated
            // unbind into an error.
            if (target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            }
            target.question = null;
            target.answer0 = null;
            target.answer1 = null;
            target.answer2 = null;
            target.tick0 = null;
            target.tick1 = null;
            target.tick2 = null;
            this.target = null;
        }
    }
}
