// Stands in for me.relex.photodraweeview.OnViewTapListener (photodraweeview library, served by no
// registry): told of a single tap on a PhotoDraweeView.
package me.relex.photodraweeview;

import android.view.View;

public interface OnViewTapListener {
    /** x and y are the tap's position in the view, in pixels. */
    void onViewTap(View view, float x, float y);
}
