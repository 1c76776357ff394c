/*
 * Builds and fills a profile header that shows either one driver (solo) or two drivers side by
 * side (versus), with name, country flag and title, followers, level badge, small image and, in
 * solo mode only, a large avatar. Each updateFields call converts the dp size constants to pixels
 * and caches gradient colours from parentLayoutOptions. On the first call, or whenever the profile
 * mode changes, it rebuilds the child tree with arrangeSoloLayout or arrangeVersusLayout, then
 * binds the profileHeader data into the views. onDraw later paints a vertical gradient behind the
 * children using the colours cached by updateFields. The shared state is isVersusMode,
 * firstStartUp, the pixel sizes, the cached colours and the lazily created menuButton.
 */
package com.ralverio.gtsport.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ralverio.gtsport.R;
import com.ralverio.gtsport.core.ColorType;
import com.ralverio.gtsport.core.LayoutOption;
import com.ralverio.gtsport.core.LayoutOptionValueCollectionProfileMode;
import com.ralverio.gtsport.core.LayoutOptionValueCollectionSectionBackgroundType;
import com.ralverio.gtsport.core.ProfileHeader;
import com.ralverio.gtsport.utility.Formatters;
import com.ralverio.gtsport.utility.RemoteImageRequest;

public class ProfileHeaderCustomView extends GTSCustomView {

    /**
     * Views are annotated for ButterKnife binding by id; both arrangements detach and reattach
     * these same instances rather than inflating new ones.
     */
    @BindView(R.id.profile_header_main) ProfileHeaderCustomView profileHeaderMain;
    @BindView(R.id.profile_header_outer_box) RelativeLayout profileHeaderOuterBox;
    @BindView(R.id.profile_header_divider) LinearLayout profileHeaderDivider;
    @BindView(R.id.profile_header_inner_box) LinearLayout profileHeaderInnerBox;

    @BindView(R.id.profile_header_top_button_box) LinearLayout profileHeaderTopButtonBox;
    @BindView(R.id.profile_header_driver_image_box) FrameLayout profileHeaderDriverImageBox;
    @BindView(R.id.profile_header_driver_image_box_versus) FrameLayout profileHeaderDriverImageBoxVersus;

    @BindView(R.id.profile_header_driver_avatar_image) SimpleDraweeView profileHeaderDriverAvatarImage;

    @BindView(R.id.profile_header_driver_small_image) SimpleDraweeView profileHeaderDriverSmallImage;
    @BindView(R.id.profile_header_driver_small_image_versus) SimpleDraweeView profileHeaderDriverSmallImageVersus;
    
    @BindView(R.id.profile_header_driver_badge_image) SimpleDraweeView profileHeaderDriverBadgeImage;
    @BindView(R.id.profile_header_driver_badge_image_versus) SimpleDraweeView profileHeaderDriverBadgeImageVersus;

    @BindView(R.id.profile_header_box) LinearLayout profileHeaderBox;
    @BindView(R.id.profile_header_country_box) LinearLayout profileHeaderCountryBox;
    @BindView(R.id.profile_header_driver_flag_image) SimpleDraweeView profileHeaderDriverFlagImage;
    @BindView(R.id.profile_header_driver_country_name) TextView profileHeaderDriverCountryName;
    @BindView(R.id.profile_header_driver_name) TextView profileHeaderDriverName;
    @BindView(R.id.profile_header_driver_followers) TextView profileHeaderDriverFollowers;

    /**
     * The *Versus views mirror the subject's views for the second driver and stay in the tree only
     * while the versus arrangement is active.
     */
    @BindView(R.id.profile_header_box_versus) LinearLayout profileHeaderBoxVersus;
    @BindView(R.id.profile_header_country_box_versus) LinearLayout profileHeaderCountryBoxVersus;
    @BindView(R.id.profile_header_driver_flag_image_versus) SimpleDraweeView profileHeaderDriverFlagImageVersus;
    @BindView(R.id.profile_header_driver_country_name_versus) TextView profileHeaderDriverCountryNameVersus;
    @BindView(R.id.profile_header_driver_name_versus) TextView profileHeaderDriverNameVersus;
    @BindView(R.id.profile_header_driver_followers_versus) TextView profileHeaderDriverFollowersVersus;

