/*
 * Renders a CommentInput model as a text field with a creator avatar, a placeholder hint and
 * action buttons, and feeds what the user types into the model's shared InputContext. Every edit
 * copies the whole text into the context under this model's id, and getParams reads an action's
 * parameters from the same context. When the context's completion action succeeds at a version
 * above the minimum, invocationChange applies the completion behaviour: it clears the inputs and
 * the field, or it closes the dialog and the keyboard. updateFields also gives the field a
 * rounded, bordered background.
 */
package com.ralverio.gtsport.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralverio.gtsport.R;
import com.ralverio.gtsport.core.Action;
import com.ralverio.gtsport.core.ColorType;
import com.ralverio.gtsport.core.CommentInput;
import com.ralverio.gtsport.core.InputContext;
import com.ralverio.gtsport.utility.CustomButton;
import com.ralverio.gtsport.utility.Formatters;

import java.util.ArrayList;
import java.util.HashMap;

public class CommentInputCustomView extends GTSCustomView
{
    public static final String COMMENT = "comment";
    /**
     * Typed model set by setTypedModel; the text watcher checks it for null before writing.
     */
    CommentInput commentInput;
    @BindView(R.id.comment_input_action_button_box) LinearLayout commentInputActionButtonBox;
    @BindView(R.id.comment_input_creator_image) SimpleDraweeView commentInputCreatorImage;
    @BindView(R.id.comment_input_text_container) TextInputLayout commentInputTextContainer;
    @BindView(R.id.comment_input_text_entry) EditText commentInputTextEntry;
    @BindView(R.id.comment_input_top_border) LinearLayout commentInputTopBorder;

    public CommentInputCustomView(Context context)
    {
        super(context);
    }

    public CommentInputCustomView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CommentInputCustomView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @NonNull
    public static CommentInputCustomView makeCustomView(LayoutInflater inflater, ViewGroup parent)
    {
        return (CommentInputCustomView) inflater.inflate(R.layout.comment_input, parent, false);
    }

    public HashMap<String, String> getParams(Action action)
    {
        // The action's parameters come from the context's map for its model id.
        return commentInput.context().actionParams(action.asModel().id());
    }

    public void invocationChange(Action action)
    {
        InputContext context = commentInput.context();
        // Every action other than the context's completion action is ignored.
        if (!areModelIdsTheSame(context.completionActionId(), action.asModel().id()))
        {
            return;
        }

        // Stale results are dropped: version 5 against a minimum of 5 returns here, while version
        // 6 goes on.
        if (action.asModel().instanceId().getVersion() <= context.completionActionMinVersion())
        {
            return;
        }

        switch (action.invocationState())
        {
            case SUCCESS:
                // Reads the behaviour through commentInput.context(), the same context held in the
                // local variable.
                switch (this.commentInput.context().completionBehavior(action.asModel().instanceId()))
                {
                    // Dismiss clears the inputs, closes the dialog and hides the keyboard opened
                    // for the text field.
                    case DISMISS:
                        context.resetInputs();
                        this.activity.dismissDialog();
                        this.activity.hideKeyboard();
                        return;
                    case NONE:
                        // break only leaves the inner switch; control then falls into the outer
                        // default and returns.
                        break;
                    case RESET_INPUTS:
                        context.resetInputs();
                        // Emptying the visible text also fires the watcher below, which writes an
                        // empty string back into the context under this model's id.
                        this.commentInputTextEntry.setText("");
                        break;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    protected void setTypedModel()
    {
        this.commentInput = this.model.asCommentInput();
    }

    protected void updateFields()
    {
        super.updateFields();
        if (this.commentInput.creator() != null) {
            getRemoteActorImage(this.commentInputCreatorImage, this.commentInput.creator());
        }

        // Only the input the context names as first responder brings up the keyboard, focused on
        // the text entry.
        if (areModelIdsTheSame(this.commentInput.context().firstResponderId(), this.model.id())) {
            this.activity.showKeyboard(this.commentInputTextEntry);
        }
        this.commentInputTextEntry.setHint(this.commentInput.placeholder());

        // Make action buttons
        ArrayList<Action> actions = commentInput.actions();
        // Buttons are extra tall and receive this view through withViewForParams.
        this.buttonifyActions(this.commentInputActionButtonBox, actions, new CustomButton.ButtonProperties().withExtraTall(true).withViewForParams(this));

        // Copy the typed text into the input context
        this.commentInputTextEntry.addTextChangedListener(new TextWatcher()
        {
            // Runs after every edit, so the context always holds the full current text: typing
            // "hi" stores "h" and then "hi" under model.id().
            public void afterTextChanged(Editable s)
            {
                // Guards against a missing model or context, so an edit never throws here.
                if (commentInput != null && commentInput.context() != null)
                {
                    commentInput.context().setInputString(model.id(), s.toString());
                }
            }

            // The before- and on-change hooks stay empty; only the final text is copied.
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }
        });

        ((LinearLayout.LayoutParams) ((FrameLayout) this.commentInputTextEntry.getParent()).getLayoutParams()).topMargin = 0;

        this.commentInputTopBorder.setBackgroundColor(this.model.color(ColorType.BORDER));
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(this.model.color(ColorType.TEXT_INPUT_BACKGROUND));
        // The 2 dp corner radius and 1 dp stroke are converted to pixels so they scale with
        // density, unlike the fixed pixel padding and margins that follow.
        gd.setCornerRadius(Formatters.dipToPixels(getContext(), 2));
        gd.setStroke(Formatters.dipToPixels(getContext(), 1), this.model.color(ColorType.TEXT_INPUT_BORDER));
        this.commentInputTextContainer.setBackground(gd);
        this.commentInputTextContainer.setPadding(4, 2, 4, 2);
        // The cast needs the container's parent to be a LinearLayout; the margins of 20 are
        // written into the existing params object in place.
        LinearLayout.LayoutParams textInputParams = (LinearLayout.LayoutParams) this.commentInputTextContainer.getLayoutParams();
        textInputParams.bottomMargin = 20;
        textInputParams.topMargin = 20;
    }
}
