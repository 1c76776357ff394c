/*
 * Shows one user-created item as a full card with an optional title, message, remote picture and
 * content-type badge. setTypedModel stores the generic model as a UgcItem. updateFields first runs
 * the base class's update, then fills each bound widget from that item and the model's colours.
 * Each optional part is shown when its value is non-null and set to GONE otherwise, so a view
 * reused for another item collapses the parts that item lacks instead of showing old content.
 */
package com.ralverio.gtsport.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralverio.gtsport.R;
import com.ralverio.gtsport.core.ColorType;
import com.ralverio.gtsport.core.UgcItem;
import com.ralverio.gtsport.utility.Formatters;
import com.ralverio.gtsport.utility.RemoteImageRequest;

public class UGCItemCustomView extends GTSCustomView {

    @BindView(R.id.ugc_item_image)               SimpleDraweeView ugcItemImage;
    @BindView(R.id.ugc_item_content_type_icon)   ImageView        ugcItemContentTypeIcon;
    @BindView(R.id.ugc_item_content_type_box)    LinearLayout     ugcItemContentTypeBox;
    @BindView(R.id.ugc_item_title)               TextView         ugcItemTitle;
    @BindView(R.id.ugc_item_message)             TextView         ugcItemMessage;

    /**
     * Set by setTypedModel; updateFields reads it without a null check, so that call must come
     * first.
     */
    UgcItem ugcItem;

    public UGCItemCustomView(Context context) {
        super(context);
    }

    public UGCItemCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UGCItemCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    /**
     * Inflates ugc_item unattached, so parentView only supplies layout parameters. The cast needs
     * the layout's root element to be this class, or it throws ClassCastException.
     */
    @NonNull
    public static UGCItemCustomView makeCustomView (
            LayoutInflater inflater, ViewGroup parentView ) {
        return (UGCItemCustomView) inflater.inflate(R.layout.ugc_item, parentView, false);
    }

    @Override
    protected void setTypedModel() {
        ugcItem = model.asUgcItem();
    }

    @Override
    protected void updateFields() {
        super.updateFields();

        // Title and message follow the same pattern: visible in the TEXT colour when present, and
        // GONE, taking no layout space, when null.
        if (ugcItem.title() != null) {
            ugcItemTitle.setVisibility(View.VISIBLE);
            ugcItemTitle.setText(ugcItem.title());
            ugcItemTitle.setTextColor(model.color(ColorType.TEXT));
        } else {
            ugcItemTitle.setVisibility(View.GONE);
        }

        if (ugcItem.message () != null) {
            ugcItemMessage.setVisibility(View.VISIBLE);
            ugcItemMessage.setText(ugcItem.message());
            ugcItemMessage.setTextColor(model.color(ColorType.TEXT));
        } else {
            ugcItemMessage.setVisibility(View.GONE);
        }

        if (ugcItem.image() != null) {
            ugcItemImage.setVisibility(View.VISIBLE);

            // The request carries the target view, the remote image, a background colour and the
            // item's background pattern icon, and is then handed to getRemoteImage.
            RemoteImageRequest request = new RemoteImageRequest.RemoteImageRequestBuilder(activity)
                    .withColor(ugcItem.asModel().color(ColorType.IMAGE_BACKGROUND))
                    .withImageView(ugcItemImage)
                    .withRemoteImage(ugcItem.image())
                    .withIcon(ugcItem.imageBackgroundPattern())
                    .build();

            getRemoteImage(request);
        } else {
            ugcItemImage.setVisibility(View.GONE);
        }

        if (ugcItem.contentTypeIcon() != null) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            // mutate gives this drawable its own state, so the tint below cannot change another
            // drawable that shares its constant state.
            gradientDrawable.mutate();

            DrawableCompat.setTint(gradientDrawable, model.color(ColorType.CONTENT_TYPE));
            // The tinted drawable goes in as the background, behind the item's icon.
            ugcItemContentTypeIcon.setBackground(gradientDrawable);
            // The icon resource is resolved through Formatters.getDrawable from the item's
            // contentTypeIcon value, using this view's context and resources.
            ugcItemContentTypeIcon.setImageDrawable(Formatters.getDrawable(getContext(), getResources(), ugcItem.contentTypeIcon()));
            ugcItemContentTypeIcon.setVisibility(View.VISIBLE);
        } else {
            // Clearing the image as well as hiding the view drops the previous item's icon from a
            // reused view.
            ugcItemContentTypeIcon.setImageDrawable(null);
            ugcItemContentTypeIcon.setVisibility(View.GONE);
        }

    }
}
