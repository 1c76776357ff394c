/*
 * Connects the widget fields of UGCItemCompactCustomView to the views in its hierarchy, and
 * releases them again. The constructor looks up each id in source and assigns the result to the
 * matching field. unbind then clears the fields, and it may succeed only once for each binding
 * object.
 */
package com.ralverio.gtsport.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralverio.gtsport.R;

/**
 * Holds the bound view until unbind; a null target marks a binding that has already been cleared.
 */
public class UGCItemCompactCustomView_ViewBinding implements Unbinder {
  private UGCItemCompactCustomView target;

  @UiThread
  public UGCItemCompactCustomView_ViewBinding(UGCItemCompactCustomView target) {
    // Passing the view as its own source means every id is searched within the view's own child
    // hierarchy.
    this(target, target);
  }

  @UiThread
  public UGCItemCompactCustomView_ViewBinding(UGCItemCompactCustomView target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if an id is absent or its view has another type. The quoted
    // field name only serves to make that error message readable.
    target.photoImage = Utils.findRequiredViewAsType(source, R.id.photo_image, "field 'photoImage'", SimpleDraweeView.class);
    target.photoCreatorImage = Utils.findRequiredViewAsType(source, R.id.photo_creator_image, "field 'photoCreatorImage'", SimpleDraweeView.class);
    target.photoCreatorName = Utils.findRequiredViewAsType(source, R.id.photo_creator_name, "field 'photoCreatorName'", TextView.class);
    target.photoLikeIcon = Utils.findRequiredViewAsType(source, R.id.photo_like_icon, "field 'photoLikeIcon'", ImageView.class);
    target.photoLikeNumber = Utils.findRequiredViewAsType(source, R.id.photo_like_number, "field 'photoLikeNumber'", TextView.class);
    target.photoCommentIcon = Utils.findRequiredViewAsType(source, R.id.photo_comment_icon, "field 'photoCommentIcon'", ImageView.class);
    target.photoCommentNumber = Utils.findRequiredViewAsType(source, R.id.photo_comment_number, "field 'photoCommentNumber'", TextView.class);
    target.photoShareIcon = Utils.findRequiredViewAsType(source, R.id.photo_share_icon, "field 'photoShareIcon'", ImageView.class);
    target.photoShareNumber = Utils.findRequiredViewAsType(source, R.id.photo_share_number, "field 'photoShareNumber'", TextView.class);
    target.photoSocialButtonBox = Utils.findRequiredViewAsType(source, R.id.photo_social_button_box, "field 'photoSocialButtonBox'", LinearLayout.class);
    target.photoCaptionBox = Utils.findRequiredViewAsType(source, R.id.photo_caption_box, "field 'photoCaptionBox'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UGCItemCompactCustomView target = this.target;
    // Clearing target before the fields means a second unbind call fails with
    // IllegalStateException instead of silently running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the custom view's references to its child widgets. Any later use
    // of these fields needs a new binding first.
    target.photoImage = null;
    target.photoCreatorImage = null;
    target.photoCreatorName = null;
    target.photoLikeIcon = null;
    target.photoLikeNumber = null;
    target.photoCommentIcon = null;
    target.photoCommentNumber = null;
    target.photoShareIcon = null;
    target.photoShareNumber = null;
    target.photoSocialButtonBox = null;
    target.photoCaptionBox = null;
  }
}
