/*
 * Shows one profile entry as a title next to a value view, laid out either as a single value
 * (solo) or as two values side by side (versus). setTypedModel caches the typed model, then
 * updateFields reads the collection profile mode from the parent layout options. It rebuilds the
 * children on the first call, and after that only when the mode flips. Both arrange methods remove
 * all children and re-add the title and value boxes in a new order, creating fresh value views
 * through getItem each time. Fades run only once enableAnimations has been turned on by a delayed
 * callback after attachment; before that, changes apply instantly.
 */
package com.ralverio.gtsport.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.ralverio.gtsport.R;
import com.ralverio.gtsport.core.ColorType;
import com.ralverio.gtsport.core.LayoutOption;
import com.ralverio.gtsport.core.LayoutOptionValueCollectionProfileMode;
import com.ralverio.gtsport.core.LayoutPosition;
import com.ralverio.gtsport.core.Model;
import com.ralverio.gtsport.core.ProfileItem;
import com.ralverio.gtsport.utility.Formatters;

public class ProfileItemCustomView extends GTSCustomView {

  @BindView(R.id.profile_item_title)
  TextView profileItemName;
  @BindView(R.id.profile_item_value_box)
  LinearLayout profileItemValueBox;
  @BindView(R.id.profile_item_value_versus_box)
  LinearLayout profileItemValueVersusBox;

  /**
   * Typed view of the model, set by setTypedModel; every arrange method reads it, so it must be
   * set before updateFields runs.
   */
  ProfileItem profileItem;
  /**
   * Replaced with a new view on every rearrangement; the previous one is dropped when its box is
   * cleared.
   */
  GTSCustomView subItem;
  GTSCustomView versusItem;

  boolean isVersusMode = false;
  /**
   * True until updateFields first runs, so the very first call always builds a layout instead of
   * only reacting to a change of mode.
   */
  boolean firstStartUp = true;
  boolean enableAnimations = false;

  public ProfileItemCustomView(Context context) {
    super(context);
  }

  public ProfileItemCustomView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ProfileItemCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @NonNull
  public static ProfileItemCustomView makeCustomView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
    // The layout's root must be a ProfileItemCustomView, or the cast fails; attachToRoot is false,
    // so the caller adds the view itself.
    return (ProfileItemCustomView) layoutInflater.inflate(R.layout.profile_item, viewGroup, false);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();

