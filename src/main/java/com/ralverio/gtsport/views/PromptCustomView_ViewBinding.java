/*
 * Binds the six child views of `PromptCustomView` by id from the source view into the target's
 * fields, and clears all six on `unbind`: title, message, action button box, image, footer link
 * row and progress bar. The one-argument constructor uses the target as its own source view.
 */
package com.ralverio.gtsport.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralverio.gtsport.R;

public class PromptCustomView_ViewBinding implements Unbinder {
  private PromptCustomView target;

  @UiThread
  public PromptCustomView_ViewBinding(PromptCustomView target) {
    this(target, target);
  }

  @UiThread
  public PromptCustomView_ViewBinding(PromptCustomView target, View source) {
    this.target = target;

    // Each call throws at once if its id is missing or has another type, naming the field in the
    // message. A layout change therefore fails at bind time rather than inside `updateFields`.
    target.promptTitle = Utils.findRequiredViewAsType(source, R.id.prompt_title, "field 'promptTitle'", TextView.class);
    target.promptMessage = Utils.findRequiredViewAsType(source, R.id.prompt_message, "field 'promptMessage'", TextView.class);
    target.promptActionButtonBox = Utils.findRequiredViewAsType(source, R.id.prompt_action_button_box, "field 'promptActionButtonBox'", LinearLayout.class);
    target.promptImage = Utils.findRequiredViewAsType(source, R.id.prompt_image, "field 'promptImage'", ImageView.class);
    target.promptFooterLinks = Utils.findRequiredViewAsType(source, R.id.prompt_footer_links, "field 'promptFooterLinks'", LinearLayout.class);
    target.promptProgressBar = Utils.findRequiredViewAsType(source, R.id.prompt_progress_bar, "field 'promptProgressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PromptCustomView target = this.target;
    // The stored target is cleared before the fields, so a repeated `unbind` throws instead of
    // running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this these fields are null, so `updateFields` must not run on the view again until it
    // is rebound.
    target.promptTitle = null;
    target.promptMessage = null;
    target.promptActionButtonBox = null;
    target.promptImage = null;
    target.promptFooterLinks = null;
    target.promptProgressBar = null;
  }
}
