/*
 * Binds the title text view and the spinner of SelectionInputCustomView by id, throwing if either
 * is missing or of another type. unbind nulls both fields and throws if it is called a second
 * time.
 */
package com.ralverio.gtsport.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralverio.gtsport.R;
import com.ralverio.gtsport.utility.CustomSpinner;

public class SelectionInputCustomView_ViewBinding implements Unbinder {
    private SelectionInputCustomView target;

    @UiThread
    public SelectionInputCustomView_ViewBinding(SelectionInputCustomView target) {
        // The view itself is the root for both lookups.
        this(target, target);
    }

    @UiThread
    public SelectionInputCustomView_ViewBinding(SelectionInputCustomView target, View source) {
        this.target = target;

        target.selectionInputTitle = Utils.findRequiredViewAsType(source, R.id.selection_input_title, "field 'selectionInputTitle'", TextView.class);
        target.selectionInputSpinner = Utils.findRequiredViewAsType(source, R.id.selection_input_spinner, "field 'selectionInputSpinner'", CustomSpinner.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SelectionInputCustomView target = this.target;
        // Bindings can be cleared only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.selectionInputTitle = null;
        target.selectionInputSpinner = null;
    }
}
