/*
 * Connects the text field of an InfoCustomView to its child view by id and later clears it; each
 * binder allows one unbind.
 */
package com.ralverio.gtsport.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralverio.gtsport.R;

public class InfoCustomView_ViewBinding implements Unbinder {
    private InfoCustomView target;

    @UiThread
    public InfoCustomView_ViewBinding(InfoCustomView target) {
        // The view itself is searched for the child.
        this(target, target);
    }

    @UiThread
    public InfoCustomView_ViewBinding(InfoCustomView target, View source) {
        this.target = target;

        // Binding fails at once if the layout lacks this id or the view found is not a TextView.
        target.infoText = Utils.findRequiredViewAsType(source, R.id.info_text, "field 'infoText'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        InfoCustomView target = this.target;
        // Clearing target first makes a second unbind throw instead of repeating.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.infoText = null;
    }
}
