/*
 * Renders an ActionsInput model as a box of buttons and reacts when one of its actions finishes.
 * setTypedModel caches the typed model, and updateFields then pads the view and turns the model's
 * actions into vertically stacked buttons, handing them this view through withViewForParams.
 * getParams answers from the shared InputContext's parameter map for an action's model id.
 * invocationChange acts only for the context's completion action at a version above the context's
 * minimum, and only on SUCCESS, where it applies the context's completion behaviour.
 */
package com.ralverio.gtsport.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import butterknife.BindView;

import com.ralverio.gtsport.R;
import com.ralverio.gtsport.core.Action;
import com.ralverio.gtsport.core.ActionInvocationState;
import com.ralverio.gtsport.core.ActionsInput;
import com.ralverio.gtsport.core.InputContext;
import com.ralverio.gtsport.utility.CustomButton;

import java.util.HashMap;

public class ActionsInputCustomView extends GTSCustomView
{
    /**
     * Typed model set by setTypedModel; getParams, invocationChange and updateFields all
     * dereference it, so it must be set before any of them runs.
     */
    ActionsInput actionsInput;
    ActionInvocationState currentSendState;
    @BindView(R.id.actions_input_box) ActionsInputCustomView actionsInputBox;

    public ActionsInputCustomView(Context context)
    {
        super(context);
    }

    public ActionsInputCustomView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ActionsInputCustomView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @NonNull
    public static ActionsInputCustomView makeCustomView(LayoutInflater inflater, ViewGroup parent)
    {
        return (ActionsInputCustomView) inflater.inflate(R.layout.actions_input, parent, false);
    }

    /**
     * Returns the parameter map the shared input context keeps under this action's model id.
     */
    public HashMap<String, String> getParams(Action action)
    {
        return actionsInput.context().actionParams(action.asModel().id());
    }

    public void invocationChange(Action action)
    {
        InputContext context = actionsInput.context();
        // Every action other than the context's completion action is ignored, so other buttons
        // changing state never reset or dismiss the input.
        if (!areModelIdsTheSame(context.completionActionId(), action.asModel().id()))
        {
            return;
        }

        // Stale results are dropped: an instance at version 3 against a minimum of 3 returns here,
        // while version 4 goes on.
        if (action.asModel().instanceId().getVersion() <= context.completionActionMinVersion())
        {
            return;
        }

        // Only SUCCESS reaches the completion handling; every other state returns at once.
        switch (action.invocationState()) {
            case SUCCESS:
                // NONE leaves the inputs; RESET_INPUTS clears them, and DISMISS also closes the
                // dialog.
                switch (context.completionBehavior(action.asModel().instanceId())) {
                    case DISMISS:
                        context.resetInputs();
                        activity.dismissDialog();
                        return;
                    case NONE:
                        return;
                    case RESET_INPUTS:
                        // After clearing, control falls through to the default branch and returns,
                        // and the dialog stays open.
                        context.resetInputs();
                }
            default:
                return;
        }
    }

    protected void setTypedModel()
    {
        this.actionsInput = this.model.asActionsInput();
    }

    protected void updateFields()
    {
        super.updateFields();
        // getDimension yields pixels as a float, truncated here for the left and right padding;
        // top and bottom use a fixed 30 pixels.
        int dimension = (int) getResources().getDimension(R.dimen.cell_margin);
        setPadding(dimension, 30, dimension, 30);
        // Buttons are stacked vertically and receive this view through withViewForParams.
        buttonifyActions(this.actionsInputBox, actionsInput.actions(), new CustomButton.ButtonProperties().withVerticalLayout(true).withViewForParams(this));
    }
}