    /**
     * Set by setTypedModel; the arrange methods and updateFields dereference it without a null
     * check, so it must be set before either runs.
     */
    ProfileHeader profileHeader;

    /**
     * Tracks which arrangement is currently in the view tree, so updateFields can rebuild only
     * when the requested mode differs from it.
     */
    boolean isVersusMode = false;
    /**
     * Cleared after the first updateFields call, so text colours, auto-sizing and the initial
     * arrangement are applied once.
     */
    boolean firstStartUp = true;

    /**
     * Bottom (colour) and top (startColour) gradient colours for the subject's side, plus the same
     * pair for the versus side; they stay 0, a fully transparent ARGB colour, until updateFields
     * reads a matching background type.
     */
    int colour;
    int startColour;
    int versusColour;
    int startVersusColour;

    /**
     * Sizes in dp units; updateFields converts them to pixels.
     */
    private static int BADGE_SIZE = 15;
    private static int SMALL_IMAGE_BOX_SIZE = 49;
    private static int SMALL_IMAGE_SIZE = 44;

    /**
     * Until updateFields runs, these hold the unconverted dp numbers, and the arrange methods read
     * them as pixel sizes.
     */
    private int driverImageBoxSize = SMALL_IMAGE_BOX_SIZE;
    private int driverImageSize = SMALL_IMAGE_SIZE;
    private int driverBadgeSize = BADGE_SIZE;

    /**
     * Created once in updateFields and kept so later updates reuse the same button instead of
     * adding another.
     */
    ImageButton menuButton;

    /**
     * The constructors only forward to GTSCustomView; the (Context, AttributeSet) form is the one
     * Android uses when inflating from XML.
     */
    public ProfileHeaderCustomView(Context context) {
        super(context);
    }
    public ProfileHeaderCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public ProfileHeaderCustomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Rebuilds the outer box for one driver: top buttons across the top, small image box at the
     * start, text column in the middle, avatar at the end and the divider along the bottom.
     */
    private void arrangeSoloLayout() {
        // Both containers are emptied first because addView throws if a child still has a parent;
        // this also drops the versus views from the tree.
        profileHeaderOuterBox.removeAllViews();
        profileHeaderInnerBox.removeAllViews();

        // These versus views are no longer attached after the removals above; they are also marked
        // invisible.
        profileHeaderBoxVersus.setVisibility(View.INVISIBLE);
        profileHeaderDriverImageBoxVersus.setVisibility(View.INVISIBLE);

        profileHeaderDriverAvatarImage.setVisibility(View.VISIBLE);

        profileHeaderOuterBox.addView(profileHeaderTopButtonBox);
        profileHeaderOuterBox.addView(profileHeaderDriverImageBox);
        profileHeaderOuterBox.addView(profileHeaderInnerBox);
        profileHeaderOuterBox.addView(profileHeaderDriverAvatarImage);


        profileHeaderInnerBox.addView(profileHeaderBox);

        // Flag before name, so in solo mode the flag sits on the start side of the text column.
        profileHeaderCountryBox.removeAllViews();
        profileHeaderCountryBox.addView(profileHeaderDriverFlagImage);
        profileHeaderCountryBox.addView(profileHeaderDriverCountryName);

        int innerPadding = (int) getResources().getDimension(R.dimen.profile_header_interior_padding);
        int margin = (int) getResources().getDimension(R.dimen.cell_margin);
        // The image box is larger than the image by 2*smallMargin. For example, with a 98 px box
        // and an 88 px image, smallMargin is (98-88)/2 = 5. An odd difference loses one pixel to
        // integer division.
        int smallMargin = (driverImageBoxSize - driverImageSize) / 2;

        // The top button box spans the full width at the top, and its END gravity pushes the
        // buttons to the end edge.
        RelativeLayout.LayoutParams outerLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        outerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        outerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        outerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        profileHeaderTopButtonBox.setLayoutParams(outerLayoutParams);
        profileHeaderTopButtonBox.setGravity(Gravity.END);

        // A width of 0 combined with RIGHT_OF and LEFT_OF makes RelativeLayout stretch the text
        // column between the image box and the avatar.
        RelativeLayout.LayoutParams innerLayoutParams = new RelativeLayout.LayoutParams(
                0,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        innerLayoutParams.addRule(RelativeLayout.BELOW, R.id.profile_header_top_button_box);
        innerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        innerLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.profile_header_driver_image_box);
        innerLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.profile_header_driver_avatar_image);
        profileHeaderInnerBox.setLayoutParams(innerLayoutParams);

