/*
 * Shows a Feature as a header with a title, an optional subtitle and two coloured areas, above a
 * nested child view built from the feature's pager model. setTypedModel stores model.asFeature(),
 * which updateFields reads, so it must run first. The child comes from
 * GTSCustomView.getCustomViewFromModel with this view's activity and parentLayoutOptions, so any
 * type that factory handles can appear inside a feature.
 */
package com.ralverio.gtsport.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.ralverio.gtsport.R;
import com.ralverio.gtsport.core.ColorType;
import com.ralverio.gtsport.core.Feature;

public class FeatureCustomView extends GTSCustomView {

    @BindView(R.id.feature_title)
    TextView featureTitle;
    @BindView(R.id.feature_subtitle)
    TextView featureSubtitle;
    @BindView(R.id.feature_pager_box)
    LinearLayout featurePagerBox;
    @BindView(R.id.feature_colour_bar)
    ImageView featureColourBar;
    @BindView(R.id.feature_top_box)
    LinearLayout featureTopBox;


    public FeatureCustomView(Context context) {
        super(context);
    }

    public FeatureCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeatureCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @NonNull
    public static FeatureCustomView makeCustomView(LayoutInflater inflator, ViewGroup parent) {
        return (FeatureCustomView) inflator.inflate(R.layout.feature, parent, false);
    }

    Feature feature;

    @Override
    protected void setTypedModel() {
        feature = model.asFeature();
    }

    @Override
    protected void updateFields() {
        super.updateFields();

        // A null title leaves the earlier text and colour in place rather than clearing them.
        if (feature.title() != null) {
            featureTitle.setText(feature.title());
            featureTitle.setTextColor(model.color(ColorType.TEXT));
        }

        // A null subtitle hides the view entirely, so it takes no space.
        if (feature.subtitle() != null) {
            featureSubtitle.setVisibility(VISIBLE);
            featureSubtitle.setText(feature.subtitle());
            featureSubtitle.setTextColor(model.color(ColorType.LIGHT_TEXT));
        } else {
            featureSubtitle.setVisibility(GONE);
        }

        // Cleared first so rebinding to a new model does not stack old pager views, nor keep one
        // for a feature that has none.
        featurePagerBox.removeAllViews();
        if (feature.pager() != null) {
            GTSCustomView childView = GTSCustomView.getCustomViewFromModel(activity, feature.pager(), featurePagerBox, parentLayoutOptions);
            // The factory may return null for a pager it cannot show; the box then stays empty and
            // only a verbose log line is written.
            if (childView != null) {
                featurePagerBox.addView(childView);
            } else {
                // The logged type is this feature's model type, not the pager's.
                Log.v("FeatureCustomView", "Empty row of type " + model.type());
            }
        }

        // Both colours are set on every update, whether or not a pager was shown.
        featureTopBox.setBackgroundColor(feature.asModel().color(ColorType.INFO_BACKGROUND));
        featureColourBar.setBackgroundColor(feature.asModel().color(ColorType.CONTENT_TYPE));
    }
}
