/*
 * Shows one user-created item as a compact card with the creator's avatar and name, a remote
 * picture, and like, comment and share counts over a bordered background. setTypedModel stores the
 * generic model as a UgcItem in ugcItem. updateFields first runs the base class's update, then
 * reads that field and the model's colours to fill the widgets bound by @BindView. Each optional
 * part has an else branch that resets or hides its widgets, so a view reused for another item
 * carries nothing over from the previous one.
 */
package com.ralverio.gtsport.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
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

/**
 * Every widget field below must exist in the inflated layout with a matching type, because the
 * binding treats each one as a required view and fails if any is missing.
 */
public class UGCItemCompactCustomView extends GTSCustomView {
    @BindView(R.id.photo_image)            SimpleDraweeView photoImage;
    @BindView(R.id.photo_creator_image)    SimpleDraweeView photoCreatorImage;
    @BindView(R.id.photo_creator_name)     TextView         photoCreatorName;
    @BindView(R.id.photo_like_icon)        ImageView        photoLikeIcon;
    @BindView(R.id.photo_like_number)      TextView         photoLikeNumber;
    @BindView(R.id.photo_comment_icon)     ImageView        photoCommentIcon;
    @BindView(R.id.photo_comment_number)   TextView         photoCommentNumber;
    @BindView(R.id.photo_share_icon)       ImageView        photoShareIcon;
    @BindView(R.id.photo_share_number)     TextView         photoShareNumber;
    @BindView(R.id.photo_social_button_box)LinearLayout     photoSocialButtonBox;
    @BindView(R.id.photo_caption_box)      LinearLayout     photoCaptionBox;

    /**
     * Typed view of model; null until setTypedModel runs, and updateFields dereferences it without
     * a check, so setTypedModel must come first.
     */
    UgcItem ugcItem;

    public UGCItemCompactCustomView(Context context) {
        super(context);
    }

    public UGCItemCompactCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UGCItemCompactCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Inflates content_item without attaching it, so parentView only supplies layout parameters
     * and the caller adds the view itself. The cast works only if the layout's root element is
     * this class; otherwise it throws ClassCastException.
     */
    @NonNull
    public static UGCItemCompactCustomView makeCustomView (
            LayoutInflater inflater, ViewGroup parentView ) {
        return (UGCItemCompactCustomView) inflater.inflate(R.layout.content_item, parentView, false);
    }

    protected void setTypedModel() {
        ugcItem = model.asUgcItem();
    }

    protected void updateFields() {
        super.updateFields();

        photoCreatorName.setText(ugcItem.creator().name());
        photoCreatorName.setTextColor(model.color(ColorType.TEXT));
        Formatters.setAutoSizeText(photoCreatorName, 14);
        // The avatar request and the name's tap handler are only set up when the creator has a
        // profile image. A tap on the name then sends the creator model's select action to the
        // hosting activity.
        if (ugcItem.creator ().profileImage() != null){
            getRemoteActorImage(photoCreatorImage, ugcItem.creator());
            photoCreatorName.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.performAction(ugcItem.creator().asModel().selectAction());
                }
            });
        } else {
            // A reused view drops the earlier creator's avatar and the handlers set for it.
            photoCreatorImage.setImageURI((String) null);
            photoCreatorImage.setOnClickListener(null);
            photoCreatorName.setOnClickListener(null);
        }

        // The card background is rebuilt on every update: a BACKGROUND fill with a 1 dp BORDER
        // stroke, converted to pixels for the current device density.
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(model.color(ColorType.BACKGROUND));
        int outlineColour = model.color(ColorType.BORDER);
        gd.setStroke(Formatters.dipToPixels(getContext(), 1), outlineColour);

        setBackground(gd);

        // The caption box and the social button box below both use INFO_BACKGROUND, so the two
        // strips match.
        photoCaptionBox.setBackgroundColor(model.color(ColorType.INFO_BACKGROUND));

        // With no image, no request is made and photoImage is hidden, so a reused view shows no
        // earlier picture.
        if (ugcItem.image() != null) {
            photoImage.setVisibility(View.VISIBLE);
            RemoteImageRequest request = new RemoteImageRequest.RemoteImageRequestBuilder(activity)
                    .withImageView(photoImage)
                    .withRemoteImage(ugcItem.image())
                    .withColor(model.color(ColorType.IMAGE_BACKGROUND))
                    .withIcon(ugcItem.imageBackgroundPattern())
                    .build();
            getRemoteImage(request);
        } else {
            photoImage.setVisibility(View.GONE);
        }

        photoSocialButtonBox.setBackgroundColor(model.color(ColorType.INFO_BACKGROUND));
        // All three counters and their icons share LIGHT_TEXT; the icons are recoloured with a
        // colour filter rather than swapped for other images.
        photoLikeNumber.setTextColor(model.color(ColorType.LIGHT_TEXT));
        photoLikeIcon.setColorFilter(model.color(ColorType.LIGHT_TEXT));
        photoCommentNumber.setTextColor(model.color(ColorType.LIGHT_TEXT));
        photoCommentIcon.setColorFilter(model.color(ColorType.LIGHT_TEXT));
        photoShareNumber.setTextColor(model.color(ColorType.LIGHT_TEXT));
        photoShareIcon.setColorFilter(model.color(ColorType.LIGHT_TEXT));

        // Without social counts, each counter shows "-" so a reused view keeps no stale numbers.
        // Otherwise each boxed count is turned into an int and formatted by
        // Formatters.formatNumber.
        if (ugcItem.socialCounts() != null) {
            photoLikeNumber.setText(Formatters.formatNumber(ugcItem.socialCounts().getLikes().intValue()));
            photoCommentNumber.setText(Formatters.formatNumber(ugcItem.socialCounts().getComments().intValue()));
            photoShareNumber.setText(Formatters.formatNumber(ugcItem.socialCounts().getShares().intValue()));
        } else {
            photoLikeNumber.setText("-");
            photoCommentNumber.setText("-");
            photoShareNumber.setText("-");
        }

    }
}
