/*
 * Renders a BasicHeader model as a localized title, a divider, and one button per header action,
 * all colored from the model's palette. updateFields sets the title, then strips the CustomButton
 * children added last time and appends a fresh set directly to this view, after the layout's own
 * children. The title and divider come from the layout and are never removed.
 */
package com.ralverio.gtsport.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.ralverio.gtsport.R;
import com.ralverio.gtsport.core.Action;
import com.ralverio.gtsport.core.BasicHeader;
import com.ralverio.gtsport.core.ColorType;
import com.ralverio.gtsport.utility.CustomButton;
import com.ralverio.gtsport.utility.Formatters;

import java.util.ArrayList;

public class BasicHeaderCustomView extends GTSCustomView
{
    BasicHeader basicHeader;
    @BindView(R.id.basic_header_divider) LinearLayout basicHeaderDivider;
    @BindView(R.id.basic_header_title) TextView basicHeaderTitle;

    public BasicHeaderCustomView(Context context)
    {
        super(context);
    }

    public BasicHeaderCustomView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public BasicHeaderCustomView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @NonNull
    public static BasicHeaderCustomView makeCustomView(LayoutInflater inflater, ViewGroup parent)
    {
        return (BasicHeaderCustomView) inflater.inflate(R.layout.basic_header, parent, false);
    }

    protected void setTypedModel()
    {
        this.basicHeader = this.model.asBasicHeader();
    }

    protected void updateFields()
    {
        super.updateFields();
        this.basicHeaderTitle.setText(Formatters.getLocalizedString(getContext(), this.activity.getResources(), this.basicHeader.title()));
        ArrayList<Action> actions = this.basicHeader.actions();
        // The buttons of the previous update are removed first, so each update shows one set.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i) instanceof CustomButton) {
                removeViewAt(i);
            }
        }
        for (int i = 0; i < actions.size(); i++) {
            // Each button is built for one action, with the activity and this view.
            CustomButton button = CustomButton.makeNewButton(this.activity, this, new CustomButton.ButtonProperties().withAction(actions.get(i)));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Fixed pixel margins, 40 left and right and 20 top and bottom, so they don't scale
            // with screen density.
            params.setMargins(40, 20, 40, 20);
            button.setLayoutParams(params);
            button.setPadding(10, 5, 10, 5);
            addView(button);
        }
        this.basicHeaderTitle.setTextColor(this.model.color(ColorType.TEXT));
        // A fresh GradientDrawable filled with the border color paints the divider; no corner
        // radius or stroke is set.
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(this.model.color(ColorType.BORDER));
        this.basicHeaderDivider.setBackground(gd);
    }
}
