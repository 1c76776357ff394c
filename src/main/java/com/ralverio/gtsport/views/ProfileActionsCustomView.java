/*
 * Lays out a profile's actions as a vertical column of tall buttons inside an inner box, with
 * margins taken from the parent collection's layout options. The factory inflates the layout and
 * setTypedModel caches the profile actions view of the base model. updateFields then reads that
 * cache, the parent options and the box's layout params, so the cache must be set first. The base
 * type's buttonifyActions builds the buttons, using a tint that may be null.
 */
package com.ralverio.gtsport.views;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.ralverio.gtsport.R;
import com.ralverio.gtsport.core.LayoutOption;
import com.ralverio.gtsport.core.ProfileActions;
import com.ralverio.gtsport.utility.CustomButton;
import com.ralverio.gtsport.utility.Formatters;

public class ProfileActionsCustomView extends GTSCustomView {
    ProfileActions profileActions;

    @BindView(R.id.actions_input_box)
    ProfileActionsCustomView actionsInputBox;

    public ProfileActionsCustomView(@NonNull Context context) {
        super(context);
    }

    public ProfileActionsCustomView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ProfileActionsCustomView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns newly created profile actions view, not attached to the root.
     *
     * @param inflater the current LayoutInflater
     * @param root     the root parent View
     * @return a view component
     */

    @NonNull
    public static ProfileActionsCustomView makeCustomView(LayoutInflater inflater, ViewGroup root) {
        return (ProfileActionsCustomView) inflater.inflate(R.layout.profile_actions, root, false);

    }

    @Override
    protected void setTypedModel() {
        this.profileActions = model.asProfileActions();
    }

    @Override
    protected void updateFields() {
        super.updateFields();
        // The cast needs the box's layout params to be LinearLayout.LayoutParams, which holds when
        // its parent is a LinearLayout; the params object is changed in place.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.actionsInputBox.getLayoutParams();

        // The tint option may be absent; null is passed on to withTint as it is.
        Integer profileTint = parentLayoutOptions.get(LayoutOption.COLLECTION_PROFILE_TINT_COLOR);
        Integer sectionSpacingInteger = parentLayoutOptions.get(LayoutOption.COLLECTION_SECTION_ITEM_SPACING);

        // A missing, zero or negative spacing option falls back to 10 dip. For example, a value of
        // 16 is converted from 16 dip, and -4 gives the same result as 10.
        Integer sectionSpacing = (null != sectionSpacingInteger && sectionSpacingInteger > 0) ?
                                Formatters.dipToPixels(getContext(), sectionSpacingInteger) : Formatters.dipToPixels(getContext(), 10);

        // The top margin is 0, while left, right and bottom all use the spacing.
        params.setMargins(sectionSpacing, 0, sectionSpacing, sectionSpacing);

        // The buttons are stacked vertically, made extra tall and tinted with profileTint, with
        // this view passed for their params.
        buttonifyActions(this.actionsInputBox, this.profileActions.actions(),
                new CustomButton.ButtonProperties().withVerticalLayout(true)
                .withViewForParams(this)
                .withExtraTall(true)
                .withTint(profileTint));
    }
}
