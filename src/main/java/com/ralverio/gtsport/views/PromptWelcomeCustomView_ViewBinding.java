/*
 * Connects the ten @BindView fields of the welcome view to their views. The constructor looks up
 * each id under the source view and assigns the match to the field. It throws if an id is missing
 * or the view has another type. unbind nulls every field, and it may run only once.
 */
package com.ralverio.gtsport.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralverio.gtsport.R;
import com.ralverio.gtsport.utility.TextureVideoView;

public class PromptWelcomeCustomView_ViewBinding implements Unbinder {
    /**
     * Held until unbind; null marks the bindings as cleared.
     */
    private PromptWelcomeCustomView target;

    @UiThread
    public PromptWelcomeCustomView_ViewBinding(PromptWelcomeCustomView target) {
        // The single-argument form uses the view itself as the root for every lookup.
        this(target, target);
    }

    @UiThread
    public PromptWelcomeCustomView_ViewBinding(PromptWelcomeCustomView target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view is not of the given
        // class; the quoted field name is used in that error message.
        target.promptWelcomeMessage = Utils.findRequiredViewAsType(source, R.id.prompt_welcome_message, "field 'promptWelcomeMessage'", TextView.class);
        target.promptWelcomeActionButtonBox = Utils.findRequiredViewAsType(source, R.id.prompt_welcome_action_button_box, "field 'promptWelcomeActionButtonBox'", LinearLayout.class);
        target.promptWelcomeFooterLinks = Utils.findRequiredViewAsType(source, R.id.prompt_welcome_footer_links , "field 'promptWelcomeFooterLinks'", LinearLayout.class);
        target.promptWelcomeBox = Utils.findRequiredViewAsType(source, R.id.prompt_welcome_box, "field 'promptWelcomeBox'", RelativeLayout.class);
        target.promptWelcomeGradientBottom = Utils.findRequiredViewAsType(source, R.id.prompt_welcome_gradient_bottom, "field 'promptWelcomeGradientBottom'", ImageView.class);
        target.promptWelcomeSecondaryActions = Utils.findRequiredViewAsType(source, R.id.prompt_welcome_secondary_actions, "field 'promptWelcomeSecondaryActions'", LinearLayout.class);
        target.promptWelcomeBackgroundVideo = Utils.findRequiredViewAsType(source, R.id.prompt_welcome_background_video, "field 'promptWelcomeBackgroundVideo'", TextureVideoView.class);
        target.promptWelcomeBackgroundImage = Utils.findRequiredViewAsType(source, R.id.prompt_welcome_background_image, "field 'promptWelcomeBackgroundImage'", ImageView.class);
        target.promptWelcomeLogo = Utils.findRequiredViewAsType(source, R.id.prompt_welcome_logo, "field 'promptWelcomeLogo'", ImageView.class);
        target.promptWelcomeDummyBottomView = Utils.findRequiredViewAsType(source, R.id.prompt_welcome_dummy_bottom_view, "field 'promptWelcomeDummyBottomView'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PromptWelcomeCustomView target = this.target;
        // A second unbind fails here rather than silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so this binder no longer holds the view.
        this.target = null;

        target.promptWelcomeMessage = null;
        target.promptWelcomeActionButtonBox = null;
        target.promptWelcomeFooterLinks  = null;
        target.promptWelcomeBox = null;
        target.promptWelcomeGradientBottom = null;
        target.promptWelcomeSecondaryActions = null;
        target.promptWelcomeBackgroundVideo = null;
        target.promptWelcomeBackgroundImage = null;
        target.promptWelcomeLogo = null;
        target.promptWelcomeDummyBottomView = null;
    }
}
