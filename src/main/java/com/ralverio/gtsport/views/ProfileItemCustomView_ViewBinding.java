/*
 * Connects a ProfileItemCustomView to its title text and its two value boxes by id, and releases
 * them again on unbind. The binding holds its target until the first unbind, which nulls every
 * bound field. A second unbind throws because the target has already been cleared.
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

public class ProfileItemCustomView_ViewBinding implements Unbinder {
  private ProfileItemCustomView target;

  @UiThread
  public ProfileItemCustomView_ViewBinding(ProfileItemCustomView target) {
    // The target is its own search root, so all three ids must exist inside its inflated layout.
    this(target, target);
  }

  @UiThread
  public ProfileItemCustomView_ViewBinding(ProfileItemCustomView target, View source) {
    this.target = target;

    // A missing id or a view of another class fails here, with the quoted field description named
    // in the failure.
    target.profileItemName = Utils.findRequiredViewAsType(source, R.id.profile_item_title, "field 'profileItemName'", TextView.class);
    target.profileItemValueBox = Utils.findRequiredViewAsType(source, R.id.profile_item_value_box, "field 'profileItemValueBox'", LinearLayout.class);
    target.profileItemValueVersusBox = Utils.findRequiredViewAsType(source, R.id.profile_item_value_versus_box, "field 'profileItemValueVersusBox'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProfileItemCustomView target = this.target;
    // Reaching here with no target means unbind already ran for this binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.profileItemName = null;
    target.profileItemValueBox = null;
    target.profileItemValueVersusBox = null;
  }
}
