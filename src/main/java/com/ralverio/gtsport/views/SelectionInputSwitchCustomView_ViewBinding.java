/*
 * Binds the view's title and switch-box fields, with the one-argument constructor searching the
 * view itself. unbind may run only once.
 */
package com.ralverio.gtsport.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralverio.gtsport.R;

/**
 * Binds the title and the switch box of a SelectionInputSwitchCustomView and nulls them on unbind.
 */
public class SelectionInputSwitchCustomView_ViewBinding implements Unbinder {
  private SelectionInputSwitchCustomView target;

  @UiThread
  public SelectionInputSwitchCustomView_ViewBinding(SelectionInputSwitchCustomView target) {
    // The view itself is the search root, since its layout's root is this view.
    this(target, target);
  }

  @UiThread
  public SelectionInputSwitchCustomView_ViewBinding(SelectionInputSwitchCustomView target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or has another type; the text names the
    // field in that error.
    target.selectionInputSwitchTitle = Utils.findRequiredViewAsType(source, R.id.selection_input_switch_title, "field 'selectionInputSwitchTitle'", TextView.class);
    target.selectionInputSwitchBox = Utils.findRequiredViewAsType(source, R.id.selection_input_switch_box, "field 'selectionInputSwitchBox'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectionInputSwitchCustomView target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.selectionInputSwitchTitle = null;
    target.selectionInputSwitchBox = null;
  }
}
