/*
 * Butter Knife binding that finds the actions_input_box child under the source view, stores it on
 * the target, and nulls that field again on unbind.
 */
package com.ralverio.gtsport.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralverio.gtsport.R;

public class ActionsInputCustomView_ViewBinding implements Unbinder {
  private ActionsInputCustomView target;

  @UiThread
  public ActionsInputCustomView_ViewBinding(ActionsInputCustomView target) {
    // The target itself is the root searched for the bound view.
    this(target, target);
  }

  @UiThread
  public ActionsInputCustomView_ViewBinding(ActionsInputCustomView target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view is not an
    // ActionsInputCustomView.
    target.actionsInputBox = Utils.findRequiredViewAsType(source, R.id.actions_input_box, "field 'actionsInputBox'", ActionsInputCustomView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActionsInputCustomView target = this.target;
    // Because target is cleared before the field, a second unbind call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.actionsInputBox = null;
  }
}
