/*
 * Shows one user-generated item full screen: a zoomable photo with creator, time, content type,
 * title, message and rows of action buttons laid over it. updateFields fills those views from
 * ugcItem, which setTypedModel takes from the shared model. It also adds two divider borders on
 * its first run and installs tap listeners. Taps on the view or on the photo flip isUIHidden
 * through hideUI and showUI, which fade the overlay out or in and switch the activity's fullscreen
 * mode. onConfigurationChanged sets isLandscape before calling them, and showUI does nothing while
 * that flag is true, so the overlay stays hidden in landscape.
 */
package com.ralverio.gtsport.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.transition.Fade;
import android.support.transition.Scene;
import android.support.transition.Transition;
import android.support.transition.TransitionManager;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralverio.gtsport.R;
import com.ralverio.gtsport.core.BackgroundType;
import com.ralverio.gtsport.core.ColorType;
import com.ralverio.gtsport.core.UgcItem;
import com.ralverio.gtsport.utility.CustomButton;
import com.ralverio.gtsport.utility.Formatters;
import com.ralverio.gtsport.utility.RemoteImageRequest;

import me.relex.photodraweeview.OnViewTapListener;
import me.relex.photodraweeview.PhotoDraweeView;

public class UGCItemDetailCustomView extends GTSCustomView {
    /**
     * Created by updateFields on its first call only and added to contentItemDetailFrame. These
     * stay null until then, so hideUI and showUI, which set their visibility, need updateFields to
     * have run first.
     */
    ImageView topButtonBorder;
    ImageView bottomButtonBorder;
    /**
     * Set only by onConfigurationChanged. While it is true, showUI returns at once, so taps cannot
     * bring the overlay back in landscape.
     */
    boolean isLandscape = false;
    /**
     * Records whether hideUI or showUI ran last. Both tap listeners read it to choose which one to
     * call next.
     */
    boolean isUIHidden = false;
    /**
     * Typed view of model, set by setTypedModel. updateFields and showUI dereference it without a
     * null check.
     */
    UgcItem ugcItem;

    @BindView(R.id.content_item_detail_photo_image) PhotoDraweeView contentItemDetailPhotoImage;
    @BindView(R.id.content_item_detail_creator_image) SimpleDraweeView contentItemDetailCreatorImage;
    @BindView(R.id.content_item_detail_user_name) TextView contentItemDetailUserName;
    @BindView(R.id.content_item_detail_created_time) TextView contentItemDetailCreatedTime;
    @BindView(R.id.content_item_detail_user_box) LinearLayout contentItemDetailUserBox;
    @BindView(R.id.content_item_detail_header_box) LinearLayout contentItemDetailHeaderBox;
    @BindView(R.id.content_item_detail_action_button_box) LinearLayout contentItemDetailActionButtonBox;
    @BindView(R.id.content_item_detail_frame) RelativeLayout contentItemDetailFrame;
    @BindView(R.id.content_item_detail_content_type_icon) ImageView contentItemDetailContentTypeIcon;
    @BindView(R.id.content_item_detail_title) TextView contentItemDetailTitle;
    @BindView(R.id.content_item_detail_content_type_box) LinearLayout contentItemDetailContentTypeBox;
    @BindView(R.id.content_item_detail_message) TextView contentItemDetailMessage;
    @BindView(R.id.content_item_detail_menu_button) ImageButton contentItemDetailMenuButton;
    @BindView(R.id.content_item_detail_content_type_name) TextView contentItemDetailContentTypeName;
    @BindView(R.id.content_item_detail_gradient_top) ImageView contentItemDetailGradientTop;
    @BindView(R.id.content_item_detail_gradient_bottom) ImageView contentItemDetailGradientBottom;
    @BindView(R.id.content_item_detail_gallery_button_box) LinearLayout contentItemDetailGalleryButtonBox;

    public UGCItemDetailCustomView(Context context) {
        super(context);
    }

