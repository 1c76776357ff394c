/*
 * Butter Knife binding for ActionsInputSecondaryCustomView. On construction it finds
 * actions_input_secondary_actions_box under the source and assigns it to the target's field, and
 * unbind nulls that field; unbind can run only once.
 */
package com.ralverio.gtsport.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralverio.gtsport.R;

public class ActionsInputSecondaryCustomView_ViewBinding implements Unbinder {
  private ActionsInputSecondaryCustomView target;

  @UiThread
  public ActionsInputSecondaryCustomView_ViewBinding(ActionsInputSecondaryCustomView target) {
    // The target doubles as the root searched for the bound view.
    this(target, target);
  }

  @UiThread
  public ActionsInputSecondaryCustomView_ViewBinding(ActionsInputSecondaryCustomView target,
      View source) {
    this.target = target;

    target.actionsInputSecondaryActionsBox = Utils.findRequiredViewAsType(source, R.id.actions_input_secondary_actions_box, "field 'actionsInputSecondaryActionsBox'", ActionsInputSecondaryCustomView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActionsInputSecondaryCustomView target = this.target;
    // A second unbind finds target already null and throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.actionsInputSecondaryActionsBox = null;
  }
}
