/*
 * Shows an ActionsInput model's actions as a row of underlined text links, each running its action
 * through the activity when tapped. updateFields rebuilds the row from scratch on each call, and
 * it hides the whole box when there are no actions. All links share one layout-params object with
 * zero width and weight 1, so the free width is split into equal parts.
 */
package com.ralverio.gtsport.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.ralverio.gtsport.R;
import com.ralverio.gtsport.core.Action;
import com.ralverio.gtsport.core.ActionsInput;
import com.ralverio.gtsport.core.ColorType;

public class ActionsInputSecondaryCustomView extends GTSCustomView
{
    ActionsInput actionsInput;
    @BindView(R.id.actions_input_secondary_actions_box)
    ActionsInputSecondaryCustomView actionsInputSecondaryActionsBox;

    public ActionsInputSecondaryCustomView(Context context)
    {
        super(context);
    }

    public ActionsInputSecondaryCustomView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ActionsInputSecondaryCustomView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @NonNull
    public static ActionsInputSecondaryCustomView makeCustomView(LayoutInflater inflater, ViewGroup parent)
    {
        return (ActionsInputSecondaryCustomView) inflater.inflate(R.layout.actions_input_secondary, parent, false);
    }

    protected void setTypedModel()
    {
        this.actionsInput = this.model.asActionsInput();
    }

    protected void updateFields()
    {
        super.updateFields();
        // A null or empty action list hides the box and returns before the rebuild, so any older
        // children stay in place but out of sight.
        if (actionsInput.actions() == null || actionsInput.actions().size() <= 0) {
            setActionsVisibile(false);
            return;
        }

        setActionsVisibile(true);
        // Old links are removed before new ones are added, so repeated updates don't pile up
        // duplicates.
        this.actionsInputSecondaryActionsBox.removeAllViews();
        // Zero width with weight 1.0 makes every link an equal share, e.g. three actions get a
        // third of the width each.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        params.gravity = Gravity.CENTER;
        for (int i = 0; i < actionsInput.actions().size(); i++) {
            // Declared final so the click listener below captures this iteration's action.
            final Action action = actionsInput.actions().get(i);
            TextView actionButton = new TextView(getContext());
            actionButton.setPadding(10, 0, 10, 0);
            actionButton.setLayoutParams(params);
            SpannableString underlined = new SpannableString(action.title());
            // The underline covers the whole title, from index 0 to its length.
            underlined.setSpan(new UnderlineSpan(), 0, underlined.length(), 0);
            actionButton.setText(underlined);
            actionButton.setTextColor(model.color(ColorType.TEXT));
            actionButton.setGravity(Gravity.CENTER);
            actionButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    activity.performAction(action);
                }
            });
            this.actionsInputSecondaryActionsBox.addView(actionButton);
        }
        if (this.actionsInputSecondaryActionsBox.getChildCount() == 0) {
            setActionsVisibile(false);
        }
    }

    /**
     * GONE rather than INVISIBLE, so a hidden box takes no layout space.
     */
    private void setActionsVisibile(boolean visible) {
        this.actionsInputSecondaryActionsBox.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