    public UGCItemDetailCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UGCItemDetailCustomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Hides every overlay element, makes the window fullscreen, and fades the change in over 4000
     * ms. TransitionManager.go captures the start values before the visibility changes, so the
     * Fade animates them.
     */
    private void hideUI() {
        isUIHidden = true;
        Scene scene = new Scene(this);
        Transition transition = new Fade();
        transition.setDuration(4000);
        TransitionManager.go(scene, transition);
        contentItemDetailGalleryButtonBox.setVisibility(INVISIBLE);
        contentItemDetailActionButtonBox.setVisibility(INVISIBLE);
        contentItemDetailHeaderBox.setVisibility(INVISIBLE);
        contentItemDetailMessage.setVisibility(INVISIBLE);
        contentItemDetailContentTypeBox.setVisibility(INVISIBLE);
        contentItemDetailTitle.setVisibility(INVISIBLE);
        topButtonBorder.setVisibility(INVISIBLE);
        bottomButtonBorder.setVisibility(INVISIBLE);
        // Passing FLAG_FULLSCREEN as both value and mask sets only that bit and leaves the
        // window's other flags as they were.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.startFullscreen();

    }

    /**
     * Inflates R.layout.content_item_detail without attaching it, so root only supplies layout
     * parameters. The cast requires that layout's root element to be this class, or a
     * ClassCastException is thrown.
     */
    @NonNull
    public static UGCItemDetailCustomView makeCustomView(
            @NonNull final LayoutInflater layoutInflater,
            final ViewGroup root) {

        return (UGCItemDetailCustomView)layoutInflater.inflate(R.layout.content_item_detail, root, false);
    }

    /**
     * Reverses hideUI with a shorter 2000 ms fade. TransitionManager.go records the current state
     * first, so the VISIBLE changes below are animated in.
     */
    private void showUI() {
        // Returning here also leaves isUIHidden true. Every later tap then calls showUI again and
        // has no effect until the orientation leaves landscape.
        if (isLandscape) {
            return;
        }
        isUIHidden = false;
        Scene scene = new Scene(this);
        Transition transition = new Fade();
        transition.setDuration(2000);
        TransitionManager.go(scene, transition);
        contentItemDetailGalleryButtonBox.setVisibility(VISIBLE);
        contentItemDetailActionButtonBox.setVisibility(VISIBLE);
        contentItemDetailHeaderBox.setVisibility(VISIBLE);
        contentItemDetailMessage.setVisibility(VISIBLE);
        contentItemDetailContentTypeBox.setVisibility(VISIBLE);
        contentItemDetailTitle.setVisibility(VISIBLE);
        topButtonBorder.setVisibility(VISIBLE);
        bottomButtonBorder.setVisibility(VISIBLE);
        // Reloads the creator avatar each time the overlay returns, passing ugcItem.creator() in
        // the same way updateFields does.
        getRemoteActorImage(contentItemDetailCreatorImage, ugcItem.creator());
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.stopFullscreen();
    }

