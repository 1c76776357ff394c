/*
 * Assigns CustomButton's three child-view fields from the views with matching ids and clears them
 * again on unbind. The one-argument constructor searches inside the button itself.
 * `findRequiredViewAsType` throws when a view is missing or has the wrong type, so a layout
 * lacking any of these ids fails at binding time instead of later.
 */
package com.ralverio.gtsport.utility;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralverio.gtsport.R;

public class CustomButton_ViewBinding implements Unbinder {
  private CustomButton target;

  @UiThread
  public CustomButton_ViewBinding(CustomButton target) {
    this(target, target);
  }

  @UiThread
  public CustomButton_ViewBinding(CustomButton target, View source) {
    this.target = target;

    target.buttonIcon = Utils.findRequiredViewAsType(source, R.id.button_icon, "field 'buttonIcon'", ImageView.class);
    target.buttonText = Utils.findRequiredViewAsType(source, R.id.button_text, "field 'buttonText'", AppCompatTextView.class);
    target.buttonProgress = Utils.findRequiredViewAsType(source, R.id.button_progress, "field 'buttonProgress'", ProgressBar.class);

  }

  @Override
  @CallSuper
  public void unbind() {
    CustomButton target = this.target;
    // Unbinding works only once: the target is nulled, so a second call throws instead of silently
    // passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields are, so the binding no longer holds the button.
    this.target = null;

    target.buttonIcon = null;
    target.buttonText = null;
    target.buttonProgress = null;
  }
}