        // These params position the avatar image. ABOVE refers to the divider, which is added at
        // the end of this method. RelativeLayout resolves the sibling ids at layout time, so the
        // order in which views are added does not matter for these rules.
        RelativeLayout.LayoutParams avatarLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        avatarLayoutParams.rightMargin = Formatters.dipToPixels(this.getContext(), 20);
        avatarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        avatarLayoutParams.addRule(RelativeLayout.ABOVE, R.id.profile_header_divider);
        avatarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        profileHeaderDriverAvatarImage.setLayoutParams(avatarLayoutParams);

        RelativeLayout.LayoutParams imageBoxLayoutParams = new RelativeLayout.LayoutParams(
                driverImageBoxSize,
                driverImageBoxSize
        );
        imageBoxLayoutParams.addRule(RelativeLayout.BELOW, R.id.profile_header_top_button_box);
        imageBoxLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        // Subtracting smallMargin from the outer margins offsets the image's own smallMargin
        // inset. The visible image then sits exactly cell_margin from the start edge and
        // profile_header_interior_padding from the text column.
        imageBoxLayoutParams.setMargins(margin - smallMargin, 0, innerPadding - smallMargin, 0);
        profileHeaderDriverImageBox.setLayoutParams(imageBoxLayoutParams);

        FrameLayout.LayoutParams imageLayoutParams = new FrameLayout.LayoutParams(
                driverImageSize,
                driverImageSize
        );
        imageLayoutParams.gravity = Gravity.CENTER;
        // The image is inset by smallMargin on every side, so it fills the box's free space
        // evenly.
        imageLayoutParams.setMargins(smallMargin, smallMargin, smallMargin, smallMargin);
        profileHeaderDriverSmallImage.setLayoutParams(imageLayoutParams);

        FrameLayout.LayoutParams badgeLayoutParams = new FrameLayout.LayoutParams(
                driverBadgeSize,
                driverBadgeSize
        );
        badgeLayoutParams.gravity = Gravity.START | Gravity.TOP;
        // In solo mode the badge overlaps the image's top-start corner.
        profileHeaderDriverBadgeImage.setLayoutParams(badgeLayoutParams);

        profileHeaderDriverSmallImage.setScaleType(ImageView.ScaleType.FIT_START);

        profileHeaderDriverName.setGravity(Gravity.START);
        profileHeaderDriverCountryName.setGravity(Gravity.START);
        profileHeaderDriverFollowers.setGravity(Gravity.START);

        // Runs after the top button box has been reattached; the buttons come from the header's
        // actions, and the top-navigation content colour is passed in.
        imageButtonActions(
                profileHeaderTopButtonBox,
                profileHeader.actions(),
                model.color(ColorType.TOP_NAVIGATION_CONTENT) /* colour */
        );

