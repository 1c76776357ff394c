/*
 * Looks up the `SimpleDraweeView` with id `profile_value_image` in the source view, stores it in
 * the target's field, and clears it again on `unbind`. The one-argument constructor uses the
 * target itself as the source view.
 */
package com.ralverio.gtsport.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralverio.gtsport.R;

public class ProfileValueImageCustomView_ViewBinding implements Unbinder {
  private ProfileValueImageCustomView target;

  @UiThread
  public ProfileValueImageCustomView_ViewBinding(ProfileValueImageCustomView target) {
    this(target, target);
  }

  @UiThread
  public ProfileValueImageCustomView_ViewBinding(ProfileValueImageCustomView target,
      View source) {
    this.target = target;

    // `findRequiredViewAsType` throws at bind time if the id is missing or the view is not a
    // `SimpleDraweeView`. The quoted field name goes into the error message.
    target.profileValueImageView = Utils.findRequiredViewAsType(source, R.id.profile_value_image, "field 'profileValueImageView'", SimpleDraweeView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProfileValueImageCustomView target = this.target;
    // Each binding can be unbound once; clearing `target` makes a second call throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.profileValueImageView = null;
  }
}
