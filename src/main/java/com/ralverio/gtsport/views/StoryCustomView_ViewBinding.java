/*
 * Butter Knife binding for StoryCustomView. The constructor looks up each bound view by id under a
 * source view and stores it in the matching package-private field, and unbind nulls the same
 * fields. It must be built after the story layout is inflated, since every lookup is required.
 */
package com.ralverio.gtsport.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralverio.gtsport.R;

/**
 * Binds the story views (also those of StoryCompactCustomView, whose layout has the same ids)
 * and nulls them on unbind.
 */
public class StoryCustomView_ViewBinding implements Unbinder {
  private StoryCustomView target;

  @UiThread
  public StoryCustomView_ViewBinding(StoryCustomView target) {
    // The single-argument form uses the view itself as the root for the id lookups.
    this(target, target);
  }

  @UiThread
  public StoryCustomView_ViewBinding(StoryCustomView target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view is not of the given class.
    // The quoted field name is used in that error message.
    target.storyCreatorImage = Utils.findRequiredViewAsType(source, R.id.story_creator_image, "field 'storyCreatorImage'", SimpleDraweeView.class);
    target.storyCreatorName = Utils.findRequiredViewAsType(source, R.id.story_creator_name, "field 'storyCreatorName'", TextView.class);
    target.storyCreatedTime = Utils.findRequiredViewAsType(source, R.id.story_created_time, "field 'storyCreatedTime'", TextView.class);
    target.storyMenuButton = Utils.findRequiredViewAsType(source, R.id.story_menu_button, "field 'storyMenuButton'", ImageButton.class);
    target.storyTitle = Utils.findRequiredViewAsType(source, R.id.story_title, "field 'storyTitle'", TextView.class);
    target.storyMessage = Utils.findRequiredViewAsType(source, R.id.story_message, "field 'storyMessage'", TextView.class);
    target.storyContentBox = Utils.findRequiredViewAsType(source, R.id.story_content_box, "field 'storyContentBox'", LinearLayout.class);
    target.storyInfoBox = Utils.findRequiredViewAsType(source, R.id.story_info_box, "field 'storyInfoBox'", LinearLayout.class);
    target.storyInfoIcon = Utils.findRequiredViewAsType(source, R.id.story_info_icon, "field 'storyInfoIcon'", ImageView.class);
    target.storyInfoText = Utils.findRequiredViewAsType(source, R.id.story_info_text, "field 'storyInfoText'", TextView.class);
    target.storyActionButtonBox = Utils.findRequiredViewAsType(source, R.id.story_action_button_box, "field 'storyActionButtonBox'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is read and cleared before the fields are nulled, so a second unbind fails with
    // the exception instead of running again. @CallSuper makes overriding subclasses call this.
    StoryCustomView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.storyCreatorImage = null;
    target.storyCreatorName = null;
    target.storyCreatedTime = null;
    target.storyMenuButton = null;
    target.storyTitle = null;
    target.storyMessage = null;
    target.storyContentBox = null;
    target.storyInfoBox = null;
    target.storyInfoIcon = null;
    target.storyInfoText = null;
    target.storyActionButtonBox = null;
  }
}
