/*
 * Binds the actions box of a ProfileActionsCustomView by id and clears it on unbind; each binder
 * allows one unbind.
 */
package com.ralverio.gtsport.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralverio.gtsport.R;

public class ProfileActionsCustomView_ViewBinding implements Unbinder {
    private ProfileActionsCustomView target;

    @UiThread
    public ProfileActionsCustomView_ViewBinding(ProfileActionsCustomView target) {
        // The view is its own search root.
        this(target, target);
    }

    @UiThread
    public ProfileActionsCustomView_ViewBinding(ProfileActionsCustomView target, View source) {
        this.target = target;

        // Binding fails if the id is missing or the view found is not of the requested class.
        target.actionsInputBox = Utils.findRequiredViewAsType(source, R.id.actions_input_box, "field 'actionsInputBox'", ProfileActionsCustomView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ProfileActionsCustomView target = this.target;
        // A second unbind throws because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.actionsInputBox = null;
    }
}
