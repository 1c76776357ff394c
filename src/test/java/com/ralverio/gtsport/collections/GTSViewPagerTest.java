/*
 * Checks that GTSViewPager, measured with no height limit, sizes itself to its tallest child plus
 * its vertical padding.
 */
package com.ralverio.gtsport.collections;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GTSViewPagerTest {
    /** PagerCustomView's prototype-page trick: the pager takes the height of its tallest page. */
    @Test
    public void wrapsTheTallestPage() {
        GTSViewPager pager = new GTSViewPager(RuntimeEnvironment.getApplication());
        pager.setPadding(0, 5, 0, 5);
        pager.addView(page(50));
        pager.addView(page(120));
        pager.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // 120 for the taller page plus 5 top and 5 bottom padding; the 50-high page adds nothing,
        // so page heights are not summed.
        assertEquals(130, pager.getMeasuredHeight());
    }

    private static View page(int height) {
        FrameLayout page = new FrameLayout(RuntimeEnvironment.getApplication());
        page.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        // The empty FrameLayout has no children to size it, so its minimum height is what it
        // measures to when given no fixed height.
        page.setMinimumHeight(height);
        return page;
    }
}
