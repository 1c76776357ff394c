/*
 * Draws a completion indicator that fills the view and sizes the view to fit it. setTypedModel
 * caches the typed model, which onMeasure and onDraw both read, so the model must be set before
 * the view is measured. onMeasure makes achievement indicators use the width for the height too,
 * and other indicators a fixed 31:40 height-to-width ratio. onDraw then hands the whole canvas
 * rectangle to the GTStyleKit drawing routine for the indicator type, with aspect-fit scaling.
 */
package com.ralverio.gtsport.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralverio.gtsport.R;
import com.ralverio.gtsport.core.ColorType;
import com.ralverio.gtsport.core.CompletionIndicatorType;
import com.ralverio.gtsport.core.ProfileValueCompletion;
import com.ralverio.gtsport.core.style.GTStyleKit;

public class ProfileValueCompletionCustomView extends GTSCustomView {

  /**
   * Set by setTypedModel; null until then, and both measuring and drawing dereference it.
   */
  ProfileValueCompletion profileValueCompletion;

  public ProfileValueCompletionCustomView(Context context) {
    super(context);
  }

  public ProfileValueCompletionCustomView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ProfileValueCompletionCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context,
        attrs,
        defStyleAttr);
  }

  @NonNull
  public static ProfileValueCompletionCustomView makeCustomView(LayoutInflater layoutInflater,
      ViewGroup viewGroup) {
    return (ProfileValueCompletionCustomView) layoutInflater.inflate(
        R.layout.profile_value_completion, viewGroup, false);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    int h = canvas.getHeight();
    int w = canvas.getWidth();

    // The frame covers the full canvas; AspectFit lets the style kit scale the drawing inside it
    // without distortion.
    RectF targetFrame = new RectF(0, 0, w, h);
    switch (profileValueCompletion.indicatorType()) {
      case ACHIEVEMENT:
        // Achievement indicators read three completion levels, so the list must hold at least
        // three entries here.
        GTStyleKit.drawAchievementIndicator(canvas,
            targetFrame,
            GTStyleKit.ResizingBehavior.AspectFit,
            profileValueCompletion.completionLevels().get(0),
            profileValueCompletion.completionLevels().get(1),
            profileValueCompletion.completionLevels().get(2),
            profileValueCompletion.indicatorIconType());
        break;
      case DRIVER_RATING:
        // Driver rating and level indicators use only the first completion level plus the text.
        GTStyleKit.drawDriverRatingIndicator(canvas,
            getContext(),
            targetFrame,
            GTStyleKit.ResizingBehavior.AspectFit,
            profileValueCompletion.completionLevels().get(0),
            profileValueCompletion.text());
        break;
      case LEVEL:
        GTStyleKit.drawLevelIndicator(canvas,
            getContext(),
            targetFrame,
            GTStyleKit.ResizingBehavior.AspectFit,
            profileValueCompletion.completionLevels().get(0),
            profileValueCompletion.text());
        break;
      case SPORTSMANSHIP_RATING:
        // The sportsmanship indicator takes text only and ignores completion levels; types without
        // a case draw nothing beyond the base view.
        GTStyleKit.drawSportsmanshipRatingIndicator(canvas,
            getContext(),
            targetFrame,
            GTStyleKit.ResizingBehavior.AspectFit,
            profileValueCompletion.text());
        break;
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    if (profileValueCompletion.indicatorType().equals(CompletionIndicatorType.ACHIEVEMENT)) {
      // Reusing the width spec as the height spec makes the achievement indicator as tall as it is
      // wide.
      super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    } else {
      // Height is forced to width times 31/40 with integer division: a 400 px width gives 12400 /
      // 40 = 310 px, and 41 px gives 1271 / 40 = 31 px.
      super.onMeasure(widthMeasureSpec,
          View.MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) * 31 / 40,
              MeasureSpec.EXACTLY));
    }
  }

  @Override
  protected void setTypedModel() {
    this.profileValueCompletion = model.asProfileValueCompletion();
  }

  @Override
  protected void updateFields() {
    super.updateFields();

    // The background fills the area around the aspect-fitted drawing with the model's background
    // color.
    this.setBackgroundColor(model.color(ColorType.BACKGROUND));
  }
}