        // The height is 2 raw pixels, not converted from dp, so the divider keeps that thickness
        // at every density.
        RelativeLayout.LayoutParams dividerLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                2
        );
        dividerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        dividerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        dividerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        profileHeaderDivider.setLayoutParams(dividerLayoutParams);
        profileHeaderOuterBox.addView(profileHeaderDivider);
    }

    /**
     * Rebuilds the outer box for two drivers: the versus driver's image box at the start, the text
     * column in the middle holding the versus block then the subject block, and the subject's
     * image box at the end. No avatar is shown.
     */
    private void arrangeVersusLayout() {
        profileHeaderOuterBox.removeAllViews();
        profileHeaderInnerBox.removeAllViews();

        profileHeaderBoxVersus.setVisibility(View.VISIBLE);
        profileHeaderDriverImageBoxVersus.setVisibility(View.VISIBLE);

        // GONE rather than INVISIBLE; the avatar is also left out of the tree below, so it takes
        // no space.
        profileHeaderDriverAvatarImage.setVisibility(View.GONE);

        profileHeaderOuterBox.addView(profileHeaderTopButtonBox);
        profileHeaderOuterBox.addView(profileHeaderDriverImageBoxVersus);
        profileHeaderOuterBox.addView(profileHeaderInnerBox);

        // The versus block is added before the subject block, so the opponent reads first and the
        // subject second.
        profileHeaderInnerBox.addView(profileHeaderBoxVersus);
        profileHeaderInnerBox.addView(profileHeaderBox);

        // The subject's image box is added after the text column, but its position comes from the
        // ALIGN_PARENT_END rule set further down.
        profileHeaderOuterBox.addView(profileHeaderDriverImageBox);

        // Name before flag, the mirror of the solo order, so the subject's flag sits on the end
        // side.
        profileHeaderCountryBox.removeAllViews();
        profileHeaderCountryBox.addView(profileHeaderDriverCountryName);
        profileHeaderCountryBox.addView(profileHeaderDriverFlagImage);

        int innerPadding = (int) getResources().getDimension(R.dimen.profile_header_interior_padding);
        int margin = (int) getResources().getDimension(R.dimen.cell_margin);
        int smallMargin = (driverImageBoxSize - driverImageSize) / 2;

        RelativeLayout.LayoutParams outerLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        outerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        outerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        outerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        profileHeaderTopButtonBox.setLayoutParams(outerLayoutParams);
        profileHeaderTopButtonBox.setGravity(Gravity.END);

        // The versus image box takes the solo image box's place and margins at the start edge.
        RelativeLayout.LayoutParams imageBoxVersusLayoutParams = new RelativeLayout.LayoutParams(
                driverImageBoxSize,
                driverImageBoxSize
        );
        imageBoxVersusLayoutParams.addRule(RelativeLayout.BELOW, R.id.profile_header_top_button_box);
        imageBoxVersusLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        imageBoxVersusLayoutParams.setMargins(margin - smallMargin, 0, innerPadding - smallMargin, 0);
        profileHeaderDriverImageBoxVersus.setLayoutParams(imageBoxVersusLayoutParams);

        RelativeLayout.LayoutParams innerLayoutParams = new RelativeLayout.LayoutParams(
                0,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        innerLayoutParams.addRule(RelativeLayout.BELOW, R.id.profile_header_top_button_box);
        innerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The text column is stretched between the two image boxes in the same way as in the solo
        // layout.
        innerLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.profile_header_driver_image_box);
        innerLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.profile_header_driver_image_box_versus);
        profileHeaderInnerBox.setLayoutParams(innerLayoutParams);

        RelativeLayout.LayoutParams imageBoxLayoutParams = new RelativeLayout.LayoutParams(
                driverImageBoxSize,
                driverImageBoxSize
        );
        imageBoxLayoutParams.addRule(RelativeLayout.BELOW, R.id.profile_header_top_button_box);
        imageBoxLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        // Margins are mirrored from the versus box: interior padding on the start side toward the
        // text, and cell margin on the end edge.
        imageBoxLayoutParams.setMargins(innerPadding - smallMargin, 0, margin - smallMargin, 0);
        profileHeaderDriverImageBox.setLayoutParams(imageBoxLayoutParams);

        FrameLayout.LayoutParams imageLayoutParams = new FrameLayout.LayoutParams(
                driverImageSize,
                driverImageSize
        );
        imageLayoutParams.gravity = Gravity.CENTER;
        imageLayoutParams.setMargins(smallMargin, smallMargin, smallMargin, smallMargin);
        profileHeaderDriverSmallImage.setLayoutParams(imageLayoutParams);
        // Both small images share this one params object, so a later change to it affects both
        // views.
        profileHeaderDriverSmallImageVersus.setLayoutParams(imageLayoutParams);

        FrameLayout.LayoutParams badgeLayoutParams = new FrameLayout.LayoutParams(
                driverBadgeSize,
                driverBadgeSize
        );
        // The badges sit on the outer top corners: the subject's at top-end, the opponent's at
        // top-start.
        badgeLayoutParams.gravity = Gravity.END | Gravity.TOP;
        profileHeaderDriverBadgeImage.setLayoutParams(badgeLayoutParams);
        FrameLayout.LayoutParams badgeVersusLayoutParams = new FrameLayout.LayoutParams(
                driverBadgeSize,
                driverBadgeSize
        );
        badgeVersusLayoutParams.gravity = Gravity.START | Gravity.TOP;
        profileHeaderDriverBadgeImageVersus.setLayoutParams(badgeVersusLayoutParams);

        // Scale types and text gravities are mirrored so each driver's content leans toward its
        // own outer edge. The opponent's aligns to start, the subject's to end.
        profileHeaderDriverSmallImageVersus.setScaleType(ImageView.ScaleType.FIT_START);
        profileHeaderDriverSmallImage.setScaleType(ImageView.ScaleType.FIT_END);

        profileHeaderDriverNameVersus.setGravity(Gravity.START);
        profileHeaderDriverName.setGravity(Gravity.END);
        profileHeaderDriverCountryNameVersus.setGravity(Gravity.START);
        profileHeaderDriverCountryName.setGravity(Gravity.END);
        profileHeaderDriverFollowersVersus.setGravity(Gravity.START);
        profileHeaderDriverFollowers.setGravity(Gravity.END);

        imageButtonActions(
                profileHeaderTopButtonBox,
                profileHeader.actions(),
                model.color(ColorType.TOP_NAVIGATION_CONTENT) /* colour */
        );

        // The divider is pinned across the bottom of the outer box, as in the solo layout.
        RelativeLayout.LayoutParams dividerLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                2
        );
        dividerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        profileHeaderOuterBox.addView(profileHeaderDivider, dividerLayoutParams);
    }

    /**
     * Caches the model as a ProfileHeader so the rest of the class reads typed data from
     * profileHeader.
     */
    @Override
    protected void setTypedModel() {
        profileHeader = model.asProfileHeader();
    }

    /**
     * Inflates the profile_header layout without attaching it, so root only supplies layout
     * params. The cast requires that layout's root element to be this class.
     */
    @NonNull
    public static ProfileHeaderCustomView makeCustomView(LayoutInflater inflater, ViewGroup root) {
        return (ProfileHeaderCustomView) inflater.inflate(R.layout.profile_header, root, false);
    }

    /**
     * Paints the background gradient itself, then calls super so whatever the base class draws
     * lands on top of it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Width and height come from the canvas clip bounds, and the gradient runs vertically over
        // that height.
        Rect bounds = canvas.getClipBounds();
        int width = bounds.right - bounds.left;
        int height = bounds.bottom - bounds.top;
        Paint tPaint = new Paint();

        // Start x of the subject's rectangle: 0 fills the whole width, and in versus mode it is
        // moved to the midpoint.
        int left = 0;

        // In versus mode the left half gets the opponent's gradient, the right half the subject's
        if (LayoutOptionValueCollectionProfileMode.VERSUS.ordinal() == parentLayoutOptions.get(LayoutOption.COLLECTION_PROFILE_MODE)) {
            // The versus side gets a top-to-bottom gradient from startVersusColour to
            // versusColour; CLAMP holds the end colours outside the gradient range.
            tPaint.setShader(new LinearGradient(0, 0, 0, height, startVersusColour, versusColour, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, width / 2, height, tPaint);
            tPaint.setShader(new LinearGradient(0, 0, 0, height, startColour, colour, Shader.TileMode.CLAMP));
            // For example, with width 1081 the left rect covers 0..540 and the subject's rect
            // starts at 540. Integer division gives the extra pixel to the right half.
            left = width / 2;
        } else {
            tPaint.setShader(new LinearGradient(0, 0, 0, height, startColour, colour, Shader.TileMode.CLAMP));
        }
        // Drawn with whichever shader is current; in both branches that is the subject's gradient.
        canvas.drawRect(left, 0, width, height, tPaint);
        super.onDraw(canvas);
    }

    /**
     * Reapplies the model to the views. Sizes, colours and the arrangement must be settled before
     * the data binding below reads the views they configure.
     */
    @Override
    protected void updateFields() {
        super.updateFields();

        // Converted on every call, so the arrange methods always read pixel values, since they run
        // after this point.
        driverImageBoxSize = Formatters.dipToPixels(this.getContext(), SMALL_IMAGE_BOX_SIZE);
        driverImageSize = Formatters.dipToPixels(this.getContext(), SMALL_IMAGE_SIZE);
        driverBadgeSize = Formatters.dipToPixels(this.getContext(), BADGE_SIZE);

        // The background type option is stored as an ordinal. If it is absent, the colours keep
        // their previous values.
        if (parentLayoutOptions.get(LayoutOption.COLLECTION_SECTION_BACKGROUND_TYPE) != null) {
            // The stored ordinal must fall within values(), or the array lookup throws.
            switch (LayoutOptionValueCollectionSectionBackgroundType.values()[parentLayoutOptions.get(LayoutOption.COLLECTION_SECTION_BACKGROUND_TYPE)]) {
                case BASIC:
                    colour = parentLayoutOptions.get(LayoutOption.COLLECTION_SECTION_BACKGROUND_COLOR);
                    startColour = parentLayoutOptions.get(LayoutOption.COLLECTION_PROFILE_TINT_COLOR);
                    break;
                case PROFILE_VERSUS:
                    colour = parentLayoutOptions.get(LayoutOption.COLLECTION_SECTION_BACKGROUND_COLOR);
                    startColour = parentLayoutOptions.get(LayoutOption.COLLECTION_PROFILE_TINT_COLOR);
                    versusColour = parentLayoutOptions.get(LayoutOption.COLLECTION_PROFILE_SECTION_BACKGROUND_COLOR_VERSUS);
                    startVersusColour = parentLayoutOptions.get(LayoutOption.COLLECTION_PROFILE_TINT_COLOR_VERSUS);
                    break;
                // Any other background type leaves all four colours as they were.
                default:
                    break;
            }

        }

        // Text colour and auto-sizing are set once; only the arrangement is revisited on later
        // calls.
        if (firstStartUp) {
            profileHeaderDriverName.setTextColor(model.color(ColorType.TEXT));
            profileHeaderDriverNameVersus.setTextColor(model.color(ColorType.TEXT));

            Formatters.setAutoSizeText(profileHeaderDriverName);
            Formatters.setAutoSizeText(profileHeaderDriverNameVersus);
            Formatters.setAutoSizeText(profileHeaderDriverCountryName);
            Formatters.setAutoSizeText(profileHeaderDriverCountryNameVersus);
            Formatters.setAutoSizeText(profileHeaderDriverFollowers);
            Formatters.setAutoSizeText(profileHeaderDriverFollowersVersus);

            profileHeaderDriverCountryName.setTextColor(model.color(ColorType.TEXT));
            profileHeaderDriverCountryNameVersus.setTextColor(model.color(ColorType.TEXT));
            profileHeaderDriverFollowers.setTextColor(model.color(ColorType.TEXT));
            profileHeaderDriverFollowersVersus.setTextColor(model.color(ColorType.TEXT));

            // If the mode is neither SOLO nor VERSUS, no arrangement is built and isVersusMode
            // stays false.
            if (LayoutOptionValueCollectionProfileMode.SOLO.ordinal() == parentLayoutOptions.get(LayoutOption.COLLECTION_PROFILE_MODE)) {
                arrangeSoloLayout();
                isVersusMode = false;
            } else if (LayoutOptionValueCollectionProfileMode.VERSUS.ordinal() == parentLayoutOptions.get(LayoutOption.COLLECTION_PROFILE_MODE)) {
                arrangeVersusLayout();
                isVersusMode = true;
            }

            // Cleared even if neither mode matched, so the once-only styling above is not
            // repeated.
            firstStartUp = false;

        } else if (isVersusMode && LayoutOptionValueCollectionProfileMode.SOLO.ordinal() == parentLayoutOptions.get(LayoutOption.COLLECTION_PROFILE_MODE)) {
            // Later calls rebuild only when the requested mode differs from isVersusMode, so
            // repeated updates in the same mode keep the existing view tree.
            arrangeSoloLayout();
            isVersusMode = false;

        } else if (!isVersusMode && LayoutOptionValueCollectionProfileMode.VERSUS.ordinal() == parentLayoutOptions.get(LayoutOption.COLLECTION_PROFILE_MODE)) {
            arrangeVersusLayout();
            isVersusMode = true;

        }

        // In versus mode, versus() is dereferenced unchecked, so the model must supply an
        // opponent.
        if (isVersusMode) {
            getRemoteActorImage(profileHeaderDriverSmallImageVersus, profileHeader.versus());

            profileHeaderDriverNameVersus.setText(profileHeader.versus().name());

            // When the versus country is null, neither the flag nor the name is touched, and any
            // value from an earlier update stays.
            if (profileHeader.versusCountry() != null) {
                // Sized from the subject's flag view width, which getWidth reports as 0 before the
                // first layout pass.
                getRemoteImage(new RemoteImageRequest.RemoteImageRequestBuilder(activity)
                        .withImageView(profileHeaderDriverFlagImageVersus)
                        .withRemoteImage(profileHeader.versusCountry())
                        .withMaxWidth(profileHeaderDriverFlagImage.getWidth())
                        .build());

                profileHeaderDriverCountryNameVersus.setText(profileHeader.versusCountry().getTitle());
            }

            // Sized from the subject's badge view width, the same way as the flag.
            if (profileHeader.versusLevelBadge() != null) {
                getRemoteImage(new RemoteImageRequest.RemoteImageRequestBuilder(activity)
                        .withImageView(profileHeaderDriverBadgeImageVersus)
                        .withRemoteImage(profileHeader.versusLevelBadge())
                        .withMaxWidth(profileHeaderDriverBadgeImage.getWidth())
                        .build());
            }

            // Set even when the versus country or badge were skipped above.
            profileHeaderDriverFollowersVersus.setText(profileHeader.versusFollowers());
        }

        // The subject's country and badge follow the same rule: when null, earlier images and text
        // are left in place.
        if (profileHeader.subjectCountry() != null) {
            getRemoteImage(new RemoteImageRequest.RemoteImageRequestBuilder(activity).withImageView(profileHeaderDriverFlagImage).withRemoteImage(profileHeader.subjectCountry()).withMaxWidth(profileHeaderDriverFlagImage.getWidth()).build());

            profileHeaderDriverCountryName.setText(profileHeader.subjectCountry().getTitle());
        }

        if (profileHeader.subjectLevelBadge() != null) {
            getRemoteImage(new RemoteImageRequest.RemoteImageRequestBuilder(activity).withImageView(profileHeaderDriverBadgeImage).withRemoteImage(profileHeader.subjectLevelBadge()).withMaxWidth(profileHeaderDriverBadgeImage.getWidth()).build());
        }

        // Subject name, followers, image and avatar are bound in both modes; in versus mode the
        // avatar view is GONE but still loaded.
        profileHeaderDriverName.setText(profileHeader.subject().name());

        profileHeaderDriverFollowers.setText(profileHeader.subjectFollowers());

        getRemoteActorImage(profileHeaderDriverSmallImage, profileHeader.subject());

        // The avatar's maximum height is the whole view's current height, and FIT_CENTER keeps its
        // aspect ratio inside that.
        getRemoteImage(new RemoteImageRequest.RemoteImageRequestBuilder(activity)
                .withImageView(profileHeaderDriverAvatarImage)
                .withRemoteImage(profileHeader.subjectDriverImage())
                .withScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                .withMaxHeight(getHeight()).build());

        // A fresh solid-colour drawable in the border colour is set on each update, so border
        // colour changes take effect.
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(model.color(ColorType.BORDER));
        profileHeaderDivider.setBackground(gd);

        // On the first call this runs after the arrange method has filled the top button box, so
        // the menu button is appended after those action buttons.
        if (menuButton == null) {
            menuButton = new ImageButton(getContext());
            menuButton.setBackground(null);
            menuButton.setImageDrawable(getResources().getDrawable(R.drawable.more_vert_white));
            profileHeaderTopButtonBox.addView(menuButton);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            params.gravity = Gravity.END;
            menuButton.setLayoutParams(params);
        }

        // Rebinds the menu to the current context actions on every update, while the button itself
        // is reused.
        menuifyActions(menuButton, profileHeader.contextActions());
    }
}
