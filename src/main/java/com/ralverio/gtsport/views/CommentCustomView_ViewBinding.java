/*
 * Butter Knife binding for CommentCustomView. It resolves nine child views by id, checks each
 * one's type, and stores them on the target's package-visible fields; unbind nulls all nine and
 * can run only once. The one-argument constructor searches the target itself. The assignments
 * don't depend on each other, but one missing id or wrong type makes the whole bind throw.
 */
package com.ralverio.gtsport.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralverio.gtsport.R;

public class CommentCustomView_ViewBinding implements Unbinder {
  private CommentCustomView target;

  @UiThread
  public CommentCustomView_ViewBinding(CommentCustomView target) {
    this(target, target);
  }

  @UiThread
  public CommentCustomView_ViewBinding(CommentCustomView target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent or the type doesn't match; the quoted
    // field name appears in that error message.
    target.commentCreatedTime = Utils.findRequiredViewAsType(source, R.id.comment_created_time, "field 'commentCreatedTime'", TextView.class);
    target.commentMessage = Utils.findRequiredViewAsType(source, R.id.comment_message, "field 'commentMessage'", TextView.class);
    // The avatar is a Fresco SimpleDraweeView, so the layout entry must be that class.
    target.commentCreatorImage = Utils.findRequiredViewAsType(source, R.id.comment_creator_image, "field 'commentCreatorImage'", SimpleDraweeView.class);
    target.commentCreatorName = Utils.findRequiredViewAsType(source, R.id.comment_creator_name, "field 'commentCreatorName'", TextView.class);
    target.commentButtonBox = Utils.findRequiredViewAsType(source, R.id.comment_button_box, "field 'commentButtonBox'", LinearLayout.class);
    target.commentUserBox = Utils.findRequiredViewAsType(source, R.id.comment_user_box, "field 'commentUserBox'", LinearLayout.class);
    target.commentMenuButton = Utils.findRequiredViewAsType(source, R.id.comment_menu_button, "field 'commentMenuButton'", ImageButton.class);
    target.commentHeaderBox = Utils.findRequiredViewAsType(source, R.id.comment_header_box, "field 'commentHeaderBox'", LinearLayout.class);
    target.commentNumber = Utils.findRequiredViewAsType(source, R.id.comment_number, "field 'commentNumber'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommentCustomView target = this.target;
    // A null target means unbind already ran, so a double unbind fails loudly.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field stops the target from holding on to the child views after unbinding.
    target.commentCreatedTime = null;
    target.commentMessage = null;
    target.commentCreatorImage = null;
    target.commentCreatorName = null;
    target.commentButtonBox = null;
    target.commentUserBox = null;
    target.commentMenuButton = null;
    target.commentHeaderBox = null;
    target.commentNumber = null;
  }
}
