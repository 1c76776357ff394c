/*
 * Shows an optional localized text line for an info model inside a padded cell. The static factory
 * inflates the layout, setTypedModel caches the info view of the base type's model, and
 * updateFields then works out the padding and fills the text. updateFields reads that cached
 * field, so setTypedModel must run on the current model first, or info.text() fails with a
 * NullPointerException.
 */
package com.ralverio.gtsport.views;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.ralverio.gtsport.R;
import com.ralverio.gtsport.core.ColorType;
import com.ralverio.gtsport.core.Info;
import com.ralverio.gtsport.core.LayoutOption;
import com.ralverio.gtsport.core.OptionCoder;
import com.ralverio.gtsport.utility.Formatters;

/**
 * Renders an info text view
 */

public class InfoCustomView extends GTSCustomView {
    Info info;

    @BindView(R.id.info_text)
    TextView infoText;

    public InfoCustomView(@NonNull Context context) {
        super(context);
    }

    public InfoCustomView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public InfoCustomView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns newly created info view, not attached to the root.
     *
     * @param inflater the current LayoutInflater
     * @param root     the root parent View
     * @return a view component
     */

    @NonNull
    public static InfoCustomView makeCustomView(LayoutInflater inflater, ViewGroup root) {
        // Passing root with false lets root supply layout parameters without attaching the view;
        // the cast needs the layout's top element to be this class.
        return (InfoCustomView) inflater.inflate(R.layout.info, root, false);
    }

    @Override
    protected void setTypedModel() {
        this.info = model.asInfo();
    }

    @Override
    protected void updateFields() {
        super.updateFields();

        Integer paddingNumber = model.layoutOption(LayoutOption.ELEMENT_PADDING);
        byte topPadding = 0;

        // With no padding option the top padding stays 0.
        if (null != paddingNumber)
            topPadding = OptionCoder.decodeInsets(paddingNumber).getTop();

        // getDimension returns float pixels and the cast truncates them, so 12.75 becomes 12.
        int sidePadding = (int) getResources().getDimension(R.dimen.cell_margin);
        // The bottom padding is always 0, and both sides share one value.
        setPadding(sidePadding, topPadding, sidePadding, 0);

        // Both branches set visibility, so a view hidden for a null text shows again when a later
        // model has text; GONE also frees its space.
        if (null != info.text()) {
            this.infoText.setVisibility(VISIBLE);
            this.infoText.setTextColor(model.color(ColorType.LIGHT_TEXT));
            this.infoText.setText(Formatters.getLocalizedString(getContext(), this.activity.getResources(), info.text()));
        } else {
            this.infoText.setVisibility(GONE);
        }
    }
}
