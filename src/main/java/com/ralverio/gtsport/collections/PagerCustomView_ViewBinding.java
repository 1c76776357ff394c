/*
 * Binds PagerCustomView's pager field to the GTSViewPager with id pager in the source view, and
 * clears it on unbind.
 */
package com.ralverio.gtsport.collections;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralverio.gtsport.R;

public class PagerCustomView_ViewBinding implements Unbinder
{
  private PagerCustomView target;

  @UiThread
  public PagerCustomView_ViewBinding(PagerCustomView target)
  {
    // With one argument, the target view is also the view searched for the pager.
    this(target, target);
  }

  @UiThread
  public PagerCustomView_ViewBinding(PagerCustomView target, View source)
  {
    this.target = target;

    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", GTSViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind()
  {
    PagerCustomView target = this.target;
    // Throws on a second unbind, since the first one drops the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pager = null;
  }
}
