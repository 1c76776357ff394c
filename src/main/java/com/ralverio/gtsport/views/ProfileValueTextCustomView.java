/*
 * Shows one text value from a profile-value model in the model's text colour, and forwards clicks
 * to the custom view two levels up. `setTypedModel` narrows the model to `ProfileValueText`.
 * `updateFields` fills the text and, when a grandparent exists, registers it as click listener.
 * `onAttachedToWindow` reruns `updateFields` so the listener is set once the view is in the
 * hierarchy.
 */
package com.ralverio.gtsport.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.ralverio.gtsport.R;
import com.ralverio.gtsport.core.ColorType;
import com.ralverio.gtsport.core.ProfileValueText;

public class ProfileValueTextCustomView extends GTSCustomView {

    @BindView(R.id.profile_value_text_text_value)
    TextView profileValueTextTextValue;
    ProfileValueText profileValueText;

    public ProfileValueTextCustomView(Context context) {
        super(context);
    }

    public ProfileValueTextCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProfileValueTextCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @NonNull
    public static ProfileValueTextCustomView makeCustomView(LayoutInflater inflater, ViewGroup parent) {
        // The cast holds only while the root of `profile_value_text` is this class; the view is
        // returned unattached to `parent`.
        return (ProfileValueTextCustomView) inflater.inflate(R.layout.profile_value_text, parent, false);
    }

    @Override
    protected void setTypedModel() {
        profileValueText = model.asProfileValueText();
    }

    @Override
    protected void updateFields() {
        super.updateFields();
        profileValueTextTextValue.setText(profileValueText.text());
        profileValueTextTextValue.setTextColor(model.color(ColorType.TEXT));
        // Clicks are forwarded once the view sits two levels deep; the first updateFields runs
        // before it has a parent, so onAttachedToWindow sets them again.
        if (getParent() != null && getParent().getParent() != null) {
            // The grandparent must be a `GTSCustomView`, which is then used as a
            // `View.OnClickListener`; any other container there throws `ClassCastException`.
            // Setting the listener on both the text and this view sends taps on either to the same
            // handler.
            GTSCustomView grandparent = (GTSCustomView) getParent().getParent();
            profileValueTextTextValue.setOnClickListener(grandparent);
            setOnClickListener(grandparent);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The rerun also resets the text and colour from `profileValueText`, so the typed model
        // must be set before the view is attached.
        updateFields();
    }
}
