/*
 * Connects a ProfileHeaderCustomView to its child views. The constructor looks up each child by
 * resource id under a source view and stores it in the matching field of the target. unbind later
 * sets every one of those fields back to null, so the target stops holding the views. The binding
 * keeps its target only until the first unbind, and a second call throws. Fields ending in Versus
 * mirror their plain counterparts, giving the header a second set of name, flag, country, image,
 * badge, follower and box views.
 */
package com.ralverio.gtsport.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralverio.gtsport.R;

public class ProfileHeaderCustomView_ViewBinding implements Unbinder {
  /**
   * Held only between construction and the first unbind; unbind checks it for null to detect a
   * repeated call.
   */
  private ProfileHeaderCustomView target;

  @UiThread
  public ProfileHeaderCustomView_ViewBinding(ProfileHeaderCustomView target) {
    // Uses the target as its own search root, so every id must resolve somewhere inside the
    // target's view tree.
    this(target, target);
  }

  @UiThread
  public ProfileHeaderCustomView_ViewBinding(ProfileHeaderCustomView target, View source) {
    // Each lookup below fails at once if the id is not found under source or the found view is not
    // of the given class; the quoted field description names the field in that failure's message.
    this.target = target;

    // Lookups have no order dependency on one another, so one can be added or removed without
    // touching the rest, as long as unbind is kept in step.
    target.profileHeaderDriverSmallImageVersus = Utils.findRequiredViewAsType(source, R.id.profile_header_driver_small_image_versus, "field 'profileHeaderDriverSmallImageVersus'", SimpleDraweeView.class);
    target.profileHeaderDriverBadgeImageVersus = Utils.findRequiredViewAsType(source, R.id.profile_header_driver_badge_image_versus, "field 'profileHeaderDriverBadgeImageVersus'", SimpleDraweeView.class);
    target.profileHeaderDriverImageBoxVersus = Utils.findRequiredViewAsType(source, R.id.profile_header_driver_image_box_versus, "field 'profileHeaderDriverImageBoxVersus'", FrameLayout.class);
    target.profileHeaderDriverNameVersus = Utils.findRequiredViewAsType(source, R.id.profile_header_driver_name_versus, "field 'profileHeaderDriverNameVersus'", TextView.class);
    target.profileHeaderDriverFlagImageVersus = Utils.findRequiredViewAsType(source, R.id.profile_header_driver_flag_image_versus, "field 'profileHeaderDriverFlagImageVersus'", SimpleDraweeView.class);
    target.profileHeaderDriverCountryNameVersus = Utils.findRequiredViewAsType(source, R.id.profile_header_driver_country_name_versus, "field 'profileHeaderDriverCountryNameVersus'", TextView.class);
    target.profileHeaderBoxVersus = Utils.findRequiredViewAsType(source, R.id.profile_header_box_versus, "field 'profileHeaderBoxVersus'", LinearLayout.class);
    target.profileHeaderDriverName = Utils.findRequiredViewAsType(source, R.id.profile_header_driver_name, "field 'profileHeaderDriverName'", TextView.class);
    target.profileHeaderDriverFlagImage = Utils.findRequiredViewAsType(source, R.id.profile_header_driver_flag_image, "field 'profileHeaderDriverFlagImage'", SimpleDraweeView.class);
    target.profileHeaderDriverCountryName = Utils.findRequiredViewAsType(source, R.id.profile_header_driver_country_name, "field 'profileHeaderDriverCountryName'", TextView.class);
    target.profileHeaderBox = Utils.findRequiredViewAsType(source, R.id.profile_header_box, "field 'profileHeaderBox'", LinearLayout.class);
    target.profileHeaderInnerBox = Utils.findRequiredViewAsType(source, R.id.profile_header_inner_box, "field 'profileHeaderInnerBox'", LinearLayout.class);
    target.profileHeaderDriverSmallImage = Utils.findRequiredViewAsType(source, R.id.profile_header_driver_small_image, "field 'profileHeaderDriverSmallImage'", SimpleDraweeView.class);
    target.profileHeaderDriverBadgeImage = Utils.findRequiredViewAsType(source, R.id.profile_header_driver_badge_image, "field 'profileHeaderDriverBadgeImage'", SimpleDraweeView.class);
    target.profileHeaderDriverImageBox = Utils.findRequiredViewAsType(source, R.id.profile_header_driver_image_box, "field 'profileHeaderDriverImageBox'", FrameLayout.class);
    target.profileHeaderOuterBox = Utils.findRequiredViewAsType(source, R.id.profile_header_outer_box, "field 'profileHeaderOuterBox'", RelativeLayout.class);
    target.profileHeaderCountryBoxVersus = Utils.findRequiredViewAsType(source, R.id.profile_header_country_box_versus, "field 'profileHeaderCountryBoxVersus'", LinearLayout.class);
    target.profileHeaderCountryBox = Utils.findRequiredViewAsType(source, R.id.profile_header_country_box, "field 'profileHeaderCountryBox'", LinearLayout.class);
    target.profileHeaderDriverAvatarImage = Utils.findRequiredViewAsType(source, R.id.profile_header_driver_avatar_image, "field 'profileHeaderDriverAvatarImage'", SimpleDraweeView.class);
    target.profileHeaderDriverFollowersVersus = Utils.findRequiredViewAsType(source, R.id.profile_header_driver_followers_versus, "field 'profileHeaderDriverFollowersVersus'", TextView.class);
    target.profileHeaderDriverFollowers = Utils.findRequiredViewAsType(source, R.id.profile_header_driver_followers, "field 'profileHeaderDriverFollowers'", TextView.class);
    target.profileHeaderDivider = Utils.findRequiredViewAsType(source, R.id.profile_header_divider, "field 'profileHeaderDivider'", LinearLayout.class);
    // View lookup by id also checks the source view itself, so when the source is the header root
    // carrying this id, the field ends up referring back to the target.
    target.profileHeaderMain = Utils.findRequiredViewAsType(source, R.id.profile_header_main, "field 'profileHeaderMain'", ProfileHeaderCustomView.class);
    target.profileHeaderTopButtonBox = Utils.findRequiredViewAsType(source, R.id.profile_header_top_button_box, "field 'profileHeaderTopButtonBox'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local before the shared field is cleared, so the nulling below still has a
    // reference to work on.
    ProfileHeaderCustomView target = this.target;
    // The target is present only once per binding, so a second unbind ends here with an exception
    // rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the view fields so the binding itself no longer keeps the target reachable.
    this.target = null;

    // Every field set in the constructor is released here; a field added there but not here would
    // keep its view alive after unbind.
    target.profileHeaderDriverSmallImageVersus = null;
    target.profileHeaderDriverBadgeImageVersus = null;
    target.profileHeaderDriverImageBoxVersus = null;
    target.profileHeaderDriverNameVersus = null;
    target.profileHeaderDriverFlagImageVersus = null;
    target.profileHeaderDriverCountryNameVersus = null;
    target.profileHeaderBoxVersus = null;
    target.profileHeaderDriverName = null;
    target.profileHeaderDriverFlagImage = null;
    target.profileHeaderDriverCountryName = null;
    target.profileHeaderBox = null;
    target.profileHeaderInnerBox = null;
    target.profileHeaderDriverSmallImage = null;
    target.profileHeaderDriverBadgeImage = null;
    target.profileHeaderDriverImageBox = null;
    target.profileHeaderOuterBox = null;
    target.profileHeaderCountryBoxVersus = null;
    target.profileHeaderCountryBox = null;
    target.profileHeaderDriverAvatarImage = null;
    target.profileHeaderDriverFollowersVersus = null;
    target.profileHeaderDriverFollowers = null;
    target.profileHeaderDivider = null;
    target.profileHeaderMain = null;
    target.profileHeaderTopButtonBox = null;
  }
}
