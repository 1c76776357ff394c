package com.ralverio.gtsport.core.style;

import android.graphics.BlurMaskFilter;
import android.graphics.Paint;
import android.support.annotation.ColorInt;

/**
 * Holds a shadow's color, offset and blur radius, and lazily builds one BlurMaskFilter for the
 * radius. That filter is reused across paints until get is called with a different radius.
 */
class PaintCodeShadow {
    int color;
    float dx, dy;
    private float radius;
    private BlurMaskFilter blurMaskFilter;

    PaintCodeShadow() {}
    PaintCodeShadow(@ColorInt int color, float dx, float dy, float radius) {
        this.get(color, dx, dy, radius);
    }

    PaintCodeShadow get(@ColorInt int color, float dx, float dy, float radius) {
        this.color = color;
        this.dx = dx;
        this.dy = dy;
        // Only a changed radius discards the cached filter; changing color or offset keeps it.
        if (this.radius != radius) {
            this.blurMaskFilter = null;
            this.radius = radius;
        }
        return this;
    }

    void setBlurOfPaint(Paint paint) {
        // A zero or negative radius leaves the paint's existing mask filter in place.
        if (this.radius <= 0.0F) return;
        if (this.blurMaskFilter == null)
            this.blurMaskFilter = new BlurMaskFilter(this.radius ,BlurMaskFilter.Blur.NORMAL);
        paint.setMaskFilter(this.blurMaskFilter);
    }
}
