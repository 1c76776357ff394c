/*
 * Provides a row container whose background comes from collection layout options. setLayoutOptions
 * keeps the options and picks a plain colour by background type, and onDraw reads the options
 * again to paint the left half in the versus colour in VERSUS profile mode.
 */
package com.ralverio.gtsport.collections;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ralverio.gtsport.core.LayoutOption;
import com.ralverio.gtsport.core.LayoutOptionValueCollectionProfileMode;
import com.ralverio.gtsport.core.LayoutOptionValueCollectionSectionBackgroundType;

import java.util.HashMap;

public class ListRow extends LinearLayout
{
    int colour;
    int versusColour;
    /**
     * Kept for onDraw, so it must be set through setLayoutOptions before the row first draws.
     */
    protected HashMap<LayoutOption, Integer> layoutOptions;
    public ListRow(Context context)
    {
        super(context);
    }

    public ListRow(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ListRow(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public LinearLayout getBox()
    {
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (layoutOptions.get(LayoutOption.COLLECTION_PROFILE_MODE)!=null && LayoutOptionValueCollectionProfileMode.VERSUS.ordinal() == layoutOptions.get(LayoutOption.COLLECTION_PROFILE_MODE))
        {
            Rect rect = canvas.getClipBounds();
            // Sizes come from the clip bounds, but drawing starts at the origin, so the filled
            // rectangle is the left half of that width.
            int canvasWidth = rect.right-rect.left;
            int canvasHeight = rect.bottom-rect.top;
            Paint paint;
            paint = new Paint();
            // Both gradient ends use versusColour, so the half is filled with one solid colour.
            paint.setShader(new LinearGradient(0, 0, canvasWidth/2, 0, versusColour, versusColour, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, canvasWidth/2, canvasHeight, paint);
        }
        // Called after the fill, so LinearLayout's own drawing lands on top of it.
        super.onDraw(canvas);
    }

    public void setLayoutOptions(HashMap<LayoutOption, Integer> layoutOptions)
    {
        this.layoutOptions = layoutOptions;
        // The option holds the enum's ordinal and must be present and in range.
        switch (LayoutOptionValueCollectionSectionBackgroundType.values()[layoutOptions.get(LayoutOption.COLLECTION_SECTION_BACKGROUND_TYPE)])
        {
            // NONE and unknown types return before setBackgroundColor, leaving the current
            // background.
            case NONE:
                return;
            case BASIC:
                this.colour = layoutOptions.get(LayoutOption.COLLECTION_SECTION_BACKGROUND_COLOR);
                break;
            case PROFILE_VERSUS:
                this.colour = layoutOptions.get(LayoutOption.COLLECTION_SECTION_BACKGROUND_COLOR);
                Integer versusColour = layoutOptions.get(LayoutOption.COLLECTION_PROFILE_SECTION_BACKGROUND_COLOR_VERSUS);
                // Without a versus colour option the earlier value stays, which is 0 on a fresh
                // row.
                if (versusColour != null)
                {
                    this.versusColour = versusColour;
                }
                break;
            default:
                return;
        }
        setBackgroundColor(colour);
    }
}
