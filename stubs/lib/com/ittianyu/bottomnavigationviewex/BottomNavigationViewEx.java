// Stands in for com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx (served by no
// registry): the design library's BottomNavigationView with switches for the label animation,
// the shifting modes, the labels and the icon size, and access to its item views. The switches
// reach the design library's private fields (version 27.0.2) by reflection.
package com.ittianyu.bottomnavigationviewex;

import android.content.Context;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;

public class BottomNavigationViewEx extends BottomNavigationView {

    public BottomNavigationViewEx(Context context) {
        super(context);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Without animation the selected label keeps the size and place of the unselected one. */
    public void enableAnimation(boolean enable) {
        float small = getResources().getDimension(android.support.design.R.dimen.design_bottom_navigation_text_size);
        float large = enable ? getResources().getDimension(android.support.design.R.dimen.design_bottom_navigation_active_text_size) : small;
        for (BottomNavigationItemView button : getBottomNavigationItemViews()) {
            TextView largeLabel = getField(BottomNavigationItemView.class, button, "mLargeLabel");
            largeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, large);
            setField(BottomNavigationItemView.class, button, "mShiftAmount", (int) (small - large));
            setField(BottomNavigationItemView.class, button, "mScaleUpFactor", large / small);
            setField(BottomNavigationItemView.class, button, "mScaleDownFactor", small / large);
        }
        getMenuView().updateMenuView();
    }

    /** Shifting mode of the bar: the selected item wider than the others. */
    public void enableShiftingMode(boolean enable) {
        setField(BottomNavigationMenuView.class, getMenuView(), "mShiftingMode", enable);
        getMenuView().updateMenuView();
    }

    /** Shifting mode of the items: only the selected item shows its label. */
    public void enableItemShiftingMode(boolean enable) {
        for (BottomNavigationItemView button : getBottomNavigationItemViews()) {
            button.setShiftingMode(enable);
        }
        getMenuView().updateMenuView();
    }

    /** Hidden labels take no room: their text size becomes 0. */
    public void setTextVisibility(boolean visible) {
        // Only the text size changes here; the library also shrinks the item height to the icon.
        float small = visible ? getResources().getDimension(android.support.design.R.dimen.design_bottom_navigation_text_size) : 0;
        float large = visible ? getResources().getDimension(android.support.design.R.dimen.design_bottom_navigation_active_text_size) : 0;
        for (BottomNavigationItemView button : getBottomNavigationItemViews()) {
            TextView smallLabel = getField(BottomNavigationItemView.class, button, "mSmallLabel");
            TextView largeLabel = getField(BottomNavigationItemView.class, button, "mLargeLabel");
            smallLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, small);
            largeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, large);
        }
        getMenuView().updateMenuView();
    }

    /** Icon size in dp. */
    public void setIconSize(float width, float height) {
        for (BottomNavigationItemView button : getBottomNavigationItemViews()) {
            ImageView icon = getField(BottomNavigationItemView.class, button, "mIcon");
            ViewGroup.LayoutParams params = icon.getLayoutParams();
            params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, getResources().getDisplayMetrics());
            params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, getResources().getDisplayMetrics());
            icon.setLayoutParams(params);
        }
        getMenuView().updateMenuView();
    }

    public BottomNavigationItemView[] getBottomNavigationItemViews() {
        BottomNavigationItemView[] buttons = getField(BottomNavigationMenuView.class, getMenuView(), "mButtons");
        // With no mButtons this stub gives an empty array, where the library returns null.
        return buttons != null ? buttons : new BottomNavigationItemView[0];
    }

    private BottomNavigationMenuView getMenuView() {
        return getField(BottomNavigationView.class, this, "mMenuView");
    }

    @SuppressWarnings("unchecked")
    private static <T> T getField(Class<?> type, Object instance, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(instance);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("design library field " + name, e);
        }
    }

    private static void setField(Class<?> type, Object instance, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(instance, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("design library field " + name, e);
        }
    }
}
