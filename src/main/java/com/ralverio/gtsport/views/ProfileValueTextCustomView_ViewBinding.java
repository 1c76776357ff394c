package com.ralverio.gtsport.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralverio.gtsport.R;

/**
 * Binds the single text child of ProfileValueTextCustomView.
 */
public class ProfileValueTextCustomView_ViewBinding implements Unbinder {
  private ProfileValueTextCustomView target;

  @UiThread
  public ProfileValueTextCustomView_ViewBinding(ProfileValueTextCustomView target) {
    this(target, target);
  }

  @UiThread
  public ProfileValueTextCustomView_ViewBinding(ProfileValueTextCustomView target,
      View source) {
    this.target = target;

    // Throws at bind time when profile_value_text_text_value is missing or not a TextView.
    target.profileValueTextTextValue = Utils.findRequiredViewAsType(source, R.id.profile_value_text_text_value, "field 'profileValueTextTextValue'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProfileValueTextCustomView target = this.target;
    // Unbinding twice throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.profileValueTextTextValue = null;
  }
}
