/*
 * Renders one feed story from the view's model. setTypedModel narrows the generic model to a
 * Story, and updateFields first lets the base class do its part, then copies each story part into
 * the views bound from the story layout. Optional parts go through setTextOrHide or their own
 * visibility switch, so the same view can be rebound to another story. Colors come from the model
 * by ColorType, and the embedded content is built by GTSCustomView.getCustomViewFromModel. The
 * action buttons and context menu are handed to the base class's buttonifyActions and
 * menuifyActions.
 */
package com.ralverio.gtsport.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralverio.gtsport.R;
import com.ralverio.gtsport.core.ColorType;
import com.ralverio.gtsport.core.Story;
import com.ralverio.gtsport.utility.Formatters;

/**
 * Feed story: creator and time, title, message, the embedded content model, an info line that
 * runs the info action, action buttons and a context menu. Each part hides when its data is
 * missing.
 */
public class StoryCustomView extends GTSCustomView {

    /**
     * These fields are package-private rather than private so that StoryCustomView_ViewBinding, in
     * this package, can assign them. They are null until that binding runs, and null again after
     * its unbind.
     */
    @BindView(R.id.story_creator_image)      SimpleDraweeView storyCreatorImage;
    @BindView(R.id.story_creator_name)       TextView         storyCreatorName;
    @BindView(R.id.story_created_time)       TextView         storyCreatedTime;
    @BindView(R.id.story_menu_button)        ImageButton      storyMenuButton;
    @BindView(R.id.story_title)              TextView         storyTitle;
    @BindView(R.id.story_message)            TextView         storyMessage;
    @BindView(R.id.story_content_box)        LinearLayout     storyContentBox;
    @BindView(R.id.story_info_box)           LinearLayout     storyInfoBox;
    @BindView(R.id.story_info_icon)          ImageView        storyInfoIcon;
    @BindView(R.id.story_info_text)          TextView         storyInfoText;
    @BindView(R.id.story_action_button_box)  LinearLayout     storyActionButtonBox;

    /**
     * Typed form of the model, set by setTypedModel. updateFields dereferences it without a null
     * check, so it must be set for the current model before fields are updated.
     */
    Story story;

    public StoryCustomView(Context context) {
        super(context);
    }

    public StoryCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StoryCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Inflates the story layout without attaching it, so parentView only supplies layout
     * parameters. The cast holds only while the layout's root element is a StoryCustomView.
     */
    @NonNull
    public static StoryCustomView makeCustomView(LayoutInflater inflater, ViewGroup parentView) {
        return (StoryCustomView) inflater.inflate(R.layout.story, parentView, false);
    }

    @Override
    protected void setTypedModel() {
        story = model.asStory();
    }

    @Override
    protected void updateFields() {
        super.updateFields();

        // The creator image and name are written only when a creator is present, while the time
        // line below is written for every story.
        if (story.creator() != null) {
            getRemoteActorImage(storyCreatorImage, story.creator());
            storyCreatorName.setText(story.creator().name());
            storyCreatorName.setTextColor(model.color(ColorType.TEXT));
        }
        storyCreatedTime.setText(Formatters.formatRelativeTime(story.createdTime()));
        storyCreatedTime.setTextColor(model.color(ColorType.LIGHT_TEXT));

        setTextOrHide(storyTitle, story.title());
        setTextOrHide(storyMessage, story.message());

        // Cleared first so rebinding to a new model does not stack old content views.
        storyContentBox.removeAllViews();
        if (story.content() != null) {
            // Builds the child from the content model, passing this view's activity, the box as
            // parent and the layout options. A null return leaves the cleared box empty and is
            // only logged, with the content type.
            GTSCustomView childView = GTSCustomView.getCustomViewFromModel(activity, story.content(), storyContentBox, parentLayoutOptions);
            if (childView != null) {
                storyContentBox.addView(childView);
            } else {
                Log.v("StoryCustomView", "Empty content of type " + story.content().type());
            }
        }

        // The box shows when either text or icon is present. For example, an icon with no text
        // shows the box with the text view gone and the icon tinted.
        if (story.infoText() != null || story.infoIcon() != null) {
            storyInfoBox.setVisibility(View.VISIBLE);
            storyInfoBox.setBackgroundColor(model.color(ColorType.INFO_BACKGROUND));
            setTextOrHide(storyInfoText, story.infoText());
            storyInfoText.setTextColor(model.color(ColorType.LIGHT_TEXT));
            if (story.infoIcon() != null) {
                storyInfoIcon.setVisibility(View.VISIBLE);
                storyInfoIcon.setImageDrawable(Formatters.getDrawable(getContext(), getResources(), story.infoIcon()));
                storyInfoIcon.setColorFilter(model.color(ColorType.LIGHT_TEXT));
            } else {
                storyInfoIcon.setVisibility(View.GONE);
            }
            // With no info action the listener is set to null, which replaces any listener left
            // from an earlier story bound to this view.
            storyInfoBox.setOnClickListener(story.infoAction() == null ? null : new OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.performAction(story.infoAction());
                }
            });
        } else {
            storyInfoBox.setVisibility(View.GONE);
        }

        storyMenuButton.setBackgroundColor(model.color(ColorType.BACKGROUND));
        buttonifyActions(storyActionButtonBox, story.actions());
        menuifyActions(storyMenuButton, story.contextActions());
    }

    /**
     * Sets VISIBLE explicitly because the view may have been hidden for an earlier story whose
     * text was null. The text color is applied each time the view is shown.
     */
    private void setTextOrHide(TextView textView, String text) {
        if (text != null) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
            textView.setTextColor(model.color(ColorType.TEXT));
        } else {
            textView.setVisibility(View.GONE);
        }
    }
}
