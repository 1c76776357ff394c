/*
 * Binds the five widget fields of UGCItemCustomView to views found by id and clears them again in
 * unbind, which may succeed only once for each binding object.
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

public class UGCItemCustomView_ViewBinding implements Unbinder {
  private UGCItemCustomView target;

  @UiThread
  public UGCItemCustomView_ViewBinding(UGCItemCustomView target) {
    // Using the view as its own source searches for every id within the view's own hierarchy.
    this(target, target);
  }

  @UiThread
  public UGCItemCustomView_ViewBinding(UGCItemCustomView target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing or has the wrong view type; the quoted field name
    // appears only in that error.
    target.ugcItemImage = Utils.findRequiredViewAsType(source, R.id.ugc_item_image, "field 'ugcItemImage'", SimpleDraweeView.class);
    target.ugcItemContentTypeIcon = Utils.findRequiredViewAsType(source, R.id.ugc_item_content_type_icon, "field 'ugcItemContentTypeIcon'", ImageView.class);
    target.ugcItemContentTypeBox = Utils.findRequiredViewAsType(source, R.id.ugc_item_content_type_box, "field 'ugcItemContentTypeBox'", LinearLayout.class);
    target.ugcItemTitle = Utils.findRequiredViewAsType(source, R.id.ugc_item_title, "field 'ugcItemTitle'", TextView.class);
    target.ugcItemMessage = Utils.findRequiredViewAsType(source, R.id.ugc_item_message, "field 'ugcItemMessage'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UGCItemCustomView target = this.target;
    // target is nulled before the fields, so a repeated unbind fails here with
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ugcItemImage = null;
    target.ugcItemContentTypeIcon = null;
    target.ugcItemContentTypeBox = null;
    target.ugcItemTitle = null;
    target.ugcItemMessage = null;
  }
}