    @Override
    protected void onConfigurationChanged(final Configuration newConfig) {
        // Only landscape is tested; every other orientation value takes the portrait branch.
        if (Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation) {
            isLandscape = true;
            hideUI();
            // In landscape the photo fills the parent with no positioning rule.
            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);
            contentItemDetailPhotoImage.setLayoutParams(layoutParams);
        }
        else {
            // Cleared before showUI runs, because showUI returns early while it is still true.
            isLandscape = false;
            showUI();
            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);
            // Portrait adds CENTER_IN_PARENT to the same full-size params, centering the photo in
            // the frame.
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            contentItemDetailPhotoImage.setLayoutParams(layoutParams);
        }
        // super runs after the orientation-specific changes, so the base class sees the view
        // already switched.
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Caches model.asUgcItem() in ugcItem. updateFields and showUI read this cached value, so it
     * must be set before either of them runs.
     */
    @Override
    protected void setTypedModel() {
        ugcItem = model.asUgcItem();
    }

    /**
     * Fills every view from ugcItem after the base class's own update. A missing image, creator or
     * time leaves those views' previous contents in place. A missing content type, title or
     * message hides its views with GONE, which removes them from the layout, whereas hideUI uses
     * INVISIBLE and keeps their space.
     */
    @Override
    protected void updateFields() {
        super.updateFields();

        if (ugcItem.image() != null) {
            getRemoteImage(new RemoteImageRequest.RemoteImageRequestBuilder(activity)
                .withPhotoView(contentItemDetailPhotoImage)
                .withRemoteImage(ugcItem.image())
                .withColor(model.color(ColorType.IMAGE_BACKGROUND))
                .withIcon(ugcItem.imageBackgroundPattern())
                .build());
        }

        if (ugcItem.creator() != null) {
            contentItemDetailUserName.setText(ugcItem.creator().name());
            contentItemDetailUserName.setTextColor(model.color(ColorType.TEXT));

            getRemoteActorImage(contentItemDetailCreatorImage, ugcItem.creator());
        }

        if (ugcItem.createdTime() != null) {
            CharSequence timeSince = Formatters.formatRelativeTime(ugcItem.createdTime());
            contentItemDetailCreatedTime.setText(timeSince);
            contentItemDetailCreatedTime.setTextColor(model.color(ColorType.LIGHT_TEXT));
        }

        if (ugcItem.contentTypeIcon() != null) {
            // A GradientDrawable with no shape set is a plain rectangle. Tinted with the
            // CONTENT_TYPE color, it becomes the coloured background behind the icon image.
            Drawable contentTypeIcon = new GradientDrawable();
            contentTypeIcon.mutate();
            DrawableCompat.setTint(contentTypeIcon, model.color(ColorType.CONTENT_TYPE));
            contentItemDetailContentTypeIcon.setBackground(contentTypeIcon);
            contentItemDetailContentTypeIcon.setImageDrawable(Formatters.getDrawable(getContext(), getResources(), ugcItem.contentTypeIcon()));
            contentItemDetailContentTypeIcon.setVisibility(VISIBLE);

            contentItemDetailContentTypeName.setText(ugcItem.contentTypeName());
            contentItemDetailContentTypeName.setVisibility(VISIBLE);
            contentItemDetailContentTypeName.setTextColor(model.color(ColorType.TEXT));
            Formatters.setAutoSizeText(contentItemDetailContentTypeName, 14);
        }
        else {
            // Clearing the image stops an earlier icon from staying if updateFields runs again for
            // an item without one.
            contentItemDetailContentTypeIcon.setImageDrawable(null);
            contentItemDetailContentTypeIcon.setVisibility(GONE);
            contentItemDetailContentTypeName.setVisibility(GONE);
        }

        if (ugcItem.title() != null) {
            contentItemDetailTitle.setVisibility(VISIBLE);
            contentItemDetailTitle.setText(ugcItem.title());
            contentItemDetailTitle.setTextColor(model.color(ColorType.TEXT));
        } else {
            contentItemDetailTitle.setVisibility(GONE);
        }

        if (ugcItem.message() != null) {
            contentItemDetailMessage.setVisibility(VISIBLE);
            contentItemDetailMessage.setText(ugcItem.message());
            contentItemDetailMessage.setTextColor(model.color(ColorType.TEXT));
        } else {
            contentItemDetailMessage.setVisibility(GONE);
        }

        int backgroundColor = model.color(ColorType.OVERLAY_BACKROUND);

        // The top gradient runs from the overlay color at the top edge to 0 at the bottom. As an
        // ARGB int, 0 is fully transparent, so the backing fades out toward the middle of the
        // photo.
        GradientDrawable gradientDrawable =
                new GradientDrawable(
                        GradientDrawable.Orientation.TOP_BOTTOM,
                        new int[]{backgroundColor,0});
        contentItemDetailGradientTop.setBackground(gradientDrawable);

        // The bottom gradient mirrors the top one with BOTTOM_TOP, fading upward from the bottom
        // edge.
        gradientDrawable =
                new GradientDrawable(
                        GradientDrawable.Orientation.BOTTOM_TOP,
                        new int[]{backgroundColor,0});
        contentItemDetailGradientBottom.setBackground(gradientDrawable);

        // Social actions become tab-style buttons in the action box, while the gallery box below
        // gets buttons without tab style.
        buttonifyActions(contentItemDetailActionButtonBox, ugcItem.socialActions(),
                new CustomButton.ButtonProperties()
                        .withBackgroundType(BackgroundType.DARK_BACKGROUND)
                        .withTabStyle(true));
        menuifyActions(contentItemDetailMenuButton, ugcItem.contextActions());
        contentItemDetailMenuButton.setBackgroundColor(getResources().getColor(R.color.transparent));

        int separatorColor = model.color(ColorType.SEPARATOR);
        // Pixel thickness returned by Formatters.dipToPixels for 1. It is used for both the
        // vertical divider width and the border height.
        int separatorThickness = Formatters.dipToPixels(getContext(), 1);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidthInPixels = displayMetrics.widthPixels;

        GradientDrawable verticalDivider = new GradientDrawable();
        verticalDivider.setColor(separatorColor);
        verticalDivider.setSize(separatorThickness, contentItemDetailActionButtonBox.getHeight());
        verticalDivider.mutate();
        contentItemDetailActionButtonBox.setDividerDrawable(verticalDivider);
        // SHOW_DIVIDER_MIDDLE draws the vertical divider only between buttons, not before the
        // first or after the last.
        contentItemDetailActionButtonBox.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

        GradientDrawable horizontalDivider = new GradientDrawable();
        horizontalDivider.setColor(separatorColor);
        // The horizontal divider spans the full screen width read from DisplayMetrics and is one
        // separator thickness tall.
        horizontalDivider.setSize(screenWidthInPixels, separatorThickness);
        horizontalDivider.mutate();

        // The null checks create each border once, so later updateFields calls add no duplicate
        // views. Both borders keep the divider drawable from that first call.
        if (null == topButtonBorder) {
            topButtonBorder = new ImageView(getContext());
            topButtonBorder.setBackground(horizontalDivider);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, separatorThickness);
            // Placed directly above the action button box, found by its layout id.
            layoutParams.addRule(RelativeLayout.ABOVE, R.id.content_item_detail_action_button_box);
            topButtonBorder.setLayoutParams(layoutParams);
            contentItemDetailFrame.addView(topButtonBorder);
        }
        if (null == bottomButtonBorder) {
            bottomButtonBorder = new ImageView(getContext());
            bottomButtonBorder.setBackground(horizontalDivider);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, separatorThickness);
            // The second border is pinned to the frame's bottom edge.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bottomButtonBorder.setLayoutParams(layoutParams);
            contentItemDetailFrame.addView(bottomButtonBorder);
        }

        buttonifyActions(contentItemDetailGalleryButtonBox, ugcItem.actions(),
                new CustomButton.ButtonProperties()
                        .withBackgroundType(BackgroundType.DARK_BACKGROUND));

        // Toggles the overlay on touches on this view, then passes the event to view.onTouchEvent
        // and returns its result. That result decides whether the rest of the gesture is delivered
        // to this listener.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (isUIHidden) {
                    showUI();
                } else {
                    hideUI();
                }
                return view.onTouchEvent(event);
            }
        });
        // The photo view reports single taps through its own listener, so the same toggle is
        // installed there as well.
        contentItemDetailPhotoImage.setOnViewTapListener(new OnViewTapListener() {
            @Override
            public void onViewTap(final View view, final float x, final float y) {
                if (isUIHidden) {
                    showUI();
                } else {
                    hideUI();
                }
            }
        });
    }
}