    // The Handler binds to the thread calling onAttachedToWindow. For 1500 ms after attachment,
    // layout changes (including the initial arrangement) apply without fading. Each new attachment
    // posts another callback, but the flag is never reset to false.
    Handler h = new Handler();
    h.postDelayed(new Runnable() {
      public void run() {
        enableAnimations = true;
      }
    }, 1500);
  }

  @Override
  protected void setTypedModel() {
    this.profileItem = model.asProfileItem();
  }

  @Override
  protected void updateFields() {
    super.updateFields();

    profileItemName.setTextColor(model.color(ColorType.TEXT));
    // On the first call the mode alone decides the layout. If the mode is neither SOLO nor VERSUS,
    // no arrangement happens, but firstStartUp still turns false, so later calls compare against
    // isVersusMode's initial false.
    if (firstStartUp) {
      if (LayoutOptionValueCollectionProfileMode.SOLO.ordinal() == parentLayoutOptions.get(LayoutOption.COLLECTION_PROFILE_MODE)) {
        arrangeSoloLayout();
        isVersusMode = false;
      } else if (LayoutOptionValueCollectionProfileMode.VERSUS.ordinal() == parentLayoutOptions.get(LayoutOption.COLLECTION_PROFILE_MODE)) {
        arrangeVersusLayout();
        isVersusMode = true;
      }
      firstStartUp = false;
    } else if (isVersusMode && LayoutOptionValueCollectionProfileMode.SOLO.ordinal() == parentLayoutOptions.get(LayoutOption.COLLECTION_PROFILE_MODE)) {
      arrangeSoloLayout();
      isVersusMode = false;
    } else if (!isVersusMode && LayoutOptionValueCollectionProfileMode.VERSUS.ordinal() == parentLayoutOptions.get(LayoutOption.COLLECTION_PROFILE_MODE)) {
      arrangeVersusLayout();
      isVersusMode = true;
    }

    // A null title keeps whatever text the view already shows.
    if (profileItem.title() != null) {
      profileItemName.setText(profileItem.title());
    }
  }


  private void arrangeSoloLayout() {
    // The versus box is hidden in both branches; with animations on it fades over 1000 ms and
    // becomes GONE only when the fade ends.
    if (enableAnimations) {
      fadeOut(profileItemValueVersusBox);
    } else {
      profileItemValueVersusBox.setVisibility(View.GONE);
    }

    // Children are cleared from this view and from both boxes so the title and boxes can be
    // re-added in a new order without being attached twice.
    this.removeAllViews();
    profileItemValueBox.removeAllViews();
    profileItemValueVersusBox.removeAllViews();

    GradientDrawable gd = new GradientDrawable();
    gd.setColor(model.color(ColorType.BACKGROUND));
    float c = Formatters.dipToPixels(getContext(), 5);
    // setCornerRadii takes an x and y radius for each of the four corners, so eight equal values
    // give every corner the same 5 dp rounding.
    gd.setCornerRadii(new float[] { c, c, c, c, c, c, c, c });

    this.setBackground(gd);

    Formatters.setAutoSizeText(profileItemName, 12);
    // getItem builds the value view from the item's value model; the box is passed as parent for
    // its layout parameters and then receives the view.
    subItem = getItem(profileItem.value(), profileItemValueBox);
    profileItemValueBox.addView(subItem);

    int innerPadding = (int) getResources().getDimension(R.dimen.grid_inner_padding);
    int outerPadding = (int) getResources().getDimension(R.dimen.grid_outer_padding);

    // TOP and BOTTOM stack vertically. The title gets zero height with weight 1, so it takes
    // whatever height the value box, which wraps its content, leaves over.
    if (profileItem.soloTitlePosition().equals(LayoutPosition.TOP) || profileItem.soloTitlePosition().equals(LayoutPosition.BOTTOM)) {
      setOrientation(LinearLayout.VERTICAL);

      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

      LinearLayout.LayoutParams nlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
      nlp.gravity = Gravity.CENTER;
      profileItemName.setLayoutParams(nlp);
      profileItemValueBox.setLayoutParams(lp);

      profileItemName.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);

      // The side facing the box's outer edge gets the outer padding and the side between title and
      // value gets the inner padding; BOTTOM mirrors TOP by swapping order and paddings.
      if (profileItem.soloTitlePosition().equals(LayoutPosition.TOP)) {
        profileItemName.setPadding(outerPadding, outerPadding, outerPadding, innerPadding);
        profileItemValueBox.setPadding(outerPadding, 0, outerPadding, outerPadding);
        this.addView(profileItemName);
        this.addView(profileItemValueBox);
      } else {
        profileItemValueBox.setPadding(outerPadding, outerPadding, outerPadding, innerPadding);
        profileItemName.setPadding(outerPadding, 0, outerPadding, outerPadding);
        this.addView(profileItemValueBox);
        this.addView(profileItemName);
      }
    } else if (profileItem.soloTitlePosition().equals(LayoutPosition.LEFT)) {
      setOrientation(LinearLayout.HORIZONTAL);
      setGravity(Gravity.CENTER_VERTICAL);

      this.addView(profileItemName);
      // Title weight 2 against value weight 1 with zero widths splits the free width two to one:
      // 300 px left after margins gives the title 200 px and the value 100 px.
      LinearLayout.LayoutParams nlp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2.0f);
      nlp.setMargins(outerPadding, outerPadding, innerPadding, outerPadding);
      nlp.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
      profileItemName.setGravity(Gravity.CENTER);
      profileItemName.setLayoutParams(nlp);

      this.addView(profileItemValueBox);
      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
      lp.setMargins(0, outerPadding, outerPadding, outerPadding);
      lp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
      profileItemValueBox.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
      profileItemValueBox.setLayoutParams(lp);
    } else if (profileItem.soloTitlePosition().equals(LayoutPosition.RIGHT)) {
      setOrientation(LinearLayout.HORIZONTAL);
      setGravity(Gravity.CENTER_VERTICAL);

      this.addView(profileItemValueBox);

      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
      lp.setMargins(outerPadding, outerPadding, innerPadding, outerPadding);
      lp.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
      profileItemValueBox.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
      profileItemValueBox.setLayoutParams(lp);

      this.addView(profileItemName);
      LinearLayout.LayoutParams nlp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2.0f);
      nlp.setMargins(0, outerPadding, outerPadding, outerPadding);
      nlp.gravity = Gravity.CENTER_VERTICAL;
      profileItemName.setGravity(Gravity.CENTER);
      profileItemName.setLayoutParams(nlp);
    } else if (profileItem.soloTitlePosition().equals(LayoutPosition.HIDDEN)) {
      setOrientation(LinearLayout.HORIZONTAL);
      setGravity(Gravity.CENTER_VERTICAL);

      this.addView(profileItemValueBox);
      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
      lp.setMargins(outerPadding, outerPadding, outerPadding, outerPadding);
      lp.gravity = Gravity.CENTER;
      profileItemValueBox.setGravity(Gravity.CENTER);
      profileItemValueBox.setLayoutParams(lp);
    }

    if (enableAnimations) {
      fadeIn(profileItemValueBox);
    }

    // The select action is attached only when a title is shown, the model has an action, and the
    // box's first child is exactly a ProfileValueStatCustomView; the exact class check excludes
    // subclasses.
    if (!profileItem.soloTitlePosition().equals(LayoutPosition.HIDDEN)) {
      if (model.selectAction() != null) {
        View subItemView = profileItemValueBox.getChildAt(0);
        if (subItemView != null && subItemView.getClass().equals(ProfileValueStatCustomView.class)) {
          ((ProfileValueStatCustomView) subItemView).setClickAction(model.selectAction());
        }
      }
    }
  }

  /**
   * Versus mode lays out three equal columns left to right: versus value, title, own value.
   * Margins and paddings here are raw pixels, not dp.
   */
  private void arrangeVersusLayout() {
    this.removeAllViews();
    profileItemValueBox.removeAllViews();
    profileItemValueVersusBox.removeAllViews();

    // Fades are started before the boxes are re-added and re-filled, so new content appears while
    // the fade-in runs.
    if (enableAnimations) {
      fadeIn(profileItemValueVersusBox);
      fadeIn(profileItemValueBox);
    }

    this.setOrientation(LinearLayout.HORIZONTAL);

    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
    lp.gravity = Gravity.CENTER;
    lp.setMargins(20, 10, 20, 10);
    profileItemValueBox.setLayoutParams(lp);
    profileItemValueBox.setPadding(20, 10, 20, 10);
    profileItemValueBox.setGravity(Gravity.CENTER);

    LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
    vlp.gravity = Gravity.CENTER;
    vlp.setMargins(20, 10, 20, 10);
    profileItemValueVersusBox.setLayoutParams(vlp);
    profileItemValueVersusBox.setPadding(20, 10, 20, 10);
    profileItemValueVersusBox.setGravity(Gravity.CENTER);

    LinearLayout.LayoutParams nlp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
    nlp.setMargins(5, 10, 5, 10);
    nlp.gravity = Gravity.CENTER;
    profileItemName.setLayoutParams(nlp);
    profileItemName.setGravity(Gravity.CENTER);

    this.addView(profileItemValueVersusBox);
    versusItem = getItem(profileItem.versusValue(), profileItemValueBox);
    profileItemValueVersusBox.addView(versusItem);

    this.addView(profileItemName);
    this.addView(profileItemValueBox);
    subItem = getItem(profileItem.value(), profileItemValueBox);
    profileItemValueBox.addView(subItem);
  }

  /**
   * Starts from alpha 0 and makes the view visible so the 1000 ms fade to full opacity starts from
   * invisible even if a fade-out left it GONE.
   */
  private static void fadeIn(final LinearLayout vw) {

    vw.setAlpha(0.f);
    vw.setVisibility(View.VISIBLE);

    // Clearing the listener removes any listener fadeOut set on this animator, which would
    // otherwise make the view GONE when this fade-in ends.
    vw.animate().alpha(1.f).setDuration(1000)
        .setListener(null);
  }

  /**
   * Only the alpha is animated; the view keeps its space until the end callback sets it to GONE
   * after 1000 ms.
   */
  private static void fadeOut(final LinearLayout vw) {

    vw.animate().alpha(0.f).setDuration(1000)
        .setListener(new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            vw.setVisibility(View.GONE);
          }
        });
  }

  /**
   * Chooses and builds the concrete view for a model through the shared factory, passing on this
   * view's activity and parent layout options.
   */
  private GTSCustomView getItem(Model model, ViewGroup parentViewGroup) {
    return GTSCustomView.getCustomViewFromModel(activity, model, parentViewGroup, parentLayoutOptions);
  }
}
