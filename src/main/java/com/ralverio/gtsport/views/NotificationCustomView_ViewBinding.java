/*
 * Connects the six child views of a NotificationCustomView to its fields by id: two text views,
 * two image views and two border layouts. It nulls them all on unbind. The binder holds the target
 * between the two calls and allows only one unbind.
 */
package com.ralverio.gtsport.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralverio.gtsport.R;

public class NotificationCustomView_ViewBinding implements Unbinder {
    private NotificationCustomView target;

    @UiThread
    public NotificationCustomView_ViewBinding(NotificationCustomView target) {
        // The view is both the target and the search root.
        this(target, target);
    }

    @UiThread
    public NotificationCustomView_ViewBinding(NotificationCustomView target, View source) {
        this.target = target;

        // Each lookup fails during binding if the id is absent or the view type differs, for
        // example if a border strip in the layout is no longer a LinearLayout.
        target.notificationTitle = Utils.findRequiredViewAsType(source, R.id.notification_title, "field 'notificationTitle'", TextView.class);
        target.notificationCreatedTime = Utils.findRequiredViewAsType(source, R.id.notification_created_time, "field 'notificationCreatedTime'", TextView.class);
        target.notificationCreatorImage = Utils.findRequiredViewAsType(source, R.id.notification_creator_image, "field 'notificationCreatorImage'", SimpleDraweeView.class);
        target.notificationThumbnailImage = Utils.findRequiredViewAsType(source, R.id.notification_thumbnail_image, "field 'notificationThumbnailImage'", SimpleDraweeView.class);
        target.notificationTopBorder = Utils.findRequiredViewAsType(source, R.id.notification_top_border, "field 'notificationTopBorder'", LinearLayout.class);
        target.notificationBottomBorder = Utils.findRequiredViewAsType(source, R.id.notification_bottom_border, "field 'notificationBottomBorder'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        NotificationCustomView target = this.target;
        // Clearing target before the fields means a repeated unbind throws instead of running
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Every bound field is nulled, so none keeps a child view alive through this view.
        target.notificationTitle = null;
        target.notificationCreatedTime = null;
        target.notificationCreatorImage = null;
        target.notificationThumbnailImage = null;
        target.notificationTopBorder = null;
        target.notificationBottomBorder = null;
    }
}
