/*
 * Renders a prompt: an optional empty-state icon, a localized title and message, a progress bar
 * while running, vertical action buttons and a row of footer links. `setTypedModel` narrows the
 * model to `Prompt`, and `updateFields` rebuilds every part from it. Each part whose data is
 * absent is hidden, so a reused view shows no stale content. Action buttons come from the base
 * class's `buttonifyActions`. Footer links are built by hand, and their row is hidden when none
 * survive filtering.
 */
package com.ralverio.gtsport.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.ralverio.gtsport.R;
import com.ralverio.gtsport.core.ColorType;
import com.ralverio.gtsport.core.Icon;
import com.ralverio.gtsport.core.Link;
import com.ralverio.gtsport.core.Prompt;
import com.ralverio.gtsport.utility.CustomButton;
import com.ralverio.gtsport.utility.Formatters;

public class PromptCustomView extends GTSCustomView {

    @BindView(R.id.prompt_title)
    TextView promptTitle;
    @BindView(R.id.prompt_message)
    TextView promptMessage;
    @BindView(R.id.prompt_action_button_box)
    LinearLayout promptActionButtonBox;
    @BindView(R.id.prompt_image)
    ImageView promptImage;
    @BindView(R.id.prompt_footer_links)
    LinearLayout promptFooterLinks;
    @BindView(R.id.prompt_progress_bar)
    ProgressBar promptProgressBar;
    Prompt prompt;

    public PromptCustomView(Context context) {
        super(context);
    }

    public PromptCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PromptCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @NonNull
    public static PromptCustomView makeCustomView(LayoutInflater inflater, ViewGroup parent) {
        return (PromptCustomView) inflater.inflate(R.layout.prompt, parent, false);
    }

    @Override
    protected void onAttachedToWindow() {
        // Only calls `super`; unlike `ProfileValueTextCustomView`, attaching does not rerun
        // `updateFields`.
        super.onAttachedToWindow();
    }

    @Override
    protected void setTypedModel() {
        prompt = model.asPrompt();
    }

    @Override
    protected void updateFields() {
        super.updateFields();
        // The image shows only for `Icon.EMPTY`, using the fixed `emptyicon` drawable centred
        // horizontally; any other icon, or none, hides it.
        if (prompt.icon() != null && prompt.icon().equals(Icon.EMPTY)) {
            promptImage.setVisibility(View.VISIBLE);
            ((LinearLayout.LayoutParams) promptImage.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
            promptImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.emptyicon, getContext().getTheme()));
        } else {
            promptImage.setVisibility(View.GONE);
        }
        if (prompt.message() != null) {
            promptMessage.setVisibility(View.VISIBLE);
            String messageString = Formatters.getLocalizedString(getContext(), getResources(), prompt.message());
            // If localization returns null, the message stays visible and keeps whatever text it
            // already had; the title below follows the same rule.
            if (messageString != null) {
                promptMessage.setText(messageString);
            }
        } else {
            promptMessage.setVisibility(View.GONE);
        }
        if (prompt.title() != null) {
            promptTitle.setVisibility(View.VISIBLE);
            String title = Formatters.getLocalizedString(getContext(), getResources(), prompt.title());
            if (title != null) {
                promptTitle.setText(title);
            }
        } else {
            promptTitle.setVisibility(View.GONE);
        }
        // `running` alone decides whether the progress bar shows, independent of title, message or
        // actions.
        if (prompt.running()) {
            promptProgressBar.setVisibility(View.VISIBLE);
        } else {
            promptProgressBar.setVisibility(View.GONE);
        }
        promptTitle.setTextColor(model.color(ColorType.TEXT));
        promptMessage.setTextColor(model.color(ColorType.TEXT));
        // `SHOW_DIVIDER_MIDDLE` draws dividers only between adjacent buttons, never before the
        // first or after the last.
        promptActionButtonBox.setDividerDrawable(getResources().getDrawable(R.drawable.large_divider_for_horizontal_layout));
        promptActionButtonBox.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        buttonifyActions(promptActionButtonBox, prompt.actions(), new CustomButton.ButtonProperties()
                .withVerticalLayout(true)
                .withExtraTall(true));

        if (prompt.footerLinks() != null && prompt.footerLinks().size() > 0) {
            promptFooterLinks.setVisibility(View.VISIBLE);
            promptFooterLinks.removeAllViews();
            // Zero width with weight 1 splits the row equally among the added links. One params
            // object is shared by all of them.
            LinearLayout.LayoutParams linkLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            linkLayoutParams.gravity = Gravity.CENTER;
            for (int i = 0; i < prompt.footerLinks().size(); i++) {
                Link footerLink = prompt.footerLinks().get(i);
                // Links whose URL is the literal `"NOT_USE"` are skipped but keep their index. So
                // the link at index 0 is right-aligned, index 1 is left-aligned, and later ones
                // keep default gravity. With links [A, NOT_USE, C], only A (right) and C (default
                // gravity) are added.
                if (!"NOT_USE".equals(footerLink.getUrl())) {
                    TextView link = new TextView(getContext());
                    if (i == 0) {
                        link.setGravity(Gravity.RIGHT);
                    } else if (i == 1) {
                        link.setGravity(Gravity.LEFT);
                    }
                    link.setPadding(10, 0, 10, 0);
                    link.setLayoutParams(linkLayoutParams);
                    link.setTextColor(model.color(ColorType.TEXT));
                    // `Html.fromHtml` turns the anchor into a clickable URL span showing the
                    // title. `LinkMovementMethod` makes the TextView respond to taps on it.
                    link.setText(Html.fromHtml("<a href=\"" + footerLink.getUrl() + "\">" + footerLink.getTitle() + "</a>"));
                    link.setMovementMethod(LinkMovementMethod.getInstance());
                    promptFooterLinks.addView(link);
                }
            }
            // The early return keeps the row visible only when at least one link was added. A null
            // or empty list, or one where every URL is `NOT_USE`, falls through to hide it.
            if (promptFooterLinks.getChildCount() != 0) {
                return;
            }
        }
        promptFooterLinks.setVisibility(View.GONE);
    }
}
