/*
 * Builds a welcome screen from the model's Prompt. It shows either a looping background video or a
 * static image, depending on a layout option, and fades in an optional icon. It then shows a
 * message and paints a bottom gradient, turns the prompt's actions into buttons, and adds rows of
 * underlined secondary actions and HTML footer links. Finally it stacks those rows above a bottom
 * anchor view. updateFields reads the prompt field that setTypedModel assigns. The flags
 * isVideoSet and isIconAnimated carry state between calls: the video is set up on update or attach
 * and torn down on detach, and the icon fades in only once per view instance.
 */
package com.ralverio.gtsport.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.ralverio.gtsport.R;
import com.ralverio.gtsport.core.Action;
import com.ralverio.gtsport.core.ColorType;
import com.ralverio.gtsport.core.LayoutOption;
import com.ralverio.gtsport.core.Link;
import com.ralverio.gtsport.core.Prompt;
import com.ralverio.gtsport.utility.CustomButton;
import com.ralverio.gtsport.utility.Formatters;
import com.ralverio.gtsport.utility.TextureVideoView;

public class PromptWelcomeCustomView extends GTSCustomView {
    @BindView(R.id.prompt_welcome_message)
    TextView promptWelcomeMessage;
    @BindView(R.id.prompt_welcome_action_button_box)
    LinearLayout promptWelcomeActionButtonBox;
    @BindView(R.id.prompt_welcome_footer_links )
    LinearLayout promptWelcomeFooterLinks;
    @BindView(R.id.prompt_welcome_box)
    RelativeLayout promptWelcomeBox;
    @BindView(R.id.prompt_welcome_gradient_bottom)
    ImageView promptWelcomeGradientBottom;
    @BindView(R.id.prompt_welcome_secondary_actions)
    LinearLayout promptWelcomeSecondaryActions;
    @BindView(R.id.prompt_welcome_background_video)
    TextureVideoView promptWelcomeBackgroundVideo;
    @BindView(R.id.prompt_welcome_background_image)
    ImageView promptWelcomeBackgroundImage;
    @BindView(R.id.prompt_welcome_logo)
    ImageView promptWelcomeLogo;
    @BindView(R.id.prompt_welcome_dummy_bottom_view)
    LinearLayout promptWelcomeDummyBottomView;

    /**
     * Typed view of the model; set by setTypedModel and read throughout updateFields.
     */
    Prompt prompt;

    /**
     * True once setVideo has configured the player; detaching clears it so the next attach or
     * update configures the player again.
     */
    boolean isVideoSet = false;
    /**
     * Stops later updateFields calls from resetting the logo drawable and replaying the fade-in.
     */
    boolean isIconAnimated = false;

    public PromptWelcomeCustomView(Context context) { super(context); }
    public PromptWelcomeCustomView(Context context, AttributeSet attrs) { super(context, attrs); }
    public PromptWelcomeCustomView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    @NonNull
    public static PromptWelcomeCustomView makeCustomView(LayoutInflater inflater, ViewGroup parentView) {
        return (PromptWelcomeCustomView) inflater.inflate(R.layout.prompt_welcome, parentView, false);
    }

