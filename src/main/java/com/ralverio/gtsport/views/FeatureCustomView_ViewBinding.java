/*
 * Binds five views of a FeatureCustomView to its fields by resource id and nulls them on unbind.
 * Each lookup throws if the id is missing or the view has another class, so the feature layout
 * must contain all five. Only the first unbind succeeds; later calls throw.
 */
package com.ralverio.gtsport.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralverio.gtsport.R;

public class FeatureCustomView_ViewBinding implements Unbinder {
  private FeatureCustomView target;

  @UiThread
  public FeatureCustomView_ViewBinding(FeatureCustomView target) {
    // The feature view is both the target and the search root.
    this(target, target);
  }

  @UiThread
  public FeatureCustomView_ViewBinding(FeatureCustomView target, View source) {
    this.target = target;

    target.featureTitle = Utils.findRequiredViewAsType(source, R.id.feature_title, "field 'featureTitle'", TextView.class);
    target.featureSubtitle = Utils.findRequiredViewAsType(source, R.id.feature_subtitle, "field 'featureSubtitle'", TextView.class);
    target.featurePagerBox = Utils.findRequiredViewAsType(source, R.id.feature_pager_box, "field 'featurePagerBox'", LinearLayout.class);
    target.featureColourBar = Utils.findRequiredViewAsType(source, R.id.feature_colour_bar, "field 'featureColourBar'", ImageView.class);
    target.featureTopBox = Utils.findRequiredViewAsType(source, R.id.feature_top_box, "field 'featureTopBox'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FeatureCustomView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so the check above catches a repeated call.
    this.target = null;

    target.featureTitle = null;
    target.featureSubtitle = null;
    target.featurePagerBox = null;
    target.featureColourBar = null;
    target.featureTopBox = null;
  }
}
