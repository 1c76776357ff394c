/*
 * Holds the settings for loading one remote image into a view: the target views, the image, an
 * optional color, size limits, a scale type and an icon. The nested builder gathers these through
 * chained with-calls, and its build() fills in defaults, using the activity to read the screen
 * width. The request sets its final fields once in the constructor and only exposes them through
 * getters.
 */
package com.ralverio.gtsport.utility;

import android.util.DisplayMetrics;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ralverio.gtsport.MainActivity;
import com.ralverio.gtsport.core.Icon;
import com.ralverio.gtsport.core.RemoteImage;

import me.relex.photodraweeview.PhotoDraweeView;

public class RemoteImageRequest {
    private final SimpleDraweeView imageView;
    private final RemoteImage remoteImage;
    /**
     * Null means no limit was given. After build() at least one of the two limits is non-null.
     */
    private final Integer maxWidth;
    private final Integer maxHeight;
    private final Integer color;
    private final ScalingUtils.ScaleType scaleType;
    private final Icon icon;
    private final PhotoDraweeView photoView;

    /**
     * The parameter order (color, then maxWidth, then maxHeight) differs from the field order.
     * Calling this constructor directly skips the defaults that build() applies.
     */
    public RemoteImageRequest(SimpleDraweeView imageView, RemoteImage remoteImage, Integer color, Integer maxWidth, Integer maxHeight, ScalingUtils.ScaleType scaleType, Icon icon, PhotoDraweeView photoView) {
        this.imageView = imageView;
        this.remoteImage = remoteImage;
        this.color = color;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.scaleType = scaleType;
        this.photoView = photoView;
        this.icon = icon;
    }

    public Integer getColor() {
        return color;
    }

    public Icon getIcon() {
        return icon;
    }

    public SimpleDraweeView getImageView() {
        return imageView;
    }

    public Integer getMaxHeight() {
        return maxHeight;
    }

    public Integer getMaxWidth() {
        return maxWidth;
    }

    public PhotoDraweeView getPhotoView() {
        return photoView;
    }

    public RemoteImage getRemoteImage() {
        return remoteImage;
    }

    public ScalingUtils.ScaleType getScaleType() {
        return scaleType;
    }

    /**
     * Each with-call overwrites the previous value and returns the same builder for chaining.
     * Anything not set stays null.
     */
    public static class RemoteImageRequestBuilder {
        private MainActivity activity;
        private SimpleDraweeView imageView;
        private RemoteImage remoteImage;
        private Integer maxWidth;
        private Integer maxHeight;
        private Integer color;
        private ScalingUtils.ScaleType scaleType;
        private Icon icon;
        private PhotoDraweeView photoView;

        /**
         * The activity is used only in build(), to read display metrics.
         */
        public RemoteImageRequestBuilder(MainActivity activity) {
            this.activity = activity;
        }

        public RemoteImageRequest build() {
            // FIT_CENTER is the default when no scale type was chosen.
            if (scaleType == null) {
                scaleType = ScalingUtils.ScaleType.FIT_CENTER;
            }

            // Without any size limit, cap the width at the screen width
            if (maxWidth == null && maxHeight == null) {
                final DisplayMetrics displayMetrics = new DisplayMetrics();
                // Reads the default display's width in pixels; on a 1080-pixel-wide screen,
                // maxWidth becomes 1080 and maxHeight stays null. The value is stored back in the
                // builder, so a later build() on the same builder reuses it rather than reading
                // the display again.
                activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                maxWidth = displayMetrics.widthPixels;
            }

            return new RemoteImageRequest(imageView, remoteImage, color, maxWidth, maxHeight, scaleType, icon, photoView);
        }

        public RemoteImageRequestBuilder withColor(Integer color) {
            this.color = color;
            return this;
        }

        public RemoteImageRequestBuilder withIcon(Icon icon) {
            this.icon = icon;
            return this;
        }

        public RemoteImageRequestBuilder withImageView(SimpleDraweeView imageView) {
            this.imageView = imageView;
            return this;
        }

        public RemoteImageRequestBuilder withMaxHeight(Integer maxHeight) {
            this.maxHeight = maxHeight;
            return this;
        }

        public RemoteImageRequestBuilder withMaxWidth(Integer maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        public RemoteImageRequestBuilder withPhotoView(PhotoDraweeView photoView) {
            this.photoView = photoView;
            return this;
        }

        public RemoteImageRequestBuilder withRemoteImage(RemoteImage remoteImage) {
            this.remoteImage = remoteImage;
            return this;
        }

        public RemoteImageRequestBuilder withScaleType(ScalingUtils.ScaleType scaleType) {
            this.scaleType = scaleType;
            return this;
        }
    }
}
