/*
 * Binds GridContainerView's gridViewOuter field to the LinearLayout with id grid_view found in the
 * source view, and clears it again on unbind.
 */
package com.ralverio.gtsport.collections;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralverio.gtsport.R;

public class GridContainerView_ViewBinding implements Unbinder
{
  private GridContainerView target;

  @UiThread
  public GridContainerView_ViewBinding(GridContainerView target)
  {
    this(target, target);
  }

  @UiThread
  public GridContainerView_ViewBinding(GridContainerView target, View source)
  {
    this.target = target;

    target.gridViewOuter = Utils.findRequiredViewAsType(source, R.id.grid_view, "field 'gridViewOuter'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind()
  {
    GridContainerView target = this.target;
    // A second unbind throws, because the first one drops the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.gridViewOuter = null;
  }
}
