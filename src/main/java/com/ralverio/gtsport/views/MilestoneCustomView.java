/*
 * Shows a milestone entry with up to three parts: a message, a remote image and a relative
 * creation time. Each part is hidden with GONE when its model value is null. The factory inflates
 * the layout, setTypedModel caches the milestone view of the base type's model, and updateFields
 * fills the three parts in order from that cached item, so the cache must be set first. Colors
 * come from the model's color table, so each part follows the current theme values.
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

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralverio.gtsport.R;
import com.ralverio.gtsport.core.ColorType;
import com.ralverio.gtsport.core.MilestoneItem;
import com.ralverio.gtsport.utility.Formatters;
import com.ralverio.gtsport.utility.RemoteImageRequest;

/**
 * Renders a milestone view
 */

public class MilestoneCustomView extends GTSCustomView {
    MilestoneItem milestoneItem;

    @BindView(R.id.milestone_image)
    SimpleDraweeView milestoneImage;

    @BindView(R.id.milestone_message)
    TextView milestoneMessage;

    @BindView(R.id.milestone_created_time)
    TextView milestoneCreatedTime;

    public MilestoneCustomView(@NonNull Context context) {
        super(context);
    }

    public MilestoneCustomView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MilestoneCustomView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns newly created milestone view, not attached to the root.
     *
     * @param inflater the current LayoutInflater
     * @param root     the root parent View
     * @return a view component
     */

    @NonNull
    public static MilestoneCustomView makeCustomView(LayoutInflater inflater, ViewGroup root) {
        // root supplies layout params only; the cast fails unless the layout's top element is a
        // MilestoneCustomView.
        return (MilestoneCustomView) inflater.inflate(R.layout.milestone, root, false);
    }

    @Override
    protected void setTypedModel() {

        this.milestoneItem = model.asMilestoneItem();
    }

    @Override
    protected void updateFields() {
        super.updateFields();

        // Visibility is set in both branches, so what shows depends only on the current item and
        // not on an earlier one.
        if (null != this.milestoneItem.message()) {
            this.milestoneMessage.setVisibility(VISIBLE);
            this.milestoneMessage.setText(this.milestoneItem.message());
            this.milestoneMessage.setTextColor(model.color(ColorType.TEXT));
        } else {
            this.milestoneMessage.setVisibility(GONE);
        }

        // The request bundles the target view, the remote image and the IMAGE_BACKGROUND color,
        // and is handed to the base type's getRemoteImage.
        if (null != this.milestoneItem.image()) {
            this.milestoneImage.setVisibility(VISIBLE);

            getRemoteImage(new RemoteImageRequest.RemoteImageRequestBuilder(this.activity)
                    .withImageView(milestoneImage)
                    .withRemoteImage(this.milestoneItem.image())
                    .withColor(model.color(ColorType.IMAGE_BACKGROUND))
                    .build());
        } else {
            this.milestoneImage.setVisibility(GONE);
        }

        // The time is shown or set GONE like the message and image above.
        if (null != this.milestoneItem.createdTime()) {
            this.milestoneCreatedTime.setVisibility(VISIBLE);
            // Formatters turns the creation time into relative text before it is shown in the
            // LIGHT_TEXT color.
            CharSequence relativeDate = Formatters.formatRelativeTime(this.milestoneItem.createdTime());
            this.milestoneCreatedTime.setText(relativeDate);
            this.milestoneCreatedTime.setTextColor(model.color(ColorType.LIGHT_TEXT));
        } else {
            this.milestoneCreatedTime.setVisibility(GONE);
        }
    }
}
