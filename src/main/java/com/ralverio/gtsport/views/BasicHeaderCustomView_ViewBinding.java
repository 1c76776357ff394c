/*
 * Butter Knife binding that fills BasicHeaderCustomView's title and divider fields from the source
 * view's children by id, checking each view's type, and nulls both in unbind. The one-argument
 * constructor uses the target as its own source.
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

public class BasicHeaderCustomView_ViewBinding implements Unbinder {
  private BasicHeaderCustomView target;

  @UiThread
  public BasicHeaderCustomView_ViewBinding(BasicHeaderCustomView target) {
    this(target, target);
  }

  @UiThread
  public BasicHeaderCustomView_ViewBinding(BasicHeaderCustomView target, View source) {
    this.target = target;

    // A missing id or a view of the wrong class makes this throw, so the layout must hold both
    // views.
    target.basicHeaderTitle = Utils.findRequiredViewAsType(source, R.id.basic_header_title, "field 'basicHeaderTitle'", TextView.class);
    target.basicHeaderDivider = Utils.findRequiredViewAsType(source, R.id.basic_header_divider, "field 'basicHeaderDivider'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BasicHeaderCustomView target = this.target;
    // Clearing target before the fields makes any later unbind call throw IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.basicHeaderTitle = null;
    target.basicHeaderDivider = null;
  }
}
