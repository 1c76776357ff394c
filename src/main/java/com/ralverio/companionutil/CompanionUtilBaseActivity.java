package com.ralverio.companionutil;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base for the AppCompat screens: picks the theme and styles the status bar.
 */
public abstract class CompanionUtilBaseActivity extends AppCompatActivity {
    protected void setupStatusBar() {
        applyDefaultStatusBar(this, getWindow());
    }

    protected void setupFullscreenDialogStatusBar() {
        applyStatusBarColor(this, getWindow(), ContextCompat.getColor(this, R.color.companionutil_status_bar_background_fullscreen_dialog));
    }

    /**
     * Gets the resource id of Animation specified by string name.
     * @param name resource name
     * @return the resource id
     */
    public int getAnimId(String name) {
        return CompanionUtilResource.getResourceId(this, "anim", name);
    }

    /**
     * Gets the resource id of Drawable specified by string name.
     * @param name resource name
     * @return the resource id
     */
    public int getDrawableId(String name) {
        return CompanionUtilResource.getResourceId(this, "drawable", name);
    }

    /**
     * Gets the resource id of Id specified by string name.
     * @param name resource name
     * @return the resource id
     */
    public int getIdResId(String name) {
        return CompanionUtilResource.getResourceId(this, "id", name);
    }

    /**
     * Gets the resource id of Layout specified by string name.
     * @param name resource name
     * @return the resource id
     */
    public int getLayoutId(String name) {
        return CompanionUtilResource.getResourceId(this, "layout", name);
    }

    /**
     * Gets the resource id of String specified by string name.
     * @param name resource name
     * @return the resource id
     */
    public int getStringId(String name) {
        return CompanionUtilResource.getResourceId(this, "string", name);
    }

    /**
     * Determines either activity uses translucent status bar or not
     *
     * FLAG_TRANSLUCENT_STATUS == 0
     * and the FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS == 1
     *
     * @param window The window of activity, pre-lolipop will always return false
     * @return true if it uses translucent status bar and false otherwise
     */
    public static boolean isTranslucentStatusBar(Window window) {
        // Before Lollipop, or with no window, this always reports false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // True only when the translucent flag is clear and the system bar background flag is
            // set, the same state applyStatusBarColor leaves.
            return ((layoutParams.flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) == 0)
                    && (layoutParams.flags & WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS) != 0;
        }
        return false;
    }

    public static void applyDefaultStatusBar(Context context, Window window) {
        applyStatusBarColor(context, window, ContextCompat.getColor(context, R.color.companionutil_status_bar_background));
    }

    public static void applyStatusBarColor(Context context, Window window, int color) {
        // The translucent flag must be cleared and system bar backgrounds enabled, or the status
        // bar color is not drawn. Below Lollipop, or with no window, nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is chosen after super.onCreate and before any content view is set.
        super.onCreate(savedInstanceState);
        int themeId = R.style.CompanionUtil_Theme_NoActionBar;
        Class clazz = this.getClass();
        // These three activities get the translucent theme; every other subclass gets the opaque
        // no-action-bar theme.
        if (clazz.equals(CompanionUtilDummyActivity.class)
            || clazz.equals(CompanionUtilAuthorizeTransparentActivity.class)
            || clazz.equals(CompanionUtilSigninTransparentActivity.class)) {
            themeId = R.style.CompanionUtil_Theme_NoActionBar_Translucent;
        }
        setTheme(themeId);
    }
}
