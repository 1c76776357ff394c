package com.ralverio.gtsport.core.style;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;

import com.ralverio.gtsport.R;

/**
 * Draws the profile completion indicators. Each indicator is drawn in a fixed design frame
 * (40 x 40 for the achievement, 40 x 31 for the others) that is fitted into the target rect by
 * the given ResizingBehavior. A level is the filled share of a shape: 0.5 fills half of it.
 */
public class GTStyleKit {

    private static final int COLOR_ACHIEVEMENT = Color.rgb(255, 193, 7);
    private static final int COLOR_DRIVER_RATING = Color.rgb(33, 150, 243);
    private static final int COLOR_LEVEL = Color.rgb(76, 175, 80);
    private static final int COLOR_SPORTSMANSHIP = Color.rgb(156, 39, 176);

    /**
     * One Paint is shared by every draw. Each draw sets the style, colour and stroke it needs,
     * because the previous draw's settings stay on it.
     */
    private static final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private static final PaintCodeShadow textShadow = new PaintCodeShadow();

    public enum ResizingBehavior {
        AspectFit, // The content is proportionally resized to fit into the target rectangle.
    }

    public static void drawAchievementIndicator(Canvas canvas, RectF targetFrame, ResizingBehavior resizing,
            float level1, float level2, float level3, Integer iconType) {
        RectF frame = new RectF(0f, 0f, 40f, 40f);
        // save and restore keep the resize transform off the caller's canvas.
        canvas.save();
        applyResizing(canvas, resizing, frame, targetFrame);

        // Three rings from the outside in, one per level; the track is the ring colour darkened.
        float[] levels = {level1, level2, level3};
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3f);
        for (int i = 0; i < levels.length; i++) {
            // Insets 2, 7 and 12 give rings of 36, 26 and 16. With a 3 wide stroke the outer ring
            // reaches 0.5 to 39.5, inside the 40 frame.
            float inset = 2f + i * 5f;
            RectF ring = new RectF(inset, inset, 40f - inset, 40f - inset);
            paint.setColor(PaintCodeColor.colorByApplyingShadow(COLOR_ACHIEVEMENT, 0.6f));
            canvas.drawOval(ring, paint);
            // Highlight 0, 0.2 and 0.4, so each inner ring is lighter than the one around it.
            paint.setColor(PaintCodeColor.colorByApplyingHighlight(COLOR_ACHIEVEMENT, i * 0.2f));
            // -90 degrees is the top and the sweep runs clockwise: level 0.25 sweeps 90 degrees.
            // Clamping makes levels below 0 empty and above 1 full.
            canvas.drawArc(ring, -90f, 360f * clamp(levels[i]), false, paint);
        }

        // A success icon is a filled dot in the centre; null draws no icon.
        if (iconType != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(COLOR_ACHIEVEMENT);
            canvas.drawCircle(20f, 20f, 4f, paint);
        }
        canvas.restore();
    }

    public static void drawDriverRatingIndicator(Canvas canvas, Context context, RectF targetFrame,
            ResizingBehavior resizing, float level, String text) {
        RectF frame = new RectF(0f, 0f, 40f, 31f);
        canvas.save();
        applyResizing(canvas, resizing, frame, targetFrame);

        // A bar along the bottom filled by the level, the rating text above it in the bar's dark colour.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(PaintCodeColor.colorByApplyingShadow(COLOR_DRIVER_RATING, 0.6f));
        canvas.drawRoundRect(new RectF(2f, 24f, 38f, 29f), 2.5f, 2.5f, paint);
        paint.setColor(COLOR_DRIVER_RATING);
        // The fill is 36 times the level wide: 0.5 gives a right edge at 20. Level 0 gives a
        // zero-width rect.
        canvas.drawRoundRect(new RectF(2f, 24f, 2f + 36f * clamp(level), 29f), 2.5f, 2.5f, paint);
        drawText(canvas, text, 20f, 17f, 14f, PaintCodeColor.colorByApplyingShadow(COLOR_DRIVER_RATING, 0.6f));
        canvas.restore();
    }

    public static void drawLevelIndicator(Canvas canvas, Context context, RectF targetFrame,
            ResizingBehavior resizing, float level, String text) {
        RectF frame = new RectF(0f, 0f, 40f, 31f);
        canvas.save();
        applyResizing(canvas, resizing, frame, targetFrame);

        // A ring filled clockwise by the level, the level text in its middle in the ring's dark colour.
        RectF ring = new RectF(6.5f, 2f, 33.5f, 29f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3f);
        paint.setColor(PaintCodeColor.colorByApplyingShadow(COLOR_LEVEL, 0.6f));
        canvas.drawOval(ring, paint);
        paint.setColor(COLOR_LEVEL);
        canvas.drawArc(ring, -90f, 360f * clamp(level), false, paint);
        // The y passed to drawText is the text baseline, not its centre.
        drawText(canvas, text, 20f, 20f, 10f, PaintCodeColor.colorByApplyingShadow(COLOR_LEVEL, 0.6f));
        canvas.restore();
    }

    public static void drawSportsmanshipRatingIndicator(Canvas canvas, Context context, RectF targetFrame,
            ResizingBehavior resizing, String text) {
        RectF frame = new RectF(0f, 0f, 40f, 31f);
        canvas.save();
        applyResizing(canvas, resizing, frame, targetFrame);

        // A filled badge with the rating text.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(COLOR_SPORTSMANSHIP);
        canvas.drawRoundRect(new RectF(4f, 3f, 36f, 28f), 6f, 6f, paint);
        drawText(canvas, text, 20f, 20f, 12f, ContextCompat.getColor(context, R.color.white));
        canvas.restore();
    }

    private static void drawText(Canvas canvas, String text, float x, float y, float size, int color) {
        // Null text draws no text, but the shape around it is still drawn.
        if (text == null) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(size);
        paint.setColor(color);
        textShadow.get(PaintCodeColor.colorByChangingAlpha(Color.BLACK, 128), 0f, 0.5f, 0f);
        paint.setShadowLayer(1f, textShadow.dx, textShadow.dy, textShadow.color);
        canvas.drawText(text, x, y, paint);
        // Cleared so later shape draws on the shared Paint get no shadow.
        paint.clearShadowLayer();
    }

    private static float clamp(float level) {
        return Math.max(0f, Math.min(1f, level));
    }

    /** Scales and centres the design frame into the target rect, keeping its aspect ratio. */
    private static void applyResizing(Canvas canvas, ResizingBehavior resizing, RectF frame, RectF target) {
        // The smaller ratio keeps the whole frame visible. Example: a 40 x 31 frame in an 80 x 80
        // target scales by 2 to 80 x 62. It is then offset 9 down from the target's top, which
        // centres it.
        float scale = Math.min(target.width() / frame.width(), target.height() / frame.height());
        canvas.translate(target.centerX() - frame.width() * scale / 2f, target.centerY() - frame.height() * scale / 2f);
        canvas.scale(scale, scale);
    }
}
