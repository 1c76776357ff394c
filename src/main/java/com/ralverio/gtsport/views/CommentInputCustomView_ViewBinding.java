/*
 * Copies five child views of a CommentInputCustomView into its fields, looking each up by resource
 * id, and sets those fields back to null on unbind. Each lookup throws if the id is absent or the
 * view has another class, so construction succeeds only when the layout has all five.
 */
package com.ralverio.gtsport.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralverio.gtsport.R;

public class CommentInputCustomView_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; the null value is what marks the bindings as cleared.
   */
  private CommentInputCustomView target;

  @UiThread
  public CommentInputCustomView_ViewBinding(CommentInputCustomView target) {
    // The view itself serves as the root searched for its children.
    this(target, target);
  }

  @UiThread
  public CommentInputCustomView_ViewBinding(CommentInputCustomView target, View source) {
    this.target = target;

    // The quoted field name is only used in the error message when this lookup fails.
    target.commentInputCreatorImage = Utils.findRequiredViewAsType(source, R.id.comment_input_creator_image, "field 'commentInputCreatorImage'", SimpleDraweeView.class);
    target.commentInputTextEntry = Utils.findRequiredViewAsType(source, R.id.comment_input_text_entry, "field 'commentInputTextEntry'", EditText.class);
    target.commentInputTextContainer = Utils.findRequiredViewAsType(source, R.id.comment_input_text_container, "field 'commentInputTextContainer'", TextInputLayout.class);
    target.commentInputActionButtonBox = Utils.findRequiredViewAsType(source, R.id.comment_input_action_button_box, "field 'commentInputActionButtonBox'", LinearLayout.class);
    target.commentInputTopBorder = Utils.findRequiredViewAsType(source, R.id.comment_input_top_border, "field 'commentInputTopBorder'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommentInputCustomView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a repeated unbind fails at the check above.
    this.target = null;

    target.commentInputCreatorImage = null;
    target.commentInputTextEntry = null;
    target.commentInputTextContainer = null;
    target.commentInputActionButtonBox = null;
    target.commentInputTopBorder = null;
  }
}
