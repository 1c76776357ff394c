/*
 * Looks up the image, message and time views of a MilestoneCustomView by id and assigns them to
 * its fields. On unbind it sets them back to null. Each binder allows one unbind.
 */
package com.ralverio.gtsport.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralverio.gtsport.R;

public class MilestoneCustomView_ViewBinding implements Unbinder {
    private MilestoneCustomView target;

    @UiThread
    public MilestoneCustomView_ViewBinding(MilestoneCustomView target) {
        // The view is used as its own search root.
        this(target, target);
    }

    @UiThread
    public MilestoneCustomView_ViewBinding(MilestoneCustomView target, View source) {
        this.target = target;

        // Each lookup fails at bind time if the id is missing from the layout or the view has
        // another type, so a layout edit that renames an id shows up at once.
        target.milestoneImage = Utils.findRequiredViewAsType(source, R.id.milestone_image, "field 'milestoneImage'", SimpleDraweeView.class);
        target.milestoneMessage = Utils.findRequiredViewAsType(source, R.id.milestone_message, "field 'milestoneMessage'", TextView.class);
        target.milestoneCreatedTime = Utils.findRequiredViewAsType(source, R.id.milestone_created_time, "field 'milestoneCreatedTime'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MilestoneCustomView target = this.target;
        // A second unbind throws because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the view's references to its children.
        target.milestoneImage = null;
        target.milestoneMessage = null;
        target.milestoneCreatedTime = null;
    }
}