    private void setVideo(){

        // The video is loaded from the app's raw resource through an android.resource URI that
        // names it by its numeric id.
        String filePath = "android.resource://" + activity.getPackageName() + "/" + R.raw.welcome_video;
        Uri uri = Uri.parse(filePath);

        promptWelcomeBackgroundVideo.setDataSource(getContext(), uri);
        promptWelcomeBackgroundVideo.setLooping(true);
        // Calls play both when the player is prepared and when a video ends, so playback starts
        // without an explicit call and resumes after each end.
        TextureVideoView.MediaPlayerListener listener = new TextureVideoView.MediaPlayerListener() {
            @Override
            public void onVideoEnd() {
                promptWelcomeBackgroundVideo.play();
            }

            @Override
            public void onVideoPrepared() {
                promptWelcomeBackgroundVideo.play();
            }
        };
        promptWelcomeBackgroundVideo.setListener(listener);
        isVideoSet = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The option may be absent, so null is checked first; only the value 1 turns video on, and
        // any other value leaves the image path to updateFields.
        if (model.layoutOption(LayoutOption.PROMPT_WELCOME_VIDEO)!= null && model.layoutOption(LayoutOption.PROMPT_WELCOME_VIDEO) == 1) {
            // Skips setup if the player is already configured or already playing, so a reattach
            // does not restart a running video.
            if (!isVideoSet && !promptWelcomeBackgroundVideo.isPlaying()) {
                setVideo();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (model.layoutOption(LayoutOption.PROMPT_WELCOME_VIDEO)!= null && model.layoutOption(LayoutOption.PROMPT_WELCOME_VIDEO) == 1) {
            // Stops and reinitialises the player and clears the flag, so the next attach or
            // updateFields call runs setVideo again.
            promptWelcomeBackgroundVideo.stop();
            promptWelcomeBackgroundVideo.initPlayer();
            isVideoSet = false;
        }
    }

    @Override
    protected void setTypedModel() {
        prompt = model.asPrompt();
    }

    @Override
    protected void updateFields() {
        super.updateFields();

        // Same option check as attach and detach; exactly one of the video and the image ends up
        // visible.
        if (model.layoutOption(LayoutOption.PROMPT_WELCOME_VIDEO)!= null && model.layoutOption(LayoutOption.PROMPT_WELCOME_VIDEO) == 1) {
            promptWelcomeBackgroundVideo.setVisibility(VISIBLE);
            if (!isVideoSet) {
                setVideo();
            }
            promptWelcomeBackgroundImage.setVisibility(GONE);
        } else {
            promptWelcomeBackgroundImage.setVisibility(VISIBLE);
            promptWelcomeBackgroundVideo.setVisibility(GONE);
        }

        //build custom logo
        if (prompt.icon()!= null) {
            promptWelcomeLogo.setVisibility(VISIBLE);
            ((RelativeLayout.LayoutParams)promptWelcomeLogo.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
            if (!isIconAnimated){
                promptWelcomeLogo.setImageDrawable(Formatters.getDrawable(
                    getContext(), getResources(), prompt.icon()));

                // The logo starts fully transparent and animates to opaque over 1000 ms;
                // setListener(null) clears any listener earlier left on this view's animator.
                promptWelcomeLogo.setAlpha(0f);
                promptWelcomeLogo.animate()
                        .alpha(1f)
                        .setDuration(1000)
                        .setListener(null);
                isIconAnimated = true;
            }

        } else {
            promptWelcomeLogo.setVisibility(GONE);
        }

        //message
        if(prompt.message() != null){
            promptWelcomeMessage.setVisibility(VISIBLE);
            promptWelcomeMessage.setTextColor(model.color(ColorType.TEXT));
            String msg = Formatters.getLocalizedString(getContext(), getResources(), prompt.message());
            // If the lookup yields null, the text view stays visible and keeps whatever text it
            // already had.
            if (msg != null) {
                promptWelcomeMessage.setText(msg);
            }
        } else {
            promptWelcomeMessage.setVisibility(GONE);
        }


        //overlay gradient at the bottom
        int color = model.color(ColorType.OVERLAY_BACKROUND);
        // The gradient runs from the overlay colour at the bottom to 0x00000000, whose alpha is
        // zero, at the top, so the image fades into the overlay colour.
        GradientDrawable gradient = new GradientDrawable(
                GradientDrawable.Orientation.BOTTOM_TOP,
                new int[]{color, 0x00000000});
        promptWelcomeGradientBottom.setBackground(gradient);

        //build action buttons
        promptWelcomeActionButtonBox.setDividerDrawable(getResources().getDrawable(R.drawable.large_divider_for_horizontal_layout));
        // Dividers go only between buttons, not before the first or after the last.
        promptWelcomeActionButtonBox.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        CustomButton.ButtonProperties buttonProperties = new CustomButton.ButtonProperties()
                .withVerticalLayout(true)
                .withExtraTall(true);
        // The base class fills the box from prompt.actions() using vertical, extra-tall button
        // properties.
        buttonifyActions(promptWelcomeActionButtonBox, prompt.actions(), buttonProperties);

        //build secondary actions
        if (prompt.secondaryActions() != null && prompt.secondaryActions().size() > 0) {
            promptWelcomeSecondaryActions.setVisibility(VISIBLE);
            // Clearing first keeps repeated updateFields calls from piling up duplicate entries.
            promptWelcomeSecondaryActions.removeAllViews();

            // One params object is shared by every text view added in the loop below.
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
            linearLayoutParams.gravity = Gravity.CENTER;

            for (int i = 0; i < prompt.secondaryActions().size(); i++) {
                final Action action = prompt.secondaryActions().get(i);
                SpannableString spannableString;
                TextView textView = new TextView(getContext());
                textView.setPadding(10, 0, 10, 0);
                textView.setLayoutParams(linearLayoutParams);
                spannableString = new SpannableString(action.title());
                UnderlineSpan underlineSpan = new UnderlineSpan();
                // The underline spans the whole title, from 0 to its length.
                spannableString.setSpan(underlineSpan, 0, spannableString.length(), 0);
                // The style is applied before setTextColor, so the model's text colour replaces
                // any colour the style sets.
                textView.setTextAppearance(getContext(), R.style.GTS_Body2);
                textView.setText(spannableString);
                textView.setTextColor(model.color(ColorType.TEXT));
                textView.setGravity(Gravity.CENTER);
                // Each listener captures its own action and hands it to the activity when tapped.
                textView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.performAction(action);
                    }
                });

                promptWelcomeSecondaryActions.addView(textView);
            }

            if (promptWelcomeSecondaryActions.getChildCount() == 0) {
                promptWelcomeSecondaryActions.setVisibility(GONE);
            }
        } else {
            promptWelcomeSecondaryActions.setVisibility(GONE);
        }

        //build footer links
        if (prompt.footerLinks() != null && prompt.footerLinks().size() > 0) {
            promptWelcomeFooterLinks.setVisibility(VISIBLE);
            promptWelcomeFooterLinks.removeAllViews();

            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            linearLayoutParams.gravity = Gravity.CENTER;

            for (int i = 0; i < prompt.footerLinks().size(); i++) {
                final Link footerLink = prompt.footerLinks().get(i);
                // Links whose URL equals "NOT_USE" are skipped; calling equals on the literal
                // means a null URL does not throw and is not skipped.
                if(!"NOT_USE".equals(footerLink.getUrl())) {
                    TextView linkTextView = new TextView(getContext());
                    linkTextView.setPadding(10, 0, 10, 0);
                    linkTextView.setLayoutParams(linearLayoutParams);
                    linkTextView.setTextColor(model.color(ColorType.TEXT));
                    linkTextView.setTextAppearance(getContext(), R.style.GTS_Body2);
                    // The title is wrapped in an anchor and parsed into a span; the
                    // LinkMovementMethod set below makes a tap on it follow the URL.
                    linkTextView.setText(Html.fromHtml("<a href=\""+footerLink.getUrl()+"\">"+
                            footerLink.getTitle()+"</a>"));
                    linkTextView.setMovementMethod(LinkMovementMethod.getInstance());
                    promptWelcomeFooterLinks.addView(linkTextView);
                }
            }
            // Hidden only if every link was skipped.
            if (promptWelcomeFooterLinks.getChildCount() == 0) {
                promptWelcomeFooterLinks.setVisibility(GONE);
            }
        } else {
            promptWelcomeFooterLinks.setVisibility(GONE);
        }

        // The three rows are stacked bottom-up with ABOVE rules: the lowest visible row sits on
        // the dummy bottom view, and each higher row sits on the one below it.
        RelativeLayout.LayoutParams topButtonsParams = (RelativeLayout.LayoutParams) promptWelcomeActionButtonBox.getLayoutParams();
        RelativeLayout.LayoutParams secondParams = (RelativeLayout.LayoutParams) promptWelcomeSecondaryActions.getLayoutParams();
        RelativeLayout.LayoutParams thirdParams  = (RelativeLayout.LayoutParams) promptWelcomeFooterLinks.getLayoutParams();

        // The 20 margin goes under whichever row is lowest; the 16 margin separates the secondary
        // actions from the footer links.
        int bigBottomMargin = Formatters.dipToPixels(getContext(), 20);
        int smallBottomMargin = Formatters.dipToPixels(getContext(), 16);

        // With both rows visible the order upward is footer, secondary actions, buttons, and text
        // shrinks: the message to 14 dip and each row entry to 12 dip. With neither row visible,
        // the buttons sit directly on the anchor with the 20 margin.
        if (promptWelcomeSecondaryActions.getVisibility() == VISIBLE && promptWelcomeFooterLinks.getVisibility() == VISIBLE){
            thirdParams.addRule(RelativeLayout.ABOVE,R.id.prompt_welcome_dummy_bottom_view);
            thirdParams.bottomMargin = bigBottomMargin;
            secondParams.addRule(RelativeLayout.ABOVE,R.id.prompt_welcome_footer_links);
            secondParams.bottomMargin = smallBottomMargin;
            topButtonsParams.addRule(RelativeLayout.ABOVE,R.id.prompt_welcome_secondary_actions);
            promptWelcomeMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
            for (int i=0; i<promptWelcomeSecondaryActions.getChildCount();i++){
                ((TextView)promptWelcomeSecondaryActions.getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
            }
            for (int i=0; i<promptWelcomeFooterLinks.getChildCount();i++){
                ((TextView)promptWelcomeFooterLinks.getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
            }
        } else if (promptWelcomeFooterLinks.getVisibility() == VISIBLE){
            thirdParams.addRule(RelativeLayout.ABOVE,R.id.prompt_welcome_dummy_bottom_view);
            thirdParams.bottomMargin = bigBottomMargin;
            topButtonsParams.addRule(RelativeLayout.ABOVE,R.id.prompt_welcome_footer_links);
        } else if (promptWelcomeSecondaryActions.getVisibility() == VISIBLE){
            secondParams.addRule(RelativeLayout.ABOVE,R.id.prompt_welcome_dummy_bottom_view);
            secondParams.bottomMargin = bigBottomMargin;
            topButtonsParams.addRule(RelativeLayout.ABOVE,R.id.prompt_welcome_secondary_actions);
        } else {
            topButtonsParams.addRule(RelativeLayout.ABOVE, R.id.prompt_welcome_dummy_bottom_view);
            topButtonsParams.bottomMargin = bigBottomMargin;
        }
    }
}
