/*
 * Connects the @BindView fields of UGCItemDetailCustomView to their views and later disconnects
 * them. The constructor looks up each id inside source with ButterKnife's
 * Utils.findRequiredViewAsType and assigns the typed view to the matching field. unbind clears
 * those same fields and the stored target. Binding must happen before the view's update code runs,
 * because that code dereferences the fields.
 */
package com.ralverio.gtsport.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralverio.gtsport.R;

import me.relex.photodraweeview.PhotoDraweeView;

public class UGCItemDetailCustomView_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value marks the bindings as already
   * released.
   */
  private UGCItemDetailCustomView target;

  /**
   * Uses the view itself as the source, so every id is searched within the view's own hierarchy.
   */
  @UiThread
  public UGCItemDetailCustomView_ViewBinding(UGCItemDetailCustomView target) {
    this(target, target);
  }

  @UiThread
  public UGCItemDetailCustomView_ViewBinding(UGCItemDetailCustomView target, View source) {
    this.target = target;

    // Each lookup throws an IllegalStateException, using the description string to name the field,
    // if the id is missing from source or the view found has another type. A layout lacking any of
    // these seventeen views therefore fails at bind time rather than later.
    target.contentItemDetailPhotoImage = Utils.findRequiredViewAsType(source, R.id.content_item_detail_photo_image, "field 'contentItemDetailPhotoImage'", PhotoDraweeView.class);
    target.contentItemDetailCreatorImage = Utils.findRequiredViewAsType(source, R.id.content_item_detail_creator_image, "field 'contentItemDetailCreatorImage'", SimpleDraweeView.class);
    target.contentItemDetailUserName = Utils.findRequiredViewAsType(source, R.id.content_item_detail_user_name, "field 'contentItemDetailUserName'", TextView.class);
    target.contentItemDetailCreatedTime = Utils.findRequiredViewAsType(source, R.id.content_item_detail_created_time, "field 'contentItemDetailCreatedTime'", TextView.class);
    target.contentItemDetailUserBox = Utils.findRequiredViewAsType(source, R.id.content_item_detail_user_box, "field 'contentItemDetailUserBox'", LinearLayout.class);
    target.contentItemDetailHeaderBox = Utils.findRequiredViewAsType(source, R.id.content_item_detail_header_box, "field 'contentItemDetailHeaderBox'", LinearLayout.class);
    target.contentItemDetailActionButtonBox = Utils.findRequiredViewAsType(source, R.id.content_item_detail_action_button_box, "field 'contentItemDetailActionButtonBox'", LinearLayout.class);
    target.contentItemDetailFrame = Utils.findRequiredViewAsType(source, R.id.content_item_detail_frame, "field 'contentItemDetailFrame'", RelativeLayout.class);
    target.contentItemDetailContentTypeIcon = Utils.findRequiredViewAsType(source, R.id.content_item_detail_content_type_icon, "field 'contentItemDetailContentTypeIcon'", ImageView.class);
    target.contentItemDetailTitle = Utils.findRequiredViewAsType(source, R.id.content_item_detail_title, "field 'contentItemDetailTitle'", TextView.class);
    target.contentItemDetailContentTypeBox = Utils.findRequiredViewAsType(source, R.id.content_item_detail_content_type_box, "field 'contentItemDetailContentTypeBox'", LinearLayout.class);
    target.contentItemDetailMessage = Utils.findRequiredViewAsType(source, R.id.content_item_detail_message, "field 'contentItemDetailMessage'", TextView.class);
    target.contentItemDetailMenuButton = Utils.findRequiredViewAsType(source, R.id.content_item_detail_menu_button, "field 'contentItemDetailMenuButton'", ImageButton.class);
    target.contentItemDetailContentTypeName = Utils.findRequiredViewAsType(source, R.id.content_item_detail_content_type_name, "field 'contentItemDetailContentTypeName'", TextView.class);
    target.contentItemDetailGradientTop = Utils.findRequiredViewAsType(source, R.id.content_item_detail_gradient_top, "field 'contentItemDetailGradientTop'", ImageView.class);
    target.contentItemDetailGradientBottom = Utils.findRequiredViewAsType(source, R.id.content_item_detail_gradient_bottom, "field 'contentItemDetailGradientBottom'", ImageView.class);
    target.contentItemDetailGalleryButtonBox = Utils.findRequiredViewAsType(source, R.id.content_item_detail_gallery_button_box, "field 'contentItemDetailGalleryButtonBox'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UGCItemDetailCustomView target = this.target;
    // A second unbind call throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields means any later unbind reaches the check above.
    this.target = null;

    // Only the seventeen bound fields are nulled. topButtonBorder, bottomButtonBorder, ugcItem and
    // the flags keep their values, and any later call into the view's update code would reach
    // these null fields.
    target.contentItemDetailPhotoImage = null;
    target.contentItemDetailCreatorImage = null;
    target.contentItemDetailUserName = null;
    target.contentItemDetailCreatedTime = null;
    target.contentItemDetailUserBox = null;
    target.contentItemDetailHeaderBox = null;
    target.contentItemDetailActionButtonBox = null;
    target.contentItemDetailFrame = null;
    target.contentItemDetailContentTypeIcon = null;
    target.contentItemDetailTitle = null;
    target.contentItemDetailContentTypeBox = null;
    target.contentItemDetailMessage = null;
    target.contentItemDetailMenuButton = null;
    target.contentItemDetailContentTypeName = null;
    target.contentItemDetailGradientTop = null;
    target.contentItemDetailGradientBottom = null;
    target.contentItemDetailGalleryButtonBox = null;
  }
}
