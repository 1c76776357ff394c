/*
 * Binds the three child views of `ProfileValueStatCustomView` (value text, unit text and
 * background image) by id from the source view into the target's fields, and nulls them on
 * `unbind`. The one-argument constructor treats the target itself as the source.
 */
package com.ralverio.gtsport.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralverio.gtsport.R;

public class ProfileValueStatCustomView_ViewBinding implements Unbinder {
  private ProfileValueStatCustomView target;

  @UiThread
  public ProfileValueStatCustomView_ViewBinding(ProfileValueStatCustomView target) {
    this(target, target);
  }

  @UiThread
  public ProfileValueStatCustomView_ViewBinding(ProfileValueStatCustomView target, View source) {
    this.target = target;

    // Each lookup throws if its id is absent from the inflated layout or has the wrong type. The
    // layout and these ids must therefore stay in step.
    target.profileValueStatTextValue = Utils.findRequiredViewAsType(source, R.id.profile_value_stat_text_value, "field 'profileValueStatTextValue'", TextView.class);
    target.profileValueStatUnitTextKey = Utils.findRequiredViewAsType(source, R.id.profile_value_stat_unit_text_key, "field 'profileValueStatUnitTextKey'", TextView.class);
    target.profileValueStatBackgroundImage = Utils.findRequiredViewAsType(source, R.id.profile_value_stat_background_image, "field 'profileValueStatBackgroundImage'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProfileValueStatCustomView target = this.target;
    // Clearing `target` before the fields makes a second `unbind` throw instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.profileValueStatTextValue = null;
    target.profileValueStatUnitTextKey = null;
    target.profileValueStatBackgroundImage = null;
  }
}
