/*
 * Shows a notification row with a localized title, a relative creation time, the creator's image,
 * a thumbnail and two border strips. The factory inflates the layout, setTypedModel caches the
 * notification view of the base model, and updateFields fills every part from that cached object,
 * so the cache must be set first. No part is hidden: the title, time and thumbnail are always
 * filled, and only the creator image depends on a null check. Colors for text, image background
 * and borders come from the model's color table.
 */
package com.ralverio.gtsport.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralverio.gtsport.R;
import com.ralverio.gtsport.core.ColorType;
import com.ralverio.gtsport.core.Notification;
import com.ralverio.gtsport.utility.Formatters;
import com.ralverio.gtsport.utility.RemoteImageRequest;

/**
 * Renders a notification view
 */

public class NotificationCustomView extends GTSCustomView {
    Notification notification;

    @BindView(R.id.notification_title)
    TextView notificationTitle;

    @BindView(R.id.notification_created_time)
    TextView notificationCreatedTime;

    @BindView(R.id.notification_creator_image)
    SimpleDraweeView notificationCreatorImage;

    @BindView(R.id.notification_thumbnail_image)
    SimpleDraweeView notificationThumbnailImage;

    @BindView(R.id.notification_top_border)
    LinearLayout notificationTopBorder;

    @BindView(R.id.notification_bottom_border)
    LinearLayout notificationBottomBorder;

    public NotificationCustomView(@NonNull Context context) {
        super(context);
    }

    public NotificationCustomView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NotificationCustomView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns newly created notification view, not attached to the root.
     *
     * @param inflater the current LayoutInflater
     * @param root     the root parent View
     * @return a view component
     */

    @NonNull
    public static NotificationCustomView makeCustomView(LayoutInflater inflater, ViewGroup root) {
        // root supplies layout params only; the cast needs the layout's top element to be this
        // class.
        return (NotificationCustomView) inflater.inflate(R.layout.notification, root, false);
    }

    @Override
    protected void setTypedModel() {
        this.notification = model.asNotification();
    }

    @Override
    protected void updateFields() {
        super.updateFields();

        // The message goes through Formatters.getLocalizedString with the context and the
        // activity's resources instead of being set as it stands.
        this.notificationTitle.setText(Formatters.getLocalizedString(getContext(), this.activity.getResources(), this.notification.message()));
        this.notificationCreatedTime.setText(Formatters.formatRelativeTime(this.notification.createdTime()));

        // With a null subject no request is made, and the creator image view is left as it was.
        if (null != this.notification.subject())
            getRemoteActorImage(this.notificationCreatorImage, this.notification.subject());

        // The thumbnail request caps the width at avatar_width, which getDimensionPixelSize turns
        // into whole pixels. The content image is requested whether or not it is null.
        getRemoteImage(new RemoteImageRequest.RemoteImageRequestBuilder(this.activity)
                .withColor(model.color(ColorType.IMAGE_BACKGROUND))
                .withImageView(this.notificationThumbnailImage)
                .withMaxWidth(getResources().getDimensionPixelSize(R.dimen.avatar_width))
                .withRemoteImage(this.notification.contentImage())
                .build());

        this.notificationTitle.setTextColor(model.color(ColorType.TEXT));
        this.notificationCreatedTime.setTextColor(model.color(ColorType.LIGHT_TEXT));

        // One drawable filled with the BORDER color becomes the background of both strips, so they
        // always share one color.
        GradientDrawable borderDrawable = new GradientDrawable();
        borderDrawable.setColor(model.color(ColorType.BORDER));
        borderDrawable.mutate();

        this.notificationTopBorder.setBackground(borderDrawable);
        this.notificationBottomBorder.setBackground(borderDrawable);
    }
}
