/*
 * Renders one numeric profile statistic: an optional background icon, the formatted value and an
 * optional unit label, in the model's text colour. `setTypedModel` narrows the base model to
 * `ProfileValueStat`. `updateFields` reads that field together with `model` and
 * `parentLayoutOptions` from the base class. `setClickAction` routes taps on the value text to the
 * activity's `performAction`. The value's minimum height depends on the view's current width and
 * the parent's collection profile mode.
 */
package com.ralverio.gtsport.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.ralverio.gtsport.R;
import com.ralverio.gtsport.core.Action;
import com.ralverio.gtsport.core.ColorType;
import com.ralverio.gtsport.core.LayoutOption;
import com.ralverio.gtsport.core.LayoutOptionValueCollectionProfileMode;
import com.ralverio.gtsport.core.ProfileValueStat;
import com.ralverio.gtsport.utility.Formatters;

public class ProfileValueStatCustomView extends GTSCustomView {

    @BindView(R.id.profile_value_stat_text_value)
    TextView profileValueStatTextValue;
    @BindView(R.id.profile_value_stat_unit_text_key)
    TextView profileValueStatUnitTextKey;
    @BindView(R.id.profile_value_stat_background_image)
    ImageView profileValueStatBackgroundImage;
    ProfileValueStat profileValueStat;

    public ProfileValueStatCustomView(Context context) {
        super(context);
    }

    public ProfileValueStatCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProfileValueStatCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @NonNull
    public static ProfileValueStatCustomView makeCustomView(LayoutInflater inflater, ViewGroup parent) {
        // The cast holds only while the root of `profile_value_stat` is this class; the view is
        // returned unattached to `parent`.
        return (ProfileValueStatCustomView) inflater.inflate(R.layout.profile_value_stat, parent, false);
    }

    /**
     * Only the value text gets this listener, not the whole view. Each call replaces the previous
     * listener with one bound to the new action. `activity` is read when the click happens, not
     * when the listener is set.
     */
    public void setClickAction(final Action action) {
        View.OnClickListener clicked = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.performAction(action);
            }
        };
        profileValueStatTextValue.setOnClickListener(clicked);
    }

    @Override
    protected void setTypedModel() {
        profileValueStat = model.asProfileValueStat();
    }

    @Override
    protected void updateFields() {
        super.updateFields();
        // Both branches set visibility, so a reused view never keeps a stale icon. `GONE` also
        // removes the icon's space from layout.
        if (profileValueStat.icon() != null) {
            profileValueStatBackgroundImage.setVisibility(View.VISIBLE);
            profileValueStatBackgroundImage.setImageDrawable(Formatters.getDrawable(getContext(), getResources(), profileValueStat.icon()));
        } else {
            profileValueStatBackgroundImage.setVisibility(View.GONE);
        }
        profileValueStatTextValue.setText(Formatters.formatStat(profileValueStat.value()));
        profileValueStatTextValue.setTextColor(model.color(ColorType.TEXT));
        if (profileValueStat.unitText() != null) {
            ((LinearLayout.LayoutParams) profileValueStatTextValue.getLayoutParams()).setMargins(0, 0, 4, 0);
            profileValueStatUnitTextKey.setVisibility(View.VISIBLE);
            profileValueStatUnitTextKey.setText(profileValueStat.unitText());
            profileValueStatUnitTextKey.setTextColor(model.color(ColorType.TEXT));
        } else {
            profileValueStatUnitTextKey.setVisibility(View.GONE);
        }
        // Before the first layout `getWidth()` is 0, and the minimum height is then left as it
        // was. In `VERSUS` mode the value text's minimum height is half the width (300 for a
        // 600px-wide view); otherwise it is 10. The comparison with `ordinal()` shows the mode
        // option is stored as the enum's ordinal.
        if (getWidth() > 0) {
            if (LayoutOptionValueCollectionProfileMode.VERSUS.ordinal() == parentLayoutOptions.get(LayoutOption.COLLECTION_PROFILE_MODE)) {
                profileValueStatTextValue.setMinimumHeight(getWidth() / 2);
            } else {
                profileValueStatTextValue.setMinimumHeight(10);
            }
        }
    }
}
