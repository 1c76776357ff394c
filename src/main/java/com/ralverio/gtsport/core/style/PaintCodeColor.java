/*
 * Static helpers for packed ARGB color ints. Hue, saturation and brightness are read by converting
 * the color to an HSV array. The colorByChanging methods replace one HSV or alpha component and
 * rebuild the int while keeping the input's alpha. Blending interpolates all four channels
 * linearly. Shadow and highlight are blends toward black or white that carry the source color's
 * alpha, so only the RGB channels move.
 */
package com.ralverio.gtsport.core.style;

import android.graphics.Color;
import android.support.annotation.ColorInt;

class PaintCodeColor extends Color {

    // HSV(a.k.a. HSB) color tools
    private static float[] ColorToHSV(@ColorInt int color) {
        // Android fills the array as hue 0..360, saturation 0..1 and value 0..1; alpha is dropped,
        // so every caller that rebuilds a color reapplies it.
        float[] hsv = new float[3];
        Color.RGBToHSV(Color.red(color), Color.green(color), Color.blue(color), hsv);
        return hsv;
    }

    public static float hue(@ColorInt int color) {
        return ColorToHSV(color)[0];
    }

    public static float saturation(@ColorInt int color) {
        return ColorToHSV(color)[1];
    }

    public static float brightness(@ColorInt int color) {
        return PaintCodeColor.ColorToHSV(color)[2];
    }

    // RGB color tools
    public static @ColorInt int colorByChangingAlpha(@ColorInt int color, int value) {
        // value becomes the new alpha (0..255), and the red, green and blue bytes are copied
        // unchanged.
        return Color.argb(value, Color.red(color), Color.green(color), Color.blue(color));
    }

    public static @ColorInt int colorByChangingHue(@ColorInt int color, float hue) {
        float[] hsv = ColorToHSV(color);
        hsv[0] = hue;
        // Alpha is passed separately because the HSV array has no slot for it.
        return PaintCodeColor.HSVToColor(Color.alpha(color), hsv);
    }

    public static @ColorInt int colorByChangingSaturation(@ColorInt int color, float saturation) {
        float[] hsv = ColorToHSV(color);
        hsv[1] = saturation;
        return PaintCodeColor.HSVToColor(Color.alpha(color), hsv);
    }

    public static @ColorInt int colorByChangingValue(@ColorInt int color, float value) {
        float[] hsv = ColorToHSV(color);
        hsv[2] = value;
        return PaintCodeColor.HSVToColor(Color.alpha(color), hsv);
    }

    // RGB color blending
    public static @ColorInt int colorByBlendingColors(@ColorInt int c1, float ratio, @ColorInt int c2) {
        // ratio 0 returns c1 and ratio 1 returns c2; with ratio 0.25 and red channels 200 and 100
        // the result is 0.75*200 + 0.25*100 = 175. Each cast truncates toward zero.
        float otherRatio = 1.0F - ratio;
        return Color.argb(
                (int)(otherRatio * Color.alpha(c1) + ratio * Color.alpha(c2)),
                (int)(otherRatio * Color.red(c1) + ratio * Color.red(c2)),
                (int)(otherRatio * Color.green(c1) + ratio * Color.green(c2)),
                (int)(otherRatio * Color.blue(c1) + ratio * Color.blue(c2))
        );
    }

    public static @ColorInt int colorByApplyingShadow(@ColorInt int color, float ratio) {
        // Black gets the source's alpha, so the blended alpha stays unchanged; ratio 0.5 halves
        // each RGB channel, turning red 200 into 100.
        return PaintCodeColor.colorByBlendingColors(
                color,
                ratio,
                PaintCodeColor.colorByChangingAlpha(Color.BLACK, Color.alpha(color))
        );
    }

    public static @ColorInt int colorByApplyingHighlight(@ColorInt int color, float ratio) {
        // Works like the shadow but toward white: ratio 0.5 moves red 200 to 0.5*200 + 0.5*255 =
        // 227.5, truncated to 227.
        return colorByBlendingColors(
                color,
                ratio,
                colorByChangingAlpha(Color.WHITE, Color.alpha(color))
        );
    }
}
